package viewmodel.init;

import util.Checks;

/**
 * Creation extras holding key-value pairs, optionally copied from other extras.
 */
public final class MutableCreationExtras extends CreationExtras {

	public MutableCreationExtras() {
		// Starts from the entries of ExtrasDefaults.INSTANCE.
		this(ExtrasDefaults.INSTANCE);
	}

	/**
	 * Creates a MutableCreationExtras with initial data.
	 *
	 * @param initialExtras initial data to use.
	 */
	public MutableCreationExtras(final CreationExtras initialExtras) {
		super();

		// A null argument fails here, before any entry is copied.
		Checks.checkNotNull(initialExtras, "initialExtras");

		this.map.putAll(initialExtras.map);
	}
}
