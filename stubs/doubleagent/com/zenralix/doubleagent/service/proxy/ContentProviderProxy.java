package com.zenralix.doubleagent.service.proxy;

import android.net.Uri;

/**
 * Stand-in for the engine's content provider proxy; it is not the real engine. A wrapped Uri
 * names the proxy's authority and carries the user id, the package and the original Uri:
 * {@code content://com.zenralix.doubleagent.proxy/<uid>/<package>?uri=<original>}.
 */
public class ContentProviderProxy {

    public static final String AUTHORITY = "com.zenralix.doubleagent.proxy";
    public static final String PARAM_URI = "uri";

    /** The original is read back with {@code getQueryParameter(PARAM_URI)}. */
    public static Uri getWrappedUri(int uid, String packageName, Uri uri) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(String.valueOf(uid)).appendPath(packageName)
                .appendQueryParameter(PARAM_URI, String.valueOf(uri)).build();
    }
}
