package fensator.library.exceptions;

import fensator.library.application.FensaTorApplication;

import java.io.IOException;

import net.ixrivan.vetanatomy.R;

/**
 * This exception is thrown to signal that the external storage needed by the app is missing.
 */
public final class MissingExternalStorageException extends Exception {

	static final long serialVersionUID = 218554023429893066L;

	/**
	 * Default constructor for the missing external storage exception.
	 * 
	 * @param message is the cause of the exception
	 * @param e is a throwable instance which will provide more information on the context of the
	 *            exception.
	 */
	public MissingExternalStorageException(final String message, final IOException e) {
		// Keeps the I/O failure as the cause so it stays in the stack trace.
		super(message, e);
	}

	/**
	 * Constructor using the localized missing external storage message.
	 *
	 */
	public MissingExternalStorageException() {
		// Needs FensaTorApplication.instance to be set. The message is resolved in the current
		// locale when the exception is created.
		super(FensaTorApplication.instance.getString(R.string.missing_external_storage));
	}

}
