/*
 * Wraps a DownloadService so callers can watch downloads by extending a plain observer class
 * instead of implementing the service's observer interface. Each DownloadObserver builds a stub
 * when it is constructed; the stub subclasses the service's observer base, keeps a reference back
 * to its observer, and forwards start, remove and complete notifications to the observer's
 * overridable methods. Registering and unregistering both hand the service that same stub from
 * getTransport. The remaining methods pass their arguments straight to the service and return its
 * result.
 */
package com.zenralix.md.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.zenralix.doubleagent.service.DownloadService;

public class DADownloadManager {

    /**
     * Adapter that the service calls; each notify method only forwards its arguments unchanged to
     * the matching method of the owning observer.
     */
    static class DownloadObserverStub extends DownloadService.DownloadObserverBase {
        final  DownloadObserver observer;
        DownloadObserverStub(DownloadObserver ob){
            this.observer = ob;
        }

        public void notifyDownloadStart(int uid , long id , String  packageName , String uri){
            this.observer.onDownLoadStart(uid , id , packageName , uri);
        }

        @Override
        public void notifyDownloadRemove(long... ids) {
            this.observer.onDownLoadRemove(ids);
        }

        @Override
        public void notifyDownloadComplete(long id) {
            this.observer.onDownloadComplete(id);
        }

    }

    /**
     * Override only the callbacks you need; the ones left alone do nothing.
     */
    public static class DownloadObserver{
        private DownloadObserverStub transport;
        public DownloadObserver(){
            // One stub per observer for its whole life, so registerDownloadObserver and
            // unregisterDownloadObserver pass the service the identical object.
            this.transport = new DownloadObserverStub(this);
        }

        public void onDownLoadStart(int vuid , long id  , String pkgName , String uri){}
        
        public void onDownLoadRemove(long... id){}

        public void onDownloadComplete(long id){}

        public DownloadService.IDownloadObserver getTransport(){
            return this.transport;
        }
    }

    private DownloadService service;

    /**
     * Package-private, so only this package creates managers; every method dereferences the
     * service, so a null service throws NullPointerException on first use.
     */
    DADownloadManager(DownloadService service){
        this.service = service;
    }

    public Intent interceptDownloadComplete(int downloadId, Intent intent, ComponentName callingComponent){
        return  this.service.interceptDownloadComplete(downloadId, intent, callingComponent);
    }

    public void unregisterDownloadObserver(DownloadObserver downloadObserver){
        this.service.unregisterDownloadObserver(downloadObserver.getTransport());
    }

    public IBinder getWrappedProvider(IBinder provider){
        return  this.service.getWrappedProvider(provider);
    }

    public void registerDownloadObserver(DownloadObserver downloadObserver){
        this.service.registerDownloadObserver(downloadObserver.getTransport());
    }
}
