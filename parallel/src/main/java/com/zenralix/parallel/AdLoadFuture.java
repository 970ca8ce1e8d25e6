package com.zenralix.parallel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The pending result of one ad network load; the provider completes it with ads or fails it.
 */
public class AdLoadFuture<T extends Ad> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile List<T> ads;
    private volatile AdException error;

    public void complete(List<T> ads) {
        this.ads = new ArrayList<T>(ads);
        done.countDown();
    }

    public void fail(AdException error) {
        this.error = error;
        done.countDown();
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    /**
     * Waits at most the given time for the result.
     */
    public List<T> await(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException, AdException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException("ad load timeout");
        }
        return result();
    }

    /**
     * Waits for the result as long as it takes.
     */
    public List<T> getAds() throws InterruptedException, ExecutionException, AdException {
        done.await();
        return result();
    }

    private List<T> result() throws AdException {
        if (error != null) {
            throw error;
        }
        return ads;
    }
}
