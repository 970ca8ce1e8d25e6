/*
 * Supplies the splash image for placement page 2. Each call returns the bitmap stored on disk for
 * the URL last saved in preferences. It also starts a background check that downloads the policy's
 * current start-up image when that URL differs or its disk entry is gone. A successful download
 * replaces the old disk entry, stores the new one with the policy's expire time, and saves its
 * URL. The new image is therefore normally seen on a later call.
 */
package com.zenralix.parallel.ads.placement;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenralix.parallel.ImageCacheManager;
import com.zenralix.parallel.utility.BitmapDiskCache;
import com.zenralix.parallel.utility.PreferenceStore;

import java.text.SimpleDateFormat;

/**
 * 针对开机焦屏的Loader
 */
public class SplashPlacementLoader extends PlacementAdLoader {
    private Context context;
    private final String splashUrlKey = "Splash_Url";

    /**
     * The page id is fixed at 2, and the context is kept here as well because the parent's field
     * is private.
     */
    public SplashPlacementLoader(Context context) {
        super(context, 2);
        this.context = context;
    }

    /**
     * 获取开机大屏图片Url
     */
    private String getStartUp() {
        return (getPlacementPolicy() != null ? getPlacementPolicy().getInfo().getStartUp() : "");
    }

    /**
     * 获取开机大屏图过期时间戳
     */
    private long getExpireMillis() {
        // The expire time is parsed as a 14-digit yyyyMMddHHmmss local-time value; no policy or a
        // parse failure leaves 0.
        long expireTime = 0;
        if (getPlacementPolicy() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                expireTime = sdf.parse(String.valueOf(getPlacementPolicy().getExpireTime())).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return expireTime;
    }

    /**
     * 从网络获取图片，并进行磁盘缓存
     */
    private void cacheSplash(final String url, final String oldUrl) {
        // Volley's ImageLoader is used from the main thread, so the request is posted there.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response != null && !TextUtils.isEmpty(response.getRequestUrl()) && response.getBitmap() != null) {
                            // The old entry is removed only once a bitmap has arrived, so a failed
                            // download keeps the previous splash.
                            if (!TextUtils.isEmpty(oldUrl)) BitmapDiskCache.getInstance().remove(oldUrl);
                            BitmapDiskCache.getInstance().put(url, response.getBitmap(),getExpireMillis());
                            // The URL is saved last, so the preference points only at an image
                            // that was put on disk.
                            PreferenceStore.getInstance().putString(splashUrlKey, url);
                        }
                    }
                };
                ImageCacheManager.getImageLoader().get(url, listener);
            }
        });
    }

    /**
     * 外部获取开机大屏图的唯一入口
     * 1. 检测磁盘缓存是否有图片，有缓存则返回Bitmap
     * 2. 更新图片缓存并更换preferences当前图片Url
     */

    public Bitmap getSplashBitmap() {
        Bitmap checkBitmap;
        new Thread() {
            @Override
            public void run() {
                // An empty start-up URL, including the no-policy case, makes this thread do
                // nothing.
                final String newUrl = getStartUp();
                if (!TextUtils.isEmpty(newUrl)) {
                    final String oldUrl = PreferenceStore.getInstance().getString(splashUrlKey);
                    if (TextUtils.equals(newUrl, oldUrl) && BitmapDiskCache.getInstance().get(newUrl) != null) {
                        return; //不用更新
                    } else {
                        try {
                            cacheSplash(newUrl, oldUrl);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
        try {
            // This read runs on the calling thread, not after the refresh thread, and any failure
            // falls through to null.
            String splashUrl = PreferenceStore.getInstance().getString(splashUrlKey);
            if (!TextUtils.isEmpty(splashUrl)) {
                checkBitmap = BitmapDiskCache.getInstance().get(splashUrl);
                if (checkBitmap != null) {
                    return checkBitmap;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
