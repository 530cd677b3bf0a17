package net.ixrivan.vetanatomy;

import app.database.ImageDatabaseGateway;
import app.database.SqlCipherGateway;
import app.database.UserDatabase;

import fensator.library.application.FensaTorApplication;

/**
 * What the app's first start leaves for the screens the tests open: the content, user and image
 * databases installed, the hourly module check just done and the patch notes seen, so a screen
 * stays as it opens.
 */
public final class FirstStart {
    private FirstStart() {
    }

    public static void done() throws Exception {
        FensaTorApplication.getPreferences().edit()
                .putLong("RestoreLastCheck", System.currentTimeMillis() / 1000L)
                .putInt("patchNoteVersion", 69)
                .commit();
        ((SqlCipherGateway) FensaTorApplication.getDatabase()).checkDatabase(null, null);
        ((UserDatabase) FensaTorApplication.getCloudService()).checkSecondaryDatabase(null, null);
        ((ImageDatabaseGateway) FensaTorApplication.getLocalStore()).checkImageDatabase(null, null);
    }
}
