/*
 * Read-only wrapper around the service-side ThemeConfig that exposes its theme, target, entry
 * names, timestamps, SDK level and icon-replace value. Instances come only from the static create
 * methods, because the constructor is private.
 */
package com.zenralix.md.plugin;

public class ThemeConfig {

    private com.zenralix.doubleagent.service.plugin.ThemeConfig config;

    private ThemeConfig(com.zenralix.doubleagent.service.plugin.ThemeConfig config) {
        this.config = config;
    }

    public String getTheme() {
        return config.theme;
    }

    public String getTarget() {
        return config.target;
    }

    public int getMinSDK() {
        return config.minSdk;
    }

    public String getClientEntry() {
        return config.clientEntry;
    }

    public String getConfigEntry() {
        return config.configEntry;
    }

    /**
     * Both timestamps are the raw long values from the service-side config, with no unit
     * conversion here.
     */
    public long getLastModified() {
        return config.lastModified;
    }

    public long getTargetLastModified() {
        return config.targetLastModified;
    }

    public int getIconReplace() {
        return config.iconReplace;
    }

    public static ThemeConfig create(com.zenralix.doubleagent.service.plugin.ThemeConfig config) {
        return config == null ? null : new ThemeConfig(config);
    }

    /**
     * Same shape as the single create: null in gives null out, otherwise there is one wrapper per
     * slot in input order.
     */
    public static ThemeConfig[] create(com.zenralix.doubleagent.service.plugin.ThemeConfig[] configs) {
        if (configs == null) {
            return null;
        }
        ThemeConfig[] wrappers = new ThemeConfig[configs.length];
        for (int i = 0; i < configs.length; i++) {
            wrappers[i] = new ThemeConfig(configs[i]);
        }
        return wrappers;
    }
}
