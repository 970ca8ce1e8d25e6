package com.zenralix.md.service;

import com.zenralix.doubleagent.service.BadgeService;

/**
 * Holds the engine's BadgeService; DAActivityManager builds it and nothing calls more of it yet.
 */
public class DABadgeManager {

    private BadgeService service;

    /**
     * Package-private, so instances come only from code in this package.
     */
    DABadgeManager(BadgeService service) {
        this.service = service;
    }
}
