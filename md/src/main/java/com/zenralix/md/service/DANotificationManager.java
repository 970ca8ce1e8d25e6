/*
 * Passes per-package notification state reads and writes for a given id straight to
 * NotificationService. The constructor is package-private, so instances are made only within this
 * package.
 */
package com.zenralix.md.service;

import com.zenralix.doubleagent.service.NotificationService;

import java.util.Map;

public class DANotificationManager {

    private NotificationService service;

    DANotificationManager(NotificationService service){
        this.service = service;
    }

    public void setNotificationState(int vpid, String packageName, int notificationState) {
        this.service.setNotificationState(vpid , packageName , notificationState);
    }

    /**
     * Returns the service's map as given, untyped here; the filter flag is passed through without
     * being interpreted.
     */
    public Map getNotificationState(int uid, boolean filter) {
        return this.service.getNotificationState(uid , filter);
    }

}
