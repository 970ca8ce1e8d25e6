package com.zenralix.doubleagent.service.packageinstaller;


/** SKELETON */
public class PackageInstallObserverService {

    public void registerMarketPackageInstallObserver(IPackageObserver observer) {
            }
    public void unregisterMarketPackageInstallObserver(IPackageObserver observer) {
            }
    public void notifyMarketPackageInstallStarted(int uid, String pkgName) {
            }
    public void notifyMarketPackageInstallResult(int uid, String pkgName, int result) {
            }

    public static PackageInstallObserverService getInstance() {
        return null;
    }

    public interface IPackageObserver {
        void notifyInstallStarted(int uid, String packageName);

        void notifyInstallResult(int uid, String packageName, int resultCode);
    }

    public static abstract class PackageObserverBase implements IPackageObserver {
    }
}
