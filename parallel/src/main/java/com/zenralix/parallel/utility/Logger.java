/*
 * Thin wrappers that build each message with String.format and pass it to Log.d, Log.i or Log.w
 * under the caller's tag.
 */
package com.zenralix.parallel.utility;

import android.util.Log;

/**
 * Writes formatted messages to the Android log.
 */
public class Logger {

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
