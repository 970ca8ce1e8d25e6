package com.zenralix.parallel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad network SDK (ad source 5); it is not the real SDK and asks no server.
 * A load answers at once with the expected count of ads for the page, titled with the placement
 * id; an empty placement id or app id fails the load.
 */
public class BaiduAdProvider {
    public static final int AD_SOURCE = 5;

    public AdLoadFuture<Ad> load(Context context, Bundle param, AdLoadCallback callback) {
        return load(AD_SOURCE, param.getString("key_baidu_placement_id"), param.getString("key_baidu_app_id"), param, callback);
    }

    /**
     * Completes a future for the source as both stand-ins do, and tells the callback, if any.
     */
    static AdLoadFuture<Ad> load(int adSource, String placementId, String appId, Bundle param, AdLoadCallback callback) {
        AdLoadFuture<Ad> future = new AdLoadFuture<Ad>();
        if (TextUtils.isEmpty(placementId) || TextUtils.isEmpty(appId)) {
            AdException error = new AdException("ad source " + adSource + ": empty placement id or app id", 30000);
            future.fail(error);
            if (callback != null) {
                callback.onFailed(error);
            }
            return future;
        }
        List<Ad> ads = new ArrayList<Ad>();
        for (int i = 0; i < param.getInt("key_expected_count"); i++) {
            ads.add(new Ad(adSource, Ad.AdType.NATIVE, placementId, param.getInt("key_page_id")));
        }
        future.complete(ads);
        if (callback != null) {
            callback.onLoaded(ads);
        }
        return future;
    }
}
