package com.zenralix.doubleagent.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine's OtherObserverService, not the real engine: it keeps the registered
 * badge observers and calls them when ActivityManagerService reports an app's badge.
 */
public class OtherObserverService {

    private final List<IBadgeObserver> badgeObservers = new CopyOnWriteArrayList<IBadgeObserver>();

    public void registerBadgerObserver(IBadgeObserver badgeObserver) {
        if (badgeObserver != null && !badgeObservers.contains(badgeObserver)) {
            badgeObservers.add(badgeObserver);
        }
    }

    public void unregisterBadgerObserver(IBadgeObserver badgeObserver) {
        badgeObservers.remove(badgeObserver);
    }

    /** Tells every registered observer that an app reported its badge. */
    void reportBadgerPackage(String packageName, String cls, int badgeCount) {
        for (IBadgeObserver observer : badgeObservers) {
            observer.notifyBadgerPackage(packageName, cls, badgeCount);
        }
    }

    public interface IBadgeObserver {
        void notifyBadgerPackage(String packageName, String cls, int badgeCount);
    }

    public static abstract class BadgeObserverBase implements IBadgeObserver {
    }
}
