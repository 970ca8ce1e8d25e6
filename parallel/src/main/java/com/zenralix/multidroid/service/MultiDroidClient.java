package com.zenralix.multidroid.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenralix.md.service.DAActivityManager;
import com.zenralix.md.service.DAPackageManager;

/**
 * Installs into and uninstalls from the virtual users through md's package manager.
 */
public class MultiDroidClient {
    private final Context context;

    MultiDroidClient(Context context) {
        this.context = context;
    }

    private DAPackageManager packageManager() {
        return DAActivityManager.getInstance(context).getPackageManager();
    }

    public boolean isPackageInstalled(int vuid, String packageName) {
        return packageManager().isPluginPackage(vuid, packageName);
    }

    public int uninstallPackage(int vuid, String packageName) {
        return packageManager().uninstallPackage(vuid, packageName);
    }

    /**
     * Installs the APK at filePath into the user, or the host app's own APK when filePath is null;
     * a package the host lacks then gives PACKAGE_NOT_FOUND. status is passed as the install flags.
     */
    public int installPackage(int vuid, String packageName, String filePath, int status) {
        String path = filePath;
        if (path == null) {
            try {
                path = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                return DAPackageManager.PACKAGE_NOT_FOUND;
            }
        }
        return packageManager().installPackage(vuid, path, context.getPackageName(), status);
    }
}
