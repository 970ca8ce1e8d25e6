/*
 * Static accessors pass through the notification flag, hot-share app map and share media-type set
 * held in GlobalConfig, and return fixed strings for a root package, a service class name and two
 * share-proxy names.
 */
package com.zenralix.md.config;

import com.zenralix.doubleagent.GlobalConfig;

import java.util.Map;
import java.util.Set;

public class Configuration {
    public static boolean manageNotifications() {
        return GlobalConfig.MANAGE_NOTIFICATIONS;
    }

    public static Map getHotShareApps() {
        return GlobalConfig.HOT_SHARE_APPS;
    }

    public static Set getShareMediaTypes() {
        return GlobalConfig.SHARE_MEDIA_TYPES;
    }

    public static String getPhantomRoot() {
        return "com.phantom";
    }

    public static String getPhantomService() {
        return "com.phantom.PhantomService";
    }

    /**
     * The remain-proxy name begins with this prefix, so a prefix match also catches it.
     */
    public static String getShareProxyPrefix() {
        return "parallel.share_";
    }

    public static String getRemainShareProxy() {
        return "parallel.share_remain.apps";
    }
}
