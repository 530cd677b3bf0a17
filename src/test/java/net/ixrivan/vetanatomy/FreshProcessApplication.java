package net.ixrivan.vetanatomy;

import app.support.UserSession;
import com.ixrivan.application.VetAnatomyGoogleApplication;
import fensator.library.application.FensaTorApplication;

/**
 * The app's own Application, as a new process starts it: Robolectric runs every test in one JVM,
 * so the static state that a process would start without (open databases, the session, cached
 * preferences) is cleared before the application is created again.
 */
public class FreshProcessApplication extends VetAnatomyGoogleApplication {
    public FreshProcessApplication() {
        FensaTorApplication.database = null;
        FensaTorApplication.secondaryDatabase = null;
        FensaTorApplication.cloudService = null;
        FensaTorApplication.localStore = null;
        FensaTorApplication.availableLanguageCodes = null;
        FensaTorApplication.cachedDbLangCode = null;
        FensaTorApplication.dbLangId = null;
        FensaTorApplication.languageNames = null;
        FensaTorApplication.catalogCodeById = null;
        FensaTorApplication.latinLangId = null;
        FensaTorApplication.frenchLangId = null;
        FensaTorApplication.englishLangId = null;
        FensaTorApplication.anatomyLangId = null;
        FensaTorApplication.viewerMode = 0;
        FensaTorApplication.moduleCodeIndex = null;
        FensaTorApplication.applicationLocale = null;
        FensaTorApplication.textLabelSize = null;
        FensaTorApplication.splashCompleted = false;
        UserSession.current = null;
        UserSession.timestamp = null;
        UserSession.thread = null;
    }
}
