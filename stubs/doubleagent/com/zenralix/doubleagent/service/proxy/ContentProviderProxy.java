package com.zenralix.doubleagent.service.proxy;

import android.net.Uri;

/** SKELETON */
public class ContentProviderProxy {

    public static Uri getWrappedUri(int uid, String packageName, Uri uri) {
        return null;
    }
}
