package fensator.library.exceptions;

/**
 * This exception is thrown to signal a problem when accessing data.
 */
public final class DataAccessException extends Exception {

	/**
	 * No constructor is declared, so instances carry no message and no cause.
	 */
	private static final long serialVersionUID = -2896403348159541294L;

}
