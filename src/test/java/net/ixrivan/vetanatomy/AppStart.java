/*
 * Walks the app from its launcher activity through every screen it opens by itself, up to ten, on
 * a device set up with Wi-Fi and free storage. Each activity is built and set up, then the main
 * looper is idled until the activity starts another one. The intent it started becomes the next
 * screen to open. Each reached screen, and any dialog showing over it, is drawn to a PNG. The
 * activity reached last and the requests the rule's server recorded are printed at the end.
 */
package net.ixrivan.vetanatomy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import net.ixrivan.vetanatomy.server.ServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): opens the launcher activity as a user opening the app, lets the
 * app go as far as it goes by itself, writes a PNG of each screen it reaches under
 * target/screens/ and prints where it ended, with the server stand-in running (the rule points the
 * app's connections at it). Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Rule whose server is running during start and supplies the request record printed at the
     * end.
     */
    @Rule public final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Network and storage are set before launch, so the first screen already sees them.
        Device.onWifi();
        Device.withFreeSpace();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        int shown = 0;
        Activity activity = null;
        // A chain of screens that keeps starting activities stops after ten.
        while (intent != null && shown < 10) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            intent = null;
            // Up to 300 rounds of idle and a 50 ms sleep give each screen about 15 s of real time.
            // The sleeps let worker threads finish before the looper runs their results.
            for (int i = 0; i < 300 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(50);
                }
            }
            shown++;
            // Files are named by position and simple class name, such as "1-<SimpleName>.png", so
            // their order shows the path taken.
            save(activity.getWindow().getDecorView().getRootView(), new File(screens, shown + "-" + type.getSimpleName() + ".png"));
            // The last dialog shown anywhere is saved only while still showing, beside its screen.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), new File(screens, shown + "-" + type.getSimpleName() + "-dialog.png"));
            }
            System.out.println("screen " + shown + ": " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
        }
        // The activity is null only when the package has no launch intent.
        System.out.println("ended on " + (activity == null ? "nothing" : activity.getClass().getName()));
        System.out.println("server stand-in received: " + server.record().requests);
    }

    private static void save(View root, File file) throws Exception {
        // A view not yet laid out has zero size, so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
