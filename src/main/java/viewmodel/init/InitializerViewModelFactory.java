package viewmodel.init;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.x0_2;

import util.Checks;

/**
 * A view model factory that creates view models from a set of {@link ViewModelInitializer}s.
 */
public final class InitializerViewModelFactory implements x0_2 {

	/**
	 * The array is stored as passed, so later changes to it by the caller change lookups.
	 */
	public final ViewModelInitializer[] initializers;

	/**
	 * Creates the factory with the given initializers.
	 *
	 * @param initializers the initializers used to create the view models of this factory.
	 */
	public InitializerViewModelFactory(ViewModelInitializer... initializers) {
		Checks.checkNotNull(initializers, "initializers");

		this.initializers = initializers;
	}

	@Override
	public final ViewModel a(Class modelClass) {
		// Only the variant that takes creation extras can create view models.
		throw new UnsupportedOperationException(
				"Factory.create(String) is unsupported.  This Factory requires "
						+ "`CreationExtras` to be passed into `create` method.");
	}

	@Override
	public final ViewModel b(Class modelClass, MutableCreationExtras extras) {
		ViewModel viewModel = null;
		// the last initializer registered for the requested class wins
		for (final ViewModelInitializer initializer : this.initializers) {
			// if the ViewModelInitializer matches the requested class
			if (Checks.areEqual(initializer.viewModelClass, modelClass)) {
				// invoke the mapping function with the extras and get the ViewModel
				Object vmResult = initializer.initializer.invoke(extras);
				// A later match returning a non-ViewModel resets the result to null, so the lookup
				// fails even if an earlier match succeeded.
				viewModel = vmResult instanceof ViewModel ? (ViewModel) vmResult : null;
			}
		}

		// This is reached when no class matched or the last match gave no ViewModel.
		if (viewModel == null) {
			throw new IllegalArgumentException(
					"No initializer set for given class " + modelClass.getName());
		}

		return viewModel;
	}
}
