package com.zenralix.doubleagent;

import android.content.Intent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the engine's white lists; not the real engine. The collections are plain mutable
 * ones that callers may edit. Those a job reads hold the packages and actions their names speak
 * of; the others start empty, as the stand-in invents no product data.
 */
public class WhiteListConfig {
    /** Apps the engine installs in every virtual user, package name to label. */
    public static Map<String, String> WHITE_LIST_APPS = new HashMap<>();

    /** Apps whose storage is redirected whole into the virtual user's folders. */
    public static Set<String> FULL_REDIRECTIONS = new HashSet<>();

    /** Shared user ids whose uid is forged for the apps that share them. */
    public static Set<String> FORGE_UID_GROUPS = new HashSet<>();

    /** Apps whose notifications get their background fixed. */
    public static Set<String> NOTIFICATION_FIXBG_WHITE_LIST = new HashSet<>();

    /** Apps woken up by the system's broadcasts. */
    public static Set<String> SYSTEM_BROADCAST_WAKEUP_APPS = new HashSet<>();

    /** Google packages that run in the foreground. */
    public static Set<String> GMS_FG_PKG_LIST = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.android.vending"));

    /** Google packages that run in the background. */
    public static Set<String> GMS_BG_PKG_LIST = new HashSet<>(Arrays.asList(
            "com.google.android.gsf", "com.google.android.gsf.login"));

    /** Every Google Play services package. */
    public static Set<String> GMS_PKG_LIST = new HashSet<>();

    /** Broadcast actions only the platform may send. */
    public static Set<String> SYSTEM_PROTECT_BROADCAST_ACTIONS = new HashSet<>(Arrays.asList(
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCKED_BOOT_COMPLETED, Intent.ACTION_SHUTDOWN,
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED,
            Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_RESTARTED,
            Intent.ACTION_PACKAGE_DATA_CLEARED, Intent.ACTION_PACKAGE_FULLY_REMOVED,
            Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_ON,
            Intent.ACTION_SCREEN_OFF, Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_BATTERY_LOW,
            Intent.ACTION_BATTERY_OKAY, Intent.ACTION_POWER_CONNECTED,
            Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_CONFIGURATION_CHANGED));

    static {
        WHITE_LIST_APPS.put("com.google.android.gms", "Google Play services");
        WHITE_LIST_APPS.put("com.android.vending", "Google Play Store");
        WHITE_LIST_APPS.put("com.google.android.gsf", "Google Services Framework");
        GMS_PKG_LIST.addAll(GMS_FG_PKG_LIST);
        GMS_PKG_LIST.addAll(GMS_BG_PKG_LIST);
    }

    /** A package is a core app when it is white-listed or one of Google Play services. */
    public static boolean isCoreApp(String packageName) {
        return WHITE_LIST_APPS.containsKey(packageName) || GMS_PKG_LIST.contains(packageName);
    }
}
