/*
 * Read-only wrapper around the service-side PluginConfig that exposes its plugin, entry,
 * controller and minimum SDK fields. Instances come only from the static create methods, because
 * the constructor is private.
 */
package com.zenralix.md.plugin;

public class PluginConfig {

    private com.zenralix.doubleagent.service.plugin.PluginConfig config;

    private PluginConfig(com.zenralix.doubleagent.service.plugin.PluginConfig config) {
        this.config = config;
    }

    public String getPlugin() {
        return config.plugin;
    }

    public String getEntry() {
        return config.entry;
    }

    public String getController() {
        return config.controller;
    }

    public int getMinSDK() {
        return config.minSdk;
    }

    public static PluginConfig create(com.zenralix.doubleagent.service.plugin.PluginConfig config) {
        return config == null ? null : new PluginConfig(config);
    }

    /**
     * A null array gives null. Otherwise each element is wrapped one for one without a null check,
     * so the result has the input's length and order.
     */
    public static PluginConfig[] create(com.zenralix.doubleagent.service.plugin.PluginConfig[] configs) {
        if (configs == null) {
            return null;
        }
        PluginConfig[] wrappers = new PluginConfig[configs.length];
        for (int i = 0; i < configs.length; i++) {
            wrappers[i] = new PluginConfig(configs[i]);
        }
        return wrappers;
    }
}
