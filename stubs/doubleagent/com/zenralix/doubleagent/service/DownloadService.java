package com.zenralix.doubleagent.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/** SKELETON */
public class DownloadService {

    public Intent interceptDownloadComplete(int downloadId, Intent intent, ComponentName callingComponent) {
        return null;
    }
    public void unregisterDownloadObserver(IDownloadObserver downloadObserver) {
            }
    public IBinder getWrappedProvider(IBinder provider) {
        return null;
    }
    public void registerDownloadObserver(IDownloadObserver downloadObserver) {
            }

    public interface IDownloadObserver {
        void notifyDownloadStart(int uid, long id, String packageName, String uri);

        void notifyDownloadRemove(long... ids);

        void notifyDownloadComplete(long id);
    }

    public static abstract class DownloadObserverBase implements IDownloadObserver {
    }
}
