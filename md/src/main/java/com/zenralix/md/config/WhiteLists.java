/*
 * Gathers package-name constants and the white-list collections used elsewhere. Each collection
 * field holds a reference to the same object as the matching WhiteListConfig field, taken once
 * when this class initialises. isCoreApp passes straight through to WhiteListConfig.
 */
package com.zenralix.md.config;

import com.zenralix.doubleagent.WhiteListConfig;

import java.util.Map;
import java.util.Set;

public class WhiteLists {

    public static final String CHOOSE_ACCOUNT_ACTIVITY = "android.accounts.ChooseTypeAndAccountActivity";

    public static final String GMS = "com.google.android.gms";
    public static final String GMS_VENDING = "com.android.vending";
    public static final String GMS_ANDROID_WEAR_PKG_CN = "com.google.android.wearable.app.cn";
    public static final String GMS_ANDROID_WEAR_PKG = "com.google.android.wearable.app";
    public static final String GOOGLE_SHARE_UID = "com.google.uid.shared";

    public static final String FACEBOOK = "com.facebook.katana";
    /**
     * These fields are public and non-final. Reassigning one here leaves WhiteListConfig
     * unchanged, but adding to or removing from a shared collection changes what both classes see.
     */
    public static Map WHITE_LIST_APPS = WhiteListConfig.WHITE_LIST_APPS;
    public static Set FULL_REDIRECTIONS = WhiteListConfig.FULL_REDIRECTIONS;

    public static Set FORGE_UID_GROUPS = WhiteListConfig.FORGE_UID_GROUPS;

    public static Set NOTIFICATION_FIXBG_WHITE_LIST = WhiteListConfig.NOTIFICATION_FIXBG_WHITE_LIST;
    public static Set SYSTEM_BROADCAST_WAKEUP_APPS = WhiteListConfig.SYSTEM_BROADCAST_WAKEUP_APPS;

    public static Set GMS_FG_PKG_LIST = WhiteListConfig.GMS_FG_PKG_LIST;
    public static Set GMS_BG_PKG_LIST = WhiteListConfig.GMS_BG_PKG_LIST;
    public static Set GMS_PKG_LIST = WhiteListConfig.GMS_PKG_LIST;

    public static Set SYSTEM_PROTECT_BROADCAST_ACTIONS = WhiteListConfig.SYSTEM_PROTECT_BROADCAST_ACTIONS;

    public static boolean isCoreApp(String packageName) {
        return WhiteListConfig.isCoreApp(packageName);
    }
}
