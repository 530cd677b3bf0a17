package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by a two-option dialog and the fragment hosting it: the dialog posts the button picked
 * (an app.dialog.DialogAction) into result, and the host observes it.
 */
public class DialogViewModel extends ViewModel {
    public final MutableLiveData<Object> result = new MutableLiveData<>();
}
