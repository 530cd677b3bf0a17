/*
 * Application subclass that makes the Latin language id the fallback language.
 */
package com.ixrivan.application;

import fensator.library.application.FensaTorApplication;

public class VetAnatomyGoogleApplication extends FensaTorApplication {

    @Override
    public final int getFallbackLangId() {
        return FensaTorApplication.getLatinLangId();
    }

}
