/*
 * Base class for a plugin entry. attachContext stores the Context and root directory that the
 * getters return. The overridable hooks default to not loading in clients, returning no controller
 * binder, and empty lifecycle callbacks.
 */
package com.zenralix.md.plugin;

import android.content.Context;
import android.os.IBinder;

public class DAPlugin {

    private String rootDir;
    private Context context;

    public final void attachContext(Context context, String root) {
        this.rootDir = root;
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final String getRootDir() {
        return rootDir;
    }

    public boolean shouldLoadInClient(int userId, String packageName) {
        return false;
    }

    public IBinder getPluginController() {
        return null;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
