package com.zenralix.doubleagent.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's NotificationService, not the real engine. An app's notification state
 * is the one its installed package keeps in PackageManagerService, so both services read the same
 * value.
 */
public class NotificationService {

    private final PackageManagerService packageService;

    public NotificationService(PackageManagerService packageService) {
        this.packageService = packageService;
    }

    /** vpid is the virtual user id; the state is kept by the package installed there. */
    public void setNotificationState(int vpid, String packageName, int notificationState) {
        packageService.setNotificationState(vpid, packageName, notificationState);
    }

    /**
     * Package name to notification state for the apps of that user; with filter, only the apps
     * whose state is not the default (0).
     */
    public Map getNotificationState(int uid, boolean filter) {
        Map<String, Integer> states = new HashMap<String, Integer>();
        Map<String, DAPackage> packages = packageService.getUserPackages(uid);
        if (packages != null) {
            for (DAPackage pkg : packages.values()) {
                if (!filter || pkg.notificationState != 0) {
                    states.put(pkg.packageName, pkg.notificationState);
                }
            }
        }
        return states;
    }
}
