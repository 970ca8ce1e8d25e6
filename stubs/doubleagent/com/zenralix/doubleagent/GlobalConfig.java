package com.zenralix.doubleagent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the engine's global settings; not the real engine. The collections are plain
 * mutable ones that callers may edit; the stand-in invents no product data, so they start empty.
 */
public class GlobalConfig {
    /** Whether the engine manages the notifications of the apps in the virtual users. */
    public static boolean MANAGE_NOTIFICATIONS = true;

    /** Apps commonly shared to, package name to label. */
    public static Map<String, String> HOT_SHARE_APPS = new HashMap<>();

    /** The MIME types offered when sharing media. */
    public static Set<String> SHARE_MEDIA_TYPES = new HashSet<>();
}
