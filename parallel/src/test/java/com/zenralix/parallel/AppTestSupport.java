package com.zenralix.parallel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.zenralix.md.EngineTestSupport;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: Robolectric keeps static state between tests and starts DAApp before @Before, so
 * each test drops the singletons of the app, md and the engine stand-in, then starts the app again.
 */
public final class AppTestSupport {
    private static final String[] SINGLETONS = {
            "com.zenralix.parallel.PackageHelper",
            "com.zenralix.parallel.install.InstallRecordManager",
            "com.zenralix.multidroid.service.MultiDroidManager",
    };

    private AppTestSupport() {
    }

    /** Resets every singleton to null and runs DAApp's start on the fresh md. */
    public static DAApp restartApp() throws Exception {
        EngineTestSupport.resetSingletons(SINGLETONS);
        EngineTestSupport.resetSingletons();
        DAApp app = (DAApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Installs a host app whose APK is a real file, with the given uid and label. */
    public static void installHostApp(String packageName, int uid, String label) throws Exception {
        DAApp app = DAApp.getInstance();
        PackageInfo info = EngineTestSupport.hostPackage(app, packageName);
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
