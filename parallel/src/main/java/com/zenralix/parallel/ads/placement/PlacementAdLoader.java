/*
 * Loads ads for one page in the background. It picks among the ad sources that the placement
 * policy lists and hands the result to the request's listener on the main thread. load sends
 * doLoad to the manager's executor, and doLoad checks the network and the policy before calling
 * loadAds for each AdInfo in turn. loadAds first takes matching ads from the shared AdCache,
 * otherwise starts provider loads through loadFromNetwork and waits on their futures. Fresh ads go
 * into AdCache, each loadAds outcome is reported through AdReporter, and notifySuccess or
 * notifyError posts the result through a main-looper Handler.
 */
package com.zenralix.parallel.ads.placement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenralix.parallel.Ad;
import com.zenralix.parallel.AdCache;
import com.zenralix.parallel.AdException;
import com.zenralix.parallel.AdLoadCallback;
import com.zenralix.parallel.AdLoadFuture;
import com.zenralix.parallel.AdLoadRequest;
import com.zenralix.parallel.AdReporter;
import com.zenralix.parallel.BaiduAdProvider;
import com.zenralix.parallel.GdtAdProvider;
import com.zenralix.parallel.ImageCacheManager;
import com.zenralix.parallel.PolicyLoaderSession;
import com.zenralix.parallel.utility.DisplayUtils;
import com.zenralix.parallel.utility.ErrorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacementAdLoader {
    private Context context;
    /**
     * Stays null when the manager has no policy at construction; the getters below then fall back
     * to defaults (0, null, false, 1 or an empty string), and refreshPolicy may fill or replace it
     * before each load.
     */
    private PlacementManager.AdPolicy policy;
    /**
     * Built once from the policy held at construction, possibly null; hasCache and refresh go to
     * it, and refreshPolicy never rebuilds it.
     */
    private PolicyLoaderSession loader;
    private Handler handler;
    private int pageId;

    /**
     * Per-source record inside loadAds: cachedAds is filled when the cache already holds ads for
     * the source, loadFuture is set when a fresh load was started, and both stay empty when
     * starting the load threw.
     */
    private static class NetworkLoadState {
        int adSource;
        AdLoadFuture<? extends Ad> loadFuture;
        List<Ad> cachedAds = new ArrayList<Ad>();
    }

    public PlacementAdLoader(Context context, final int pageId) {
        this.context = context;
        this.pageId = pageId;
        PlacementManager.AdPolicy policy = PlacementManager.getInstance(context).getPolicy();
        if (policy != null) {
            this.policy = policy;
        }
        handler = new Handler(context.getMainLooper());
        // Receives this.policy, which may still be null here.
        loader = new PolicyLoaderSession(this.policy, pageId);
    }

    protected int getPolicyId() throws AdException {
        return (policy != null ? policy.getPolicyId() : 0);
    }

    protected int getPageId() throws AdException {
        return pageId;
    }

    protected PlacementManager.PlacementPolicy getPlacementPolicy() {
        return (policy != null ? policy.getPlacementPolicy(getPageId()) : null);
    }

    public boolean isEnable() {
        return (getPlacementPolicy() != null ? getPlacementPolicy().isEnable() : false);
    }

    /**
     * Lazily loads a policy when none is held. When the held one has expired, the manager's
     * current policy is checked: if that has expired too, a refresh is requested and the expired
     * policy is kept for this load; otherwise the newer one is adopted.
     */
    protected void refreshPolicy() {
        if (null == policy) {
            policy = PlacementManager.getInstance(context).loadPolicy();
        } else if (policy.isExpired()) {
            if (PlacementManager.getInstance(context).getPolicy().isExpired()) {
                //放弃政策并重新获取
                PlacementManager.getInstance(context).refreshPolicy();
            } else {
                //获取新执行的政策
                policy = PlacementManager.getInstance(context).getPolicy();
            }
        }
    }

    public boolean hasCache() {
        return (loader != null ? loader.hasCache() : false);
    }

    public String getForegroundInfo() {
        return (getPlacementPolicy() != null ? getPlacementPolicy().getInfo().getForeground() : "");
    }

    public long getRefreshInterval() {
        // Converts the policy's interval from seconds to milliseconds with a 20 s floor; with no
        // policy it is 30 s, and a policy value of 15 gives 15000, raised to 20000.
        return Math.max(20 * 1000L, TimeUnit.SECONDS.toMillis(getPlacementPolicy() != null ? getPlacementPolicy().getAdRefreshInterval() : 30L));
    }

    public List<Long> getAdWaitTime() {
        // Reads the wait times of the first AdInfo only, or null when there is no policy or no ads
        // list.
        return (getPlacementPolicy() != null && getPlacementPolicy().getAds() != null && getPlacementPolicy().getAds().size() > 0 ?
                getPlacementPolicy().getAds().get(0).getAdWaitTime() : null);
    }

    public String getRopeUrl() {
        return (getPlacementInfo() != null ? getPlacementInfo().getRopeUrl() : null);
    }

    public String getTopicId() {
        return (getPlacementInfo() != null ? getPlacementInfo().getTopicId() : null);
    }

    public int getOrder() {
        return (getPlacementPolicy() != null ? getPlacementPolicy().getOrder() : 1);
    }

    public PlacementManager.PlacementInfo getPlacementInfo() {
        return (getPlacementPolicy() != null ? getPlacementPolicy().getInfo() : null);
    }

    private String getBdAppId() {
        return (policy != null ? policy.getBdAppId() : null);
    }

    private String getTxAppId() {
        return (policy != null ? policy.getTxAppId() : null);
    }

    /**
     * 加载广告前的准备工作
     */
    public void onReady() {

    }

    /**
     * 定义广告加载的逻辑
     */
    public void load(final AdLoadRequest request) {
        // Returns at once; the work runs on the manager's executor, not on the caller's thread.
        PlacementManager.getInstance(context).getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Locks on the runtime class object, so loads of every instance of the
                            // same concrete class run one at a time, whatever their page.
                            synchronized (PlacementAdLoader.this.getClass()) {
                                doLoad(request);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, including the IllegalArgumentException for a null
                            // request, is turned into an AdException and posted; notifyError
                            // tolerates a null request.
                            notifyError(request, new AdException(e.getMessage()));
                        }
                    }
                }
        );
    }

    /**
     * Hook run on the worker thread with the combined ads, just before the success is posted to
     * the listener.
     */
    public void onAdsLoaded(List<Ad> ads) {

    }

    /**
     * Walks AdCache in order and collects ads with the same source and page until expectedCount
     * are found; ads are not removed from the cache. With expectedCount 0 only the first cached ad
     * is checked: it is added if it matches, then the loop stops.
     */
    protected List<Ad> getCachedAds(int adSource, int expectedCount) {
        List<Ad> ads = new ArrayList<Ad>();
        for (Ad ad : AdCache.getInstance().getAds()) {
            if (ad.getAdSource() == adSource && ad.getPageId() == pageId) {
                ads.add(ad);
                expectedCount--;
            }
            if (expectedCount <= 0) {
                break;
            }
        }
        return ads;
    }

    protected List<Ad> loadAds(PlacementManager.AdInfo adInfo, final AdLoadRequest request, int expectedCount) throws AdException {
        Log.d("ps-ad", "loadByAdInfo ==================== pageId : " + pageId);
        if (adInfo == null) {
            throw new AdException("AdInfo can not be null", 20000);
        }

        // expectedCount can arrive zero or negative from doLoad, so the capacity is clamped.
        List<Ad> loadedAds = new ArrayList<Ad>(Math.max(expectedCount, 0));
        List<NetworkLoadState> states = new ArrayList<NetworkLoadState>();
        ErrorHolder<AdException> lastError = new ErrorHolder<AdException>();
        long startTime = SystemClock.elapsedRealtime();


        // First pass starts every source's network load before waiting on any, so providers run in
        // parallel.
        for (int adSource : adInfo.getAdSources()) {
            NetworkLoadState ns = new NetworkLoadState();
            ns.adSource = adSource;
            try {
                List<Ad> cachedAds = getCachedAds(adSource, expectedCount);
                if (cachedAds.size() > 0) {
                    Log.d("ps-ad", "ad network " + adSource + " has cache");
                    ns.cachedAds.addAll(cachedAds);
                } else {
                    Log.d("ps-ad", "ad network " + adSource + " no cache, load fresh ads");
                    ns.loadFuture = loadFromNetwork(adInfo, expectedCount, adSource, request.getCallback(adSource));
                }
            } catch (AdException e) {
                // A failure on one source, such as an unknown source, is recorded and the
                // remaining sources still get their turn.
                lastError.set(e);
            }

            states.add(ns);
        }
        if (states.size() > 0) {
            long expectedWaitTime;

            // Restarted after all loads are started, so the wait budget and the reported loadTime
            // count from here.
            startTime = SystemClock.elapsedRealtime();
            List<AdLoadFuture<? extends Ad>> pendingFutures = new ArrayList<>();
            boolean loadOk = false;
            // Second pass visits sources in policy order and stops at the first success; a cached
            // source wins only when it comes before a source that produces ads.
            for (int i = 0; i < states.size() && !loadOk; i++) {
                NetworkLoadState ns = states.get(i);
                if (ns.cachedAds.size() > 0) {
                    Log.d("ps-ad", "cache got with network " + ns.adSource);
                    loadedAds.addAll(ns.cachedAds);
                    loadOk = true;
                }
                if (!loadOk && ns.loadFuture != null) {
                    AdLoadFuture<? extends Ad> future = ns.loadFuture;
                    try {
                        // Each pending network gets at most 6 s here. On timeout the future is
                        // still kept in pendingFutures so the polling loop can pick it up later.
                        // On interruption or execution failure it is dropped.
                        future.await(6 * 1000L, TimeUnit.MILLISECONDS);
                        pendingFutures.add(future);
                    } catch (InterruptedException | ExecutionException e) {
                        lastError.set(new AdException(e.getMessage()));
                    } catch (TimeoutException e) {
                        pendingFutures.add(future);
                        lastError.set(new AdException(e.getMessage()));
                    } catch (AdException e) {
                        lastError.set(e);
                    }
                    // After each wait, every pending future is scanned, so one that finished
                    // earlier can win; the first finished future with a non-empty result is taken
                    // and cached.
                    for (AdLoadFuture<? extends Ad> af : pendingFutures) {
                        if (af.isDone()) {
                            try {
                                List<? extends Ad> ads = af.getAds();
                                // An empty result does not end the search; later futures are still
                                // checked.
                                if (ads.size() > 0) {
                                    loadedAds.addAll(ads);
                                    for (Ad ad : ads) {
                                        AdCache.getInstance().add(ad);
                                    }
                                    loadOk = true;
                                    break;
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                lastError.set(new AdException(e.getMessage()));
                            } catch (AdException e) {
                                lastError.set(e);
                            }

                        }
                    }
                }
            }

            // Skipped when the second pass already succeeded; otherwise polls the pending futures
            // every 300 ms until one yields ads or the wait budget has passed.
            while (!loadOk) {
                SystemClock.sleep(300);
                for (AdLoadFuture<? extends Ad> af : pendingFutures) {
                    if (af.isDone()) {
                        try {
                            List<? extends Ad> ads = af.getAds();
                            if (ads.size() > 0) {
                                loadedAds.addAll(ads);
                                for (Ad ad : ads) {
                                    AdCache.getInstance().add(ad);
                                }
                                loadOk = true;
                                break;
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            lastError.set(new AdException(e.getMessage()));
                        } catch (AdException e) {
                            lastError.set(e);
                        }

                    }
                }
                // The budget is the last adWaitTime entry when pageId is 5, else 10 s. Time spent
                // in the 6 s waits counts: two sources that both time out leave about 12 s
                // elapsed, so with a 10 s budget the loop sleeps, scans once and exits.
                if (pageId == 5 && adInfo.getAdWaitTime() != null && adInfo.getAdWaitTime().size() > 0) {
                    expectedWaitTime = adInfo.getAdWaitTime().get(adInfo.getAdWaitTime().size() - 1);
                } else {
                    expectedWaitTime = 10 * 1000L;
                }
                //判断是否超时
                if (SystemClock.elapsedRealtime() - startTime >= expectedWaitTime) {
                    break;
                }
            }
        }

        // Fails only when no ads came back and some error was recorded; with no ads and no error
        // an empty list is returned and reported as a success. The error thrown is the last one
        // recorded, from whichever source.
        if (loadedAds.size() <= 0 && lastError.get() != null) {
            Log.d("ps-ad", "load exception " + lastError.get().getMessage());
            Map<String, String> extraMap = new HashMap<String, String>();
            if (lastError.get() != null && lastError.get().getMessage() != null) {
                extraMap.put("exception", lastError.get().getMessage());
            }
            long timeused = SystemClock.elapsedRealtime() - startTime;
            extraMap.put("loadTime", String.valueOf(timeused));
            extraMap.put("pageId", String.valueOf(getPageId()));
            extraMap.put("policyId", String.valueOf(getPolicyId()));
            Log.d("ps-ad", "loaded time : " + timeused);
            AdReporter.reportLoad(false, extraMap);
            throw lastError.get();
        }

        long timeused = SystemClock.elapsedRealtime() - startTime;

        Map<String, String> extraMap = new HashMap<String, String>();
        extraMap.put("loadTime", String.valueOf(timeused));
        extraMap.put("pageId", String.valueOf(getPageId()));
        extraMap.put("policyId", String.valueOf(getPolicyId()));
        // The same keys are overwritten for each ad, so the report carries the type, source and
        // title of the last ad.
        for (Ad ad : loadedAds) {
            extraMap.put("adType", String.valueOf(ad.getAdType().getValue()));
            extraMap.put("adSource", String.valueOf(ad.getAdSource()));
            extraMap.put("adTitle", String.valueOf(ad.getTitle()));
            Log.d("ps-ad", "loadByAdInfo return loadTime " + timeused + " " + ad.toString() + " title " + ad.getTitle() + " page " + getPageId() + " thread " + Thread.currentThread().getId());
        }
        AdReporter.reportLoad(true, extraMap);
        return loadedAds;
    }

    /**
     * Builds a Bundle with the count and page, then adds placement and app IDs for the source; the
     * app IDs are null when no policy is held. Only sources 5 and 6 have providers, and any other
     * source throws AdException code 20000, which loadAds records for that source.
     */
    private AdLoadFuture<? extends Ad> loadFromNetwork(PlacementManager.AdInfo adInfo, int expectedCount, int adSource, AdLoadCallback
            loadCallback) throws AdException {
        Bundle param = new Bundle();
        param.putInt("key_expected_count", expectedCount);
        param.putInt("key_page_id", pageId);
        switch (adSource) {
            case 5:
                param.putString("key_baidu_placement_id", adInfo.getBaiduPlacementId());
                param.putString("key_baidu_app_id", getBdAppId());
                return new BaiduAdProvider().load(context, param, loadCallback);
            case 6:
                param.putString("key_gdt_placement_id", adInfo.getTxPlacementId());
                param.putString("key_gdt_app_id", getTxAppId());
                return new GdtAdProvider().load(context, param, loadCallback);
            default:
                throw new AdException("unknown ad network", 20000);
        }
    }

    /**
     * Delivery happens on the main looper; with a null request or listener the error is dropped
     * without notice.
     */
    private void notifyError(final AdLoadRequest request, final AdException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request != null && request.getListener() != null) {
                    request.getListener().onError(error);
                }
            }
        });
    }

    private void notifySuccess(final AdLoadRequest request, final List<Ad> ads) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request != null && request.getListener() != null) {
                    request.getListener().onSuccess(ads);
                }
            }
        });
    }

    private void doLoad(AdLoadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("load parameter can not be null");
        }
        // The network check comes before refreshPolicy.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            notifyError(request, new AdException("network err", 10000));
            return;
        }

        refreshPolicy();

        PlacementManager.PlacementPolicy placementPolicy = getPlacementPolicy();
        if (placementPolicy == null || placementPolicy.getAds() == null) {
            notifyError(request, new AdException("placement policy null", 20000));
            return;
        }
        if (!placementPolicy.isEnable()) {
            notifyError(request, new AdException("placement policy disable", 20000));
            return;
        }
        List<Ad> totalAds = new ArrayList<>();
        // Stays "unknown" when no AdInfo threw yet none produced ads, for example with an empty
        // ads list.
        AdException totalException = new AdException("unknown");
        int expectedCount = request.getExpectedCount();
        // Every AdInfo is tried in turn, even after enough ads are gathered, and expectedCount
        // shrinks by each batch: expecting 3 and getting 3 passes 0 to the next AdInfo.
        for (PlacementManager.AdInfo adInfo : placementPolicy.getAds()) {
            try {
                List<Ad> ads = loadAds(adInfo, request, expectedCount);
                if (ads.size() > 0) {
                    totalAds.addAll(ads);
                    expectedCount = expectedCount - ads.size();
                }
            } catch (AdException e) {
                // Only the latest failure is kept, and it is reported only when no AdInfo produced
                // ads.
                totalException = e;
            }
        }
        if (totalAds.size() > 0) {
            try {
                List<Ad.AdImage> adImages = new ArrayList<>();
                for (Ad ad : totalAds) {
                    // Each ad is tagged with this page and policy before delivery.
                    ad.setPageId(getPageId());
                    ad.getExtras().putInt("policyId", getPolicyId());
                    ad.getExtras().putInt("pageId", getPageId());
                }
                if (adImages.size() > 0) {
                    preloadImages(adImages, 1000);
                }
            } catch (Exception e) {
            }
            onAdsLoaded(totalAds);
            notifySuccess(request, totalAds);

        } else {
            notifyError(request, totalException);
        }
    }

    /**
     * 预加载广告图片
     */
    protected void preloadImages(List<Ad.AdImage> adImages, long timeout) {
        // Blocks the caller until every image has been answered or timeout ms pass. The loads are
        // posted to the main looper, so calling this on the main thread would stall until the
        // timeout.
        if (adImages == null || adImages.size() == 0) {
            return;
        }
        // One count per image; each image counts down once, on error or on its final response.
        final CountDownLatch latch = new CountDownLatch(adImages.size());
        for (final Ad.AdImage image : adImages) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response != null && !TextUtils.isEmpty(response.getRequestUrl()) && response.getBitmap() != null) {
                                // Stores each bitmap in the memory cache under its request URL.
                                ImageCacheManager.getMemoryCache().putBitmap(response.getRequestUrl(), response.getBitmap());
                            }
                            // An immediate response without a bitmap only says the image is being
                            // fetched; the fetched one follows.
                            if (!isImmediate || (response != null && response.getBitmap() != null)) {
                                latch.countDown();
                            }
                        }
                    };
                    // Runs on the main thread because Volley's ImageLoader.get requires it.
                    ImageCacheManager.getImageLoader().get(image.getUrl(), listener, image.getMaxWidth(), image.getMaxHeight());
                }
            });
        }
        try {
            // The await result is not checked, so the method returns at the timeout even with
            // images still loading.
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public void refresh() {
        loader.refresh();
    }
}
