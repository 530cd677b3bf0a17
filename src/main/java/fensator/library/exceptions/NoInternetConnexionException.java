package fensator.library.exceptions;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * This exception is thrown to signal that an internet connexion is needed in order to
 * continue.
 *
 */
public final class NoInternetConnexionException extends Exception {

    private static final long serialVersionUID = -5495878357279062072L;


    /**
     * Default constructor for the no internet connexion exception.
     *
     */
    public NoInternetConnexionException() {
        // Needs FensaTorApplication.instance to be set. The message is localized when the
        // exception is created, not when it is shown.
        super(FensaTorApplication.instance.getString(R.string.no_internet_connexion));
    }


}
