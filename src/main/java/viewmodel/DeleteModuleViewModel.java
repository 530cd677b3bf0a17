package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the delete-modules screen that outlives its view: whether its list is loading.
 */
public class DeleteModuleViewModel extends ViewModel {
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(Boolean.TRUE);
}
