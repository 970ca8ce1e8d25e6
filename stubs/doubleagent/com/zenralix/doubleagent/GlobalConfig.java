package com.zenralix.doubleagent;

import java.util.Map;
import java.util.Set;

/** SKELETON */
public class GlobalConfig {
    public static boolean MANAGE_NOTIFICATIONS;
    public static Map HOT_SHARE_APPS;
    public static Set SHARE_MEDIA_TYPES;
}
