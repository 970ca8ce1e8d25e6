package com.zenralix.doubleagent.service.plugin;

/**
 * Stand-in for the engine's record of one theme's configuration; not the real engine: the theme,
 * the package it targets, the lowest SDK, its client and config entries, when the theme and its
 * target last changed, and how it replaces icons.
 */
public class ThemeConfig {
    public String theme;
    public String target;
    public int minSdk;
    public String clientEntry;
    public String configEntry;
    public long lastModified;
    public long targetLastModified;
    public int iconReplace;
}
