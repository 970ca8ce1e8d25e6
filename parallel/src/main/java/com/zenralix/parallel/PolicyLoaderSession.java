package com.zenralix.parallel;

import com.zenralix.parallel.ads.placement.PlacementManager;

/**
 * The cached ads of one page. Cached ads are kept per page whatever the policy, so the policy the
 * loader was built with does not narrow them.
 */
public class PolicyLoaderSession {
    private final int pageId;

    public PolicyLoaderSession(PlacementManager.AdPolicy policy, int pageId) {
        this.pageId = pageId;
    }

    /**
     * True when AdCache holds an ad of the page.
     */
    public boolean hasCache() {
        for (Ad ad : AdCache.getInstance().getAds()) {
            if (ad.getPageId() == pageId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the page's cached ads, so the next load asks the networks again.
     */
    public void refresh() {
        AdCache.getInstance().removePage(pageId);
    }
}
