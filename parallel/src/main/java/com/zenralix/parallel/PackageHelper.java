package com.zenralix.parallel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zenralix.parallel.model.PackageManagerDied;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the host packages that share a package's uid, and caches what it found.
 */
public class PackageHelper {
    private static PackageHelper instance;
    private final Context context;
    private final Map<String, String[]> names = new HashMap<>();

    private PackageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized static PackageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PackageHelper(context);
        }
        return instance;
    }

    public synchronized boolean isCached(String packageName) {
        return names.containsKey(packageName);
    }

    public synchronized String[] getCachedNames(String packageName) {
        return names.get(packageName);
    }

    /**
     * The host packages sharing the package's uid, or null when the host lacks the package.
     * A failure of the host's package manager is reported as PackageManagerDied.
     */
    public String[] queryNames(String packageName) throws PackageManagerDied {
        PackageManager pm = context.getPackageManager();
        String[] found;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            found = pm.getPackagesForUid(info.uid);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            throw new PackageManagerDied(e);
        }
        if (found != null) {
            synchronized (this) {
                names.put(packageName, found);
            }
        }
        return found;
    }
}
