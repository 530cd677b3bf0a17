package app.viewer2;

/**
 * Two ints as a pair
 */
public final class IntPair {
	
	public final int	first;
	public final int	second;

	/**
	 * Immutable: both values are final and set only here.
	 */
	public IntPair(final int first, final int second) {
		this.first = first;
		this.second = second;
	}

}
