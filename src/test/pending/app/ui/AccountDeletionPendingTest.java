package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.database.UserDatabase;
import app.support.UserSession;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.ServerRecord;

/**
 * Not compiled: the account deletion request needs a signed-in session, and UserSession.getCurrent
 * reads the user row through column names that are hidden (blank) values, so any saved user row
 * throws "Couldn't read row 0, col -1". Belongs in AccountTest (its setUp, find, idle, waitFor).
 */
public class AccountDeletionPendingTest extends AccountTest {
    @Test
    public void deleteAccountRequestReachesTheServer() {
        signedInRow("uid-2", "bob@school.example");
        DeleteAccountFragment delete = new DeleteAccountFragment();
        delete.show(activity.getSupportFragmentManager(), "DELETE_ACCOUNT_FRAGMENT");
        idle();
        delete.customView.findViewById(R.id.button_delete_account).performClick();
        idle();
        delete.delegate.buttonAction1Relative.performClick();
        waitFor(() -> find("REQUEST_DELETION_ACCOUNT_FRAGMENT_TAG") != null);
        ServerRecord.Deletion deletion = server.record().deletions.get(0);
        assertEquals("bob@school.example", deletion.email);
        assertEquals("support request", deletion.via);
        assertTrue(server.record().feedback.get(0).tags.contains("account_deletion"));
    }

    /** A signed-in session as the user table holds it (save() can't write it: its column names are hidden). */
    private static void signedInRow(String uid, String mail) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("uid", uid);
        values.put("mail", mail);
        values.put("name", "Ann Vet");
        values.put("token", "t");
        ((UserDatabase) FensaTorApplication.getCloudService()).insertWithConflict("user", 5, values);
        UserSession.current = null;
    }

}
