package com.zenralix.md.service;

import com.zenralix.doubleagent.service.PluginService;

/**
 * Holds the engine's PluginService; DAActivityManager builds it and nothing calls more of it yet.
 */
public class DAPluginManager {

    private PluginService service;

    /**
     * Package-private, so instances come only from code in this package.
     */
    DAPluginManager(PluginService service) {
        this.service = service;
    }
}
