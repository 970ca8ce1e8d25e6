package com.zenralix.doubleagent.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine's DownloadService, not the real engine: it keeps the registered download
 * observers and calls them when a download of a virtual app starts, is removed or completes.
 */
public class DownloadService {

    private final List<IDownloadObserver> observers = new CopyOnWriteArrayList<IDownloadObserver>();

    /** Tells the observers the download completed and hands the intent back unchanged. */
    public Intent interceptDownloadComplete(int downloadId, Intent intent, ComponentName callingComponent) {
        for (IDownloadObserver observer : observers) {
            observer.notifyDownloadComplete(downloadId);
        }
        return intent;
    }

    public void unregisterDownloadObserver(IDownloadObserver downloadObserver) {
        observers.remove(downloadObserver);
    }

    /** The stand-in does not wrap the download provider; the provider is returned as it is. */
    public IBinder getWrappedProvider(IBinder provider) {
        return provider;
    }

    public void registerDownloadObserver(IDownloadObserver downloadObserver) {
        if (downloadObserver != null && !observers.contains(downloadObserver)) {
            observers.add(downloadObserver);
        }
    }

    void reportDownloadStarted(int userId, long id, String packageName, String uri) {
        for (IDownloadObserver observer : observers) {
            observer.notifyDownloadStart(userId, id, packageName, uri);
        }
    }

    void reportDownloadRemoved(long... ids) {
        for (IDownloadObserver observer : observers) {
            observer.notifyDownloadRemove(ids);
        }
    }

    public interface IDownloadObserver {
        void notifyDownloadStart(int uid, long id, String packageName, String uri);

        void notifyDownloadRemove(long... ids);

        void notifyDownloadComplete(long id);
    }

    public static abstract class DownloadObserverBase implements IDownloadObserver {
    }
}
