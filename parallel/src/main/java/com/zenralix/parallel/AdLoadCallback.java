package com.zenralix.parallel;

import java.util.List;

/**
 * Told by an ad network how its load for one source ended.
 */
public interface AdLoadCallback {
    void onLoaded(List<? extends Ad> ads);

    void onFailed(AdException error);
}
