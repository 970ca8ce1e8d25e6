package com.zenralix.doubleagent.service.packageinstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's market install observer service; not the real engine. It keeps the
 * registered observers and passes each reported install start and result to them.
 */
public class PackageInstallObserverService {

    private static PackageInstallObserverService sInstance;

    private final List<IPackageObserver> observers = new ArrayList<>();

    public static synchronized PackageInstallObserverService getInstance() {
        if (sInstance == null) {
            sInstance = new PackageInstallObserverService();
        }
        return sInstance;
    }

    public synchronized void registerMarketPackageInstallObserver(IPackageObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterMarketPackageInstallObserver(IPackageObserver observer) {
        observers.remove(observer);
    }

    private synchronized List<IPackageObserver> observers() {
        return new ArrayList<>(observers);
    }

    public void notifyMarketPackageInstallStarted(int uid, String pkgName) {
        for (IPackageObserver observer : observers()) {
            observer.notifyInstallStarted(uid, pkgName);
        }
    }

    public void notifyMarketPackageInstallResult(int uid, String pkgName, int result) {
        for (IPackageObserver observer : observers()) {
            observer.notifyInstallResult(uid, pkgName, result);
        }
    }

    /** Hears market installs of a user: start, then the result code. */
    public interface IPackageObserver {
        void notifyInstallStarted(int uid, String packageName);

        void notifyInstallResult(int uid, String packageName, int resultCode);
    }

    /** Base that md's observer adapters extend. */
    public static abstract class PackageObserverBase implements IPackageObserver {
    }
}
