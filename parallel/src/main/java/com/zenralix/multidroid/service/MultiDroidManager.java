package com.zenralix.multidroid.service;

import android.content.Context;

/**
 * The app's join to md: hands out the one client that installs into the virtual space.
 */
public class MultiDroidManager {
    private static MultiDroidManager instance;
    private final MultiDroidClient client;

    private MultiDroidManager(Context context) {
        client = new MultiDroidClient(context.getApplicationContext());
    }

    public synchronized static MultiDroidManager getInstance(Context context) {
        if (instance == null) {
            instance = new MultiDroidManager(context);
        }
        return instance;
    }

    public MultiDroidClient getClient() {
        return client;
    }
}
