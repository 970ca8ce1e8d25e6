package com.zenralix.doubleagent.service;


/** SKELETON */
public class OtherObserverService {

    public void registerBadgerObserver(IBadgeObserver badgeObserver) {
            }
    public void unregisterBadgerObserver(IBadgeObserver badgeObserver) {
            }

    public interface IBadgeObserver {
        void notifyBadgerPackage(String packageName, String cls, int badgeCount);
    }

    public static abstract class BadgeObserverBase implements IBadgeObserver {
    }
}
