/*
 * Facade over SyncManagerService for sync-related calls. Each method forwards its arguments to the
 * service, user id first, and returns the result unchanged. The constructor is package-private, so
 * instances are created inside this package, as DAActivityManager's constructor does.
 */
package com.zenralix.md.service;

import android.accounts.Account;
import android.content.ISyncStatusObserver;
import android.content.SyncRequest;
import android.os.Bundle;

import com.zenralix.doubleagent.service.account.SyncManagerService;

import java.util.List;

public class DAContentService {

    private SyncManagerService syncService;

    DAContentService(SyncManagerService syncService) {
        this.syncService = syncService;
    }

    /**
     * getSyncAutomatically and setSyncAutomatically work on the same account and provider-name
     * pair. The master-switch pair below works per user only.
     */
    public boolean getSyncAutomatically(int userId, Account account, String providerName) {
        return syncService.getSyncAutomatically(userId, account, providerName);
    }

    public boolean isSyncPending(int userId, Account account, String authority) {
        return syncService.isSyncPending(userId, account, authority);
    }

    public String[] getSyncAdapterPackagesForAuthority(int userId, String authority) {
        return syncService.getSyncAdapterPackagesForAuthority(userId, authority);
    }

    public boolean isSyncActive(int userId, Account account, String authority) {
        return syncService.isSyncActive(userId, account, authority);
    }

    public void cancelRequest(int userId, SyncRequest syncRequest) {
        syncService.cancelRequest(userId, syncRequest);
    }

    /**
     * removeStatusChangeListener takes the same user id and callback but no mask.
     */
    public void addStatusChangeListener(int userId, int mask, ISyncStatusObserver callback) {
        syncService.addStatusChangeListener(userId, mask, callback);
    }

    public void cancelSync(int userId, Account account, String authority) {
        syncService.cancelSync(userId, account, authority);
    }

    /**
     * Syncable state is an int rather than a boolean. It is read and written through getIsSyncable
     * and setIsSyncable with the same account and provider name.
     */
    public int getIsSyncable(int userId, Account account, String providerName) {
        return syncService.getIsSyncable(userId, account, providerName);
    }

    public void removePeriodicSync(int userId, Account account, String authority, Bundle extras) {
        syncService.removePeriodicSync(userId, account, authority, extras);
    }

    public void requestSync(int userId, Account account, String authority, Bundle extras) {
        syncService.requestSync(userId, account, authority, extras);
    }

    public void setSyncAutomatically(int userId, Account account, String providerName, boolean sync) {
        syncService.setSyncAutomatically(userId, account, providerName, sync);
    }

    /**
     * getPeriodicSyncs and getCurrentSyncs return the service's Lists without any conversion.
     */
    public List getPeriodicSyncs(int userId, Account account, String providerName) {
        return syncService.getPeriodicSyncs(userId, account, providerName);
    }

    /**
     * sync and cancelRequest take a whole SyncRequest. requestSync takes account, authority and
     * extras, and cancelSync takes just account and authority.
     */
    public void sync(int userId, SyncRequest request) {
        syncService.sync(userId, request);
    }

    public List getCurrentSyncs(int userId) {
        return syncService.getCurrentSyncs(userId);
    }

    public boolean getMasterSyncAutomatically(int userId) {
        return syncService.getMasterSyncAutomatically(userId);
    }

    public void setMasterSyncAutomatically(int userId, boolean sync) {
        syncService.setMasterSyncAutomatically(userId, sync);
    }

    public void removeStatusChangeListener(int userId, ISyncStatusObserver callback) {
        syncService.removeStatusChangeListener(userId, callback);
    }

    /**
     * Only addPeriodicSync takes pollFrequency, as a long. removePeriodicSync identifies the sync
     * by account, authority and extras alone.
     */
    public void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long pollFrequency) {
        syncService.addPeriodicSync(userId, account, authority, extras, pollFrequency);
    }

    public void setIsSyncable(int userId, Account account, String providerName, int syncable) {
        syncService.setIsSyncable(userId, account, providerName, syncable);
    }
}
