package com.zenralix.parallel;

import android.util.SparseArray;

import java.util.List;

/**
 * What a page asks of a load: how many ads, who hears the result, and the callback for each source.
 */
public class AdLoadRequest {
    /**
     * Hears the result of a load on the main thread.
     */
    public interface AdLoadListener {
        void onSuccess(List<Ad> ads);

        void onError(AdException error);
    }

    private final int expectedCount;
    private final AdLoadListener listener;
    private final SparseArray<AdLoadCallback> callbacks = new SparseArray<AdLoadCallback>();

    public AdLoadRequest(int expectedCount, AdLoadListener listener) {
        this.expectedCount = expectedCount;
        this.listener = listener;
    }

    public int getExpectedCount() {
        return expectedCount;
    }

    public AdLoadListener getListener() {
        return listener;
    }

    public void setCallback(int adSource, AdLoadCallback callback) {
        callbacks.put(adSource, callback);
    }

    /**
     * Returns the callback set for the source, or null.
     */
    public AdLoadCallback getCallback(int adSource) {
        return callbacks.get(adSource);
    }
}
