package com.zenralix.doubleagent;

import java.util.Map;
import java.util.Set;

/** SKELETON */
public class WhiteListConfig {
    public static Map WHITE_LIST_APPS;
    public static Set FULL_REDIRECTIONS;
    public static Set FORGE_UID_GROUPS;
    public static Set NOTIFICATION_FIXBG_WHITE_LIST;
    public static Set SYSTEM_BROADCAST_WAKEUP_APPS;
    public static Set GMS_FG_PKG_LIST;
    public static Set GMS_BG_PKG_LIST;
    public static Set GMS_PKG_LIST;
    public static Set SYSTEM_PROTECT_BROADCAST_ACTIONS;

    public static boolean isCoreApp(String packageName) {
        return false;
    }
}
