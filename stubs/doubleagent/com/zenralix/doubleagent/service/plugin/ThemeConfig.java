package com.zenralix.doubleagent.service.plugin;

/** SKELETON */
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
