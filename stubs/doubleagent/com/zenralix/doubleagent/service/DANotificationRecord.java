package com.zenralix.doubleagent.service;

import android.app.Notification;
import android.content.ComponentName;
import android.os.IBinder;

/**
 * Stand-in for the engine's record of one notification that an app of a virtual user posted.
 */
public class DANotificationRecord {
    public int userId;
    public String packageName;
    public int id;
    public String tag;
    public Notification notification;
    public ComponentName componentName;
    public IBinder token;
}
