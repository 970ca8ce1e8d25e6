package com.zenralix.doubleagent.service.account;

import android.content.Context;
import android.accounts.Account;
import android.content.ISyncStatusObserver;
import android.content.SyncRequest;
import android.os.Bundle;
import java.util.List;

/** SKELETON */
public class SyncManagerService {

    public SyncManagerService(Context context) {
    }

    public boolean getSyncAutomatically(int userId, Account account, String providerName) {
        return false;
    }
    public boolean isSyncPending(int userId, Account account, String authority) {
        return false;
    }
    public String[] getSyncAdapterPackagesForAuthority(int userId, String authority) {
        return null;
    }
    public boolean isSyncActive(int userId, Account account, String authority) {
        return false;
    }
    public void cancelRequest(int userId, SyncRequest syncRequest) {
            }
    public void addStatusChangeListener(int userId, int mask, ISyncStatusObserver callback) {
            }
    public void cancelSync(int userId, Account account, String authority) {
            }
    public int getIsSyncable(int userId, Account account, String providerName) {
        return 0;
    }
    public void removePeriodicSync(int userId, Account account, String authority, Bundle extras) {
            }
    public void requestSync(int userId, Account account, String authority, Bundle extras) {
            }
    public void setSyncAutomatically(int userId, Account account, String providerName, boolean sync) {
            }
    public List getPeriodicSyncs(int userId, Account account, String providerName) {
        return null;
    }
    public void sync(int userId, SyncRequest request) {
            }
    public List getCurrentSyncs(int userId) {
        return null;
    }
    public boolean getMasterSyncAutomatically(int userId) {
        return false;
    }
    public void setMasterSyncAutomatically(int userId, boolean sync) {
            }
    public void removeStatusChangeListener(int userId, ISyncStatusObserver callback) {
            }
    public void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long pollFrequency) {
            }
    public void setIsSyncable(int userId, Account account, String providerName, int syncable) {
            }
}
