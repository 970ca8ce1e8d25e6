package com.zenralix.doubleagent.service;

import java.util.Map;

/** SKELETON */
public class NotificationService {

    public void setNotificationState(int vpid, String packageName, int notificationState) {
            }
    public Map getNotificationState(int uid, boolean filter) {
        return null;
    }
}
