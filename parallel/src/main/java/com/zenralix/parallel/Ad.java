package com.zenralix.parallel;

import android.os.Bundle;

/**
 * One ad delivered by an ad network for a page. The loader stamps the page and policy ids on it.
 */
public class Ad {
    /**
     * The kind of ad; its value is what the load report carries.
     */
    public enum AdType {
        NATIVE(1);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * An image of an ad, with the largest size it is loaded at.
     */
    public static class AdImage {
        private final String url;
        private final int maxWidth;
        private final int maxHeight;

        public AdImage(String url, int maxWidth, int maxHeight) {
            this.url = url;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public String getUrl() {
            return url;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }
    }

    private final int adSource;
    private final AdType adType;
    private final String title;
    private final Bundle extras = new Bundle();
    private int pageId;

    public Ad(int adSource, AdType adType, String title, int pageId) {
        this.adSource = adSource;
        this.adType = adType;
        this.title = title;
        this.pageId = pageId;
    }

    public int getAdSource() {
        return adSource;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "Ad{source=" + adSource + ", type=" + adType + ", page=" + pageId + ", title=" + title + "}";
    }
}
