package com.zenralix.md.service;

import com.zenralix.doubleagent.service.ActivityManagerService;

public class DAPackageStatsObserver {

    /**
     * Adapter handed to the activity service. Each callback is forwarded unchanged to the
     * DAPackageStatsObserver that created it.
     */
    static class StatsObserverStub extends ActivityManagerService.StatsObserverBase {
        final DAPackageStatsObserver observer;

        StatsObserverStub(DAPackageStatsObserver observer) {
            this.observer = observer;
        }

        @Override
        public void notifyPackageStarted(int userId, String packageName) {
            this.observer.onPackageStarted(userId, packageName);
        }

        @Override
        public void notifyPackageStopped(int userId, String packageName) {
            this.observer.onPackageStopped(userId, packageName);
        }
    }

    private StatsObserverStub transport;

    public DAPackageStatsObserver() {
        // One transport per observer, so register and unregister pass the service the same object.
        this.transport = new StatsObserverStub(this);
    }

    /**
     * Default callbacks do nothing; subclasses override only the events they need.
     */
    public void onPackageStarted(int userId, String packageName) {}

    public void onPackageStopped(int userId, String packageName) {}

    public ActivityManagerService.IStatsObserver getTransport() {
        return this.transport;
    }
}
