package net.ixrivan.vetanatomy.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrivan.imaioswebandroid.utils.AccountInfo;
import com.ixrivan.imaioswebandroid.utils.ResponseParser;
import com.ixrivan.imaioswebandroid.utils.ResponseUtils;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server stand-in's rules the app relies on, reached through the app's own HTTP client, in
 * Robolectric's sandbox as the app's tests use it (the plain Application: these need none of the app's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppServerTest {
    @Rule public final ServerRule server = new ServerRule();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private static AccountInfo account(String path, String form) throws Exception {
        return ResponseParser.parseUserInfo(ResponseUtils.fetch(new URL("https://api.vendor.example/account/" + path), form, null));
    }

    private static boolean blocked(String path, String uid, String device) throws Exception {
        String json = ResponseUtils.fetchRaw(new URL("https://api.vendor.example/c/" + path + "?user=" + uid
                + "&brand=418052&device=" + device + "&tolerance="), true, null);
        return json.contains("\"block\":true");
    }

    @Test
    public void registerThenLogInWithTheSamePassword() throws Exception {
        AccountInfo registered = account("register", "firstName=Ana&lastName=Vet&email=ana%40example.org&password=s3cret");
        AccountInfo logged = account("login", "email=ana%40example.org&password=s3cret&token=t");
        assertNull(logged.error);
        assertEquals(registered.uid, logged.uid);
        assertEquals(Integer.valueOf(2), logged.deviceCheck);
        assertTrue("no premium access", logged.accesses.isEmpty());

        AccountInfo refused = account("login", "email=ana%40example.org&password=wrong&token=t");
        assertEquals("Wrong e-mail address or password.", refused.error.message);
        assertNull(refused.uid);
    }

    @Test
    public void aSecondDeviceOnOneAccountIsBlockedUntilTheFirstLeaves() throws Exception {
        String uid = account("register", "email=bo%40example.org&password=pw").uid;
        assertFalse(blocked("hello", uid, "a_phone"));
        assertTrue(blocked("hello", uid, "a_tablet"));
        assertFalse(blocked("bye", uid, "a_phone"));
        assertFalse(blocked("unregistered", uid, "a_tablet"));
    }

    @Test
    public void aModuleZipHoldsOneThumbnailPerImageRow() throws Exception {
        File zip = folder.newFile("dog_head_ct_lq.zip");
        ResponseUtils.execute(new URL("https://www.imagestore.example" + AppServer.MODULES + "dog_head_ct/dog_head_ct_lq.zip?v=1"),
                null, false, null, zip, null, null, null, false, null, 0, 0, null);
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> names.add(entry.getName()));
        }
        assertEquals(7, names.size());
        assertTrue(names.contains(SampleContent.sha256Hex("dog_head_ct#contraste_#thumbs#images-000001.jpg")));
    }
}
