package com.zenralix.doubleagent.client;

import android.util.SparseIntArray;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's client-side resource manager; not the real engine. It keeps what
 * plugin clients register (the theme's resource cookie, resource id, file and colour mappings)
 * and answers the lookups the engine's resource redirection would make.
 */
public class PluginResourceManager {

    private static PluginResourceManager instance;

    private int themeResourceCookie;
    private final SparseIntArray identifierMapping = new SparseIntArray();
    private final Map<String, String> fileMapping = new HashMap<>();
    private final SparseIntArray colorMapping = new SparseIntArray();

    public static PluginResourceManager getInstance() {
        if (instance == null) {
            instance = new PluginResourceManager();
        }
        return instance;
    }

    public void setThemeResourceCookie(int cookie) {
        themeResourceCookie = cookie;
    }

    public int getThemeResourceCookie() {
        return themeResourceCookie;
    }

    /** Adds each pair of the table; a later mapping of the same id replaces the earlier one. */
    public void registerIdentifierMapping(SparseIntArray mapping) {
        for (int i = 0; i < mapping.size(); i++) {
            identifierMapping.put(mapping.keyAt(i), mapping.valueAt(i));
        }
    }

    public void registerIdentifierMapping(int fromResources, int toResources) {
        identifierMapping.put(fromResources, toResources);
    }

    public void registerFileMapping(String merged, String local) {
        fileMapping.put(merged, local);
    }

    public void registerColorMapping(SparseIntArray mapping) {
        for (int i = 0; i < mapping.size(); i++) {
            colorMapping.put(mapping.keyAt(i), mapping.valueAt(i));
        }
    }

    /** The id the given one is mapped to, else the id itself. */
    public int getMappedIdentifier(int id) {
        return identifierMapping.get(id, id);
    }

    /** The local file the merged path is mapped to, else the path itself. */
    public String getMappedFile(String path) {
        String local = fileMapping.get(path);
        return local != null ? local : path;
    }

    /** The colour the given resource id is mapped to, else the id itself. */
    public int getMappedColor(int id) {
        return colorMapping.get(id, id);
    }
}
