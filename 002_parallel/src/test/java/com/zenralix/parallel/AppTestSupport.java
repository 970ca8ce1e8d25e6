package com.zenralix.parallel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support: Robolectric keeps static state between tests and starts DAApp before @Before, so
 * each test drops the singletons of the app, md and the engine stand-in, then starts the app again.
 */
public final class AppTestSupport {
    private static final String[] SINGLETONS = {
            "com.zenralix.parallel.PackageHelper",
            "com.zenralix.parallel.install.InstallRecordManager",
            "com.zenralix.multidroid.service.MultiDroidManager",
            "com.zenralix.md.service.DAActivityManager",
            "com.zenralix.md.service.DALogManager",
            "com.zenralix.md.service.DAPackageInstallerObserver",
            "com.zenralix.md.client.LocalPackageService",
            "com.zenralix.md.client.LocalServiceManager",
            "com.zenralix.doubleagent.service.ActivityManagerService",
            "com.zenralix.doubleagent.service.LogService",
            "com.zenralix.doubleagent.service.packageinstaller.PackageInstallObserverService",
            "com.zenralix.doubleagent.client.PluginPackageManager",
            "com.zenralix.doubleagent.client.PluginServiceManager",
            "com.zenralix.doubleagent.client.PluginResourceManager",
    };

    private AppTestSupport() {
    }

    /** Resets every singleton to null and runs DAApp's start on the fresh md. */
    public static DAApp restartApp() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        DAApp app = (DAApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Installs a host app whose APK is a real file, with the given uid and label. */
    public static void installHostApp(String packageName, int uid, String label) throws Exception {
        DAApp app = DAApp.getInstance();
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
