package com.zenralix.md;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support: Robolectric keeps static state between tests, so each test drops the singletons of
 * md and of the engine stand-in before it starts, and they are built anew on the test's context.
 */
public final class EngineTestSupport {

    private static final String[] SINGLETONS = {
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

    private EngineTestSupport() {
    }

    /**
     * A host app's PackageInfo whose APK is an empty file in the cache folder; the caller adds what
     * its test needs and installs it in the host.
     */
    public static PackageInfo hostPackage(Context context, String packageName) throws IOException {
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        return info;
    }

    /** Sets to null the singletons of md and of the engine stand-in. */
    public static void resetSingletons() throws Exception {
        resetSingletons(SINGLETONS);
    }

    /** Sets to null every static field of each named class whose type is that class. */
    public static void resetSingletons(String... classNames) throws Exception {
        for (String name : classNames) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
