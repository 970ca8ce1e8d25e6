package com.zenralix.md.service;

import com.zenralix.doubleagent.service.PackageManagerService;

public class DAPackageObserver {

    /**
     * Adapter handed to the package service. Each callback is forwarded unchanged to the
     * DAPackageObserver that created it.
     */
    static class PackageObserverStub extends PackageManagerService.PackageObserverBase {
        final DAPackageObserver observer;

        PackageObserverStub(DAPackageObserver observer) {
            this.observer = observer;
        }

        @Override
        public void notifyPackageInstalled(int userId, String packageName) {
            this.observer.onPackageInstalled(userId, packageName);
        }

        @Override
        public void notifyPackageUninstalled(int userId, String packageName) {
            this.observer.onPackageUninstalled(userId, packageName);
        }
    }

    private PackageObserverStub transport;

    public DAPackageObserver() {
        // One transport per observer, so register and unregister pass the service the same object.
        this.transport = new PackageObserverStub(this);
    }

    /**
     * Default callbacks do nothing; subclasses override only the events they need.
     */
    public void onPackageInstalled(int userId, String packageName) {}

    public void onPackageUninstalled(int userId, String packageName) {}

    public PackageManagerService.IPackageObserver getTransport() {
        return this.transport;
    }
}
