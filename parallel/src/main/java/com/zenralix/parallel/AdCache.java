package com.zenralix.parallel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ads loaded from the networks, kept in memory so a later load of the page can reuse them.
 */
public class AdCache {
    private static AdCache instance;

    private final List<Ad> ads = new ArrayList<Ad>();

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    /**
     * Returns a copy, so callers may walk it while loads add to the cache.
     */
    public synchronized List<Ad> getAds() {
        return new ArrayList<Ad>(ads);
    }

    public synchronized void add(Ad ad) {
        if (ad != null && !ads.contains(ad)) {
            ads.add(ad);
        }
    }

    /**
     * Drops every cached ad of the page.
     */
    public synchronized void removePage(int pageId) {
        for (Iterator<Ad> it = ads.iterator(); it.hasNext(); ) {
            if (it.next().getPageId() == pageId) {
                it.remove();
            }
        }
    }
}
