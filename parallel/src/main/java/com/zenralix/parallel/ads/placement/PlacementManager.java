package com.zenralix.parallel.ads.placement;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the ad policy: which pages show ads, from which networks, and how. The policy is
 * ad_policy.json in the app's files folder, else the copy that ships in the assets.
 */
public class PlacementManager {
    private static final String POLICY_FILE = "ad_policy.json";
    private static PlacementManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "placement");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile AdPolicy policy;

    private PlacementManager(Context context) {
        this.context = context;
    }

    /**
     * The first call loads the policy.
     */
    public static synchronized PlacementManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlacementManager(context.getApplicationContext());
            instance.loadPolicy();
        }
        return instance;
    }

    /**
     * The policy last loaded; null when none could be read.
     */
    public AdPolicy getPolicy() {
        return policy;
    }

    /**
     * Reads and keeps the policy; keeps and returns null when neither copy can be read.
     */
    public AdPolicy loadPolicy() {
        AdPolicy loaded = null;
        File file = new File(context.getFilesDir(), POLICY_FILE);
        if (file.exists()) {
            loaded = parse(file);
        }
        if (loaded == null) {
            loaded = parse(null);
        }
        policy = loaded;
        return loaded;
    }

    /**
     * Reloads the policy on the executor.
     */
    public void refreshPolicy() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadPolicy();
            }
        });
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Parses the file, or the assets copy when file is null; null when it can't be read.
     */
    private AdPolicy parse(File file) {
        try (InputStream in = file != null ? new FileInputStream(file) : context.getAssets().open(POLICY_FILE)) {
            byte[] buf = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), AdPolicy.class);
        } catch (IOException | RuntimeException e) {
            Log.w("ps-ad", "policy not read from " + (file != null ? file : "assets"), e);
            return null;
        }
    }

    /**
     * Parses a yyyyMMddHHmmss number into epoch milliseconds.
     */
    static long toMillis(long time) throws ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(time)).getTime();
    }

    /**
     * The whole policy: its id, its expiry (yyyyMMddHHmmss), the networks' app ids and the pages.
     */
    public static class AdPolicy {
        private int policyId;
        private long expireTime;
        private String bdAppId;
        private String txAppId;
        private List<PlacementPolicy> placements;

        public int getPolicyId() {
            return policyId;
        }

        public void setPolicyId(int policyId) {
            this.policyId = policyId;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public String getBdAppId() {
            return bdAppId;
        }

        public void setBdAppId(String bdAppId) {
            this.bdAppId = bdAppId;
        }

        public String getTxAppId() {
            return txAppId;
        }

        public void setTxAppId(String txAppId) {
            this.txAppId = txAppId;
        }

        public List<PlacementPolicy> getPlacements() {
            return placements;
        }

        public void setPlacements(List<PlacementPolicy> placements) {
            this.placements = placements;
        }

        /**
         * The page's placement, or null when the policy has none for it.
         */
        public PlacementPolicy getPlacementPolicy(int pageId) {
            if (placements != null) {
                for (PlacementPolicy placement : placements) {
                    if (placement.getPageId() == pageId) {
                        return placement;
                    }
                }
            }
            return null;
        }

        /**
         * True when the expire time has passed or can't be read.
         */
        public boolean isExpired() {
            try {
                return toMillis(expireTime) <= System.currentTimeMillis();
            } catch (ParseException e) {
                return true;
            }
        }
    }

    /**
     * One page's placement: whether it is on, its info, refresh interval (seconds), the ad
     * entries tried in turn, its order and its expire time (yyyyMMddHHmmss).
     */
    public static class PlacementPolicy {
        private int pageId;
        private boolean enable;
        private PlacementInfo info;
        private long adRefreshInterval;
        private List<AdInfo> ads;
        private int order;
        private long expireTime;

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public PlacementInfo getInfo() {
            return info;
        }

        public void setInfo(PlacementInfo info) {
            this.info = info;
        }

        public long getAdRefreshInterval() {
            return adRefreshInterval;
        }

        public void setAdRefreshInterval(long adRefreshInterval) {
            this.adRefreshInterval = adRefreshInterval;
        }

        public List<AdInfo> getAds() {
            return ads;
        }

        public void setAds(List<AdInfo> ads) {
            this.ads = ads;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }
    }

    /**
     * What a page shows besides ads: foreground, rope link, topic and the start-up image URL.
     */
    public static class PlacementInfo {
        private String foreground;
        private String ropeUrl;
        private String topicId;
        private String startUp;

        public String getForeground() {
            return foreground;
        }

        public void setForeground(String foreground) {
            this.foreground = foreground;
        }

        public String getRopeUrl() {
            return ropeUrl;
        }

        public void setRopeUrl(String ropeUrl) {
            this.ropeUrl = ropeUrl;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getStartUp() {
            return startUp;
        }

        public void setStartUp(String startUp) {
            this.startUp = startUp;
        }
    }

    /**
     * One ad entry: the sources tried in order, the wait times (ms) and each network's
     * placement id.
     */
    public static class AdInfo {
        private int[] adSources = new int[0];
        private List<Long> adWaitTime;
        private String baiduPlacementId;
        private String txPlacementId;

        public int[] getAdSources() {
            return adSources;
        }

        public void setAdSources(int[] adSources) {
            this.adSources = adSources;
        }

        public List<Long> getAdWaitTime() {
            return adWaitTime;
        }

        public void setAdWaitTime(List<Long> adWaitTime) {
            this.adWaitTime = adWaitTime;
        }

        public String getBaiduPlacementId() {
            return baiduPlacementId;
        }

        public void setBaiduPlacementId(String baiduPlacementId) {
            this.baiduPlacementId = baiduPlacementId;
        }

        public String getTxPlacementId() {
            return txPlacementId;
        }

        public void setTxPlacementId(String txPlacementId) {
            this.txPlacementId = txPlacementId;
        }
    }
}
