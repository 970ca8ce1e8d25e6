/*
 * Relays market package install events through PackageInstallObserverService. One lazily created
 * instance fetches the service once in its private constructor and reuses it. Observers subclass
 * PackageObserver, whose stub, built at construction, receives the service's notifyInstallStarted
 * and notifyInstallResult calls and forwards them to onMarketPackageInstallStarted and
 * onMarketPackageInstallResult. The notify methods here push events into the service, which
 * decides which registered stubs receive them.
 */
package com.zenralix.md.service;

import com.zenralix.doubleagent.service.packageinstaller.PackageInstallObserverService;

public class DAPackageInstallerObserver {

    private static DAPackageInstallerObserver mInstance;

    /**
     * Lazy singleton; the constructor is private, so every caller gets this instance.
     */
    public static DAPackageInstallerObserver getInstance() {
        if (mInstance == null ) {
            mInstance = new DAPackageInstallerObserver();
        }
        return mInstance;
    }

    private PackageInstallObserverService installer;

    private DAPackageInstallerObserver(){
        // The service is looked up once here and kept for every later call.
        this.installer = PackageInstallObserverService.getInstance();
    }

    static class PackageObserverStub extends PackageInstallObserverService.PackageObserverBase {

        /**
         * Final, so a stub always forwards to the observer that created it.
         */
        final PackageObserver observer;

        PackageObserverStub(PackageObserver observer){
            this.observer = observer;
        }

        @Override
        public void notifyInstallStarted(int uid, String packageName) {
            this.observer.onMarketPackageInstallStarted(uid, packageName);
        }

        @Override
        public void notifyInstallResult(int uid, String packageName, int resultCode) {
            this.observer.onMarketPackageInstallResult(uid, packageName, resultCode);
        }
    }


    /**
     * Override the callbacks of interest; the defaults do nothing.
     */
    public static class PackageObserver {

        private PackageObserverStub transport;

        public PackageObserver(){
            this.transport = new PackageObserverStub(this);
        }

        public void onMarketPackageInstallStarted(int uid,String pkgName){}
        
        public void onMarketPackageInstallResult(int uid,String pkgName,int result){}

        /**
         * Returns the stub type itself rather than a service interface, unlike the other observers
         * in this package.
         */
        public PackageObserverStub getTransport(){
            return this.transport;
        }
    }

    /**
     * Registration and unregistration pass the observer's single stub, so the service sees one
     * object per observer.
     */
    public void registerMarketPackageInstallObserver(PackageObserver observer) {
        this.installer.registerMarketPackageInstallObserver(observer.getTransport());
    }

    public void unregisterMarketPackageInstallObserver(PackageObserver observer) {
        this.installer.unregisterMarketPackageInstallObserver(observer.getTransport());
    }

    /**
     * Sends an install-start event into the service instead of calling observers directly.
     */
    public void notifyMarketPackageInstallStarted(int uid,String pkgName) {
        this.installer.notifyMarketPackageInstallStarted(uid,pkgName);
    }

    /**
     * The result code is passed through unchanged; its meaning is defined by the service.
     */
    public void notifyMarketPackageInstallResult(int uid,String pkgName,int result) {
        this.installer.notifyMarketPackageInstallResult(uid,pkgName,result);
    }

}
