package viewmodel.init;

import functions.Function;

import defaults.DefaultInitializer;

/**
 * Stores a view model class together with the function used to create it from creation extras.
 */
public final class ViewModelInitializer {
	public final Class viewModelClass;
	public final Function initializer;

	/**
	 * Creates an initializer for the given view model class using the default initializer function.
	 */
	public ViewModelInitializer(final Class viewModelClass) {
		this.viewModelClass = viewModelClass;
		// Always uses DefaultInitializer.INSTANCE. The factory calls it with the creation extras
		// and needs a ViewModel back.
		this.initializer = DefaultInitializer.INSTANCE;
	}

}
