package com.zenralix.parallel.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenralix.parallel.DAApp;

/**
 * Reads host package information.
 */
public class PackageInfoUtils {

    /**
     * The host's PackageInfo of the package, or null when the host lacks it.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The application label of a host package, or null when it has no application.
     */
    public static CharSequence getLabel(PackageInfo packageInfo) {
        if (packageInfo.applicationInfo == null) {
            return null;
        }
        return packageInfo.applicationInfo.loadLabel(DAApp.getInstance().getPackageManager());
    }
}
