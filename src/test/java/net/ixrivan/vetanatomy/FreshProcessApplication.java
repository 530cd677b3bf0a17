package net.ixrivan.vetanatomy;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;

import app.download.DownloadRegistry;
import app.support.ModuleFiles;
import app.support.UserSession;
import com.ixrivan.application.VetAnatomyGoogleApplication;
import fensator.library.application.FensaTorApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

/**
 * The app's own Application, as a new process starts it: Robolectric runs every test in one JVM,
 * so the static state that a process would start without (open databases, the session, cached
 * preferences) is cleared before the application is created again.
 */
public class FreshProcessApplication extends VetAnatomyGoogleApplication implements TestLifecycleApplication {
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
        DownloadRegistry.entries.clear();
        ModuleFiles.moduleCache.clear();
    }

    @Override
    public void beforeTest(Method method) {
        try {
            startManifestProviders();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Waits (up to ten seconds) for the workers the test left on the AsyncTask pool, such as a
     * viewer's label layout: one that ran on into the next test would open that test's new
     * content database while checkDatabase deletes and copies it.
     */
    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000 && pool.getActiveCount() > 0; i++) {
            LockSupport.parkNanos(10_000_000L);
        }
    }

    /**
     * Starts the content providers the manifest declares, as a device's process does on start-up
     * (Robolectric leaves them unstarted), before each test: the Facebook SDK initialises itself
     * from its provider.
     */
    @SuppressWarnings("unchecked")
    public static void startManifestProviders() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }
}
