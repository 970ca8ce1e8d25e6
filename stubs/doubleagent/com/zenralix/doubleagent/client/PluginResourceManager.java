package com.zenralix.doubleagent.client;

import android.util.SparseIntArray;

/** SKELETON */
public class PluginResourceManager {

    public static PluginResourceManager getInstance() {
        return null;
    }

    public void setThemeResourceCookie(int cookie) {
    }

    public void registerIdentifierMapping(SparseIntArray mapping) {
    }

    public void registerIdentifierMapping(int fromResources, int toResources) {
    }

    public void registerFileMapping(String merged, String local) {
    }

    public void registerColorMapping(SparseIntArray mapping) {
    }
}
