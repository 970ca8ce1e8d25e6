package com.zenralix.parallel;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the GDT (Tencent) ad network SDK (ad source 6); it is not the real SDK and asks no
 * server. It answers as BaiduAdProvider does, with the GDT placement and app ids.
 */
public class GdtAdProvider {
    public static final int AD_SOURCE = 6;

    public AdLoadFuture<Ad> load(Context context, Bundle param, AdLoadCallback callback) {
        return BaiduAdProvider.load(AD_SOURCE, param.getString("key_gdt_placement_id"), param.getString("key_gdt_app_id"), param, callback);
    }
}
