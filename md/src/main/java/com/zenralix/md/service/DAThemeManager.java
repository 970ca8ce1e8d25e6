package com.zenralix.md.service;

import com.zenralix.doubleagent.service.ThemeService;

/**
 * Holds the engine's ThemeService; DAActivityManager builds it and nothing calls more of it yet.
 */
public class DAThemeManager {

    private ThemeService service;

    /**
     * Package-private, so instances come only from code in this package.
     */
    DAThemeManager(ThemeService service) {
        this.service = service;
    }
}
