package com.zenralix.doubleagent.service.account;

import android.content.ContentResolver;
import android.content.Context;
import android.accounts.Account;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenralix.doubleagent.service.PackageManagerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the engine's sync service; not the real engine. Sync settings, periodic syncs and
 * pending requests are kept in memory per virtual user. No sync adapter ever runs, so nothing is
 * active; a requested sync stays pending until it is cancelled. Status listeners hear the
 * ContentResolver.SYNC_OBSERVER_TYPE_* changes their mask names.
 */
public class SyncManagerService {

    /** What the service keeps for one user; settings are keyed by [account, authority]. */
    private static class UserSync {
        final Map<List<Object>, Boolean> automatic = new HashMap<>();
        final Map<List<Object>, Integer> syncable = new HashMap<>();
        final List<PeriodicSync> periodic = new ArrayList<>();
        final Set<List<Object>> pending = new HashSet<>();
        final Map<ISyncStatusObserver, Integer> listeners = new LinkedHashMap<>();
        boolean master = true;
    }

    private final Map<Integer, UserSync> users = new HashMap<>();
    private final PackageManagerService packageService;

    /** The host is asked only through ContentResolver's statics, so the context is not kept. */
    public SyncManagerService(Context context, PackageManagerService packageService) {
        this.packageService = packageService;
    }

    /** Drops the sync settings, periodic syncs, pending syncs and listeners of a removed user. */
    public synchronized void removeUser(int userId) {
        users.remove(userId);
    }

    private UserSync of(int userId) {
        UserSync user = users.get(userId);
        if (user == null) {
            user = new UserSync();
            users.put(userId, user);
        }
        return user;
    }

    private static List<Object> key(Account account, String authority) {
        return Arrays.asList(account, authority);
    }

    /** Calls each listener of the user whose mask holds the SYNC_OBSERVER_TYPE_* bit which. */
    private void report(int userId, int which) {
        for (Map.Entry<ISyncStatusObserver, Integer> entry : new ArrayList<>(of(userId).listeners.entrySet())) {
            if ((entry.getValue() & which) != 0) {
                try {
                    entry.getKey().onStatusChanged(which);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    public synchronized boolean getSyncAutomatically(int userId, Account account, String providerName) {
        Boolean sync = of(userId).automatic.get(key(account, providerName));
        return sync != null && sync;
    }

    public synchronized boolean isSyncPending(int userId, Account account, String authority) {
        return of(userId).pending.contains(key(account, authority));
    }

    /** The user's packages that the host lists with a sync adapter for the authority. */
    public String[] getSyncAdapterPackagesForAuthority(int userId, String authority) {
        Set<String> packages = new HashSet<>();
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType type : types == null ? new SyncAdapterType[0] : types) {
            if (type.authority.equals(authority) && packageService.getPackage(userId, type.getPackageName()) != null) {
                packages.add(type.getPackageName());
            }
        }
        return packages.toArray(new String[0]);
    }

    /** Nothing runs in the stand-in. */
    public boolean isSyncActive(int userId, Account account, String authority) {
        return false;
    }

    /** A periodic request removes its periodic sync; any other cancels its pending sync. */
    public synchronized void cancelRequest(int userId, SyncRequest syncRequest) {
        if (syncRequest.isPeriodic()) {
            removePeriodicSync(userId, syncRequest.getAccount(), syncRequest.getProvider(), syncRequest.getBundle());
        } else {
            cancelSync(userId, syncRequest.getAccount(), syncRequest.getProvider());
        }
    }

    /** mask is the ContentResolver.SYNC_OBSERVER_TYPE_* bit set the callback hears. */
    public synchronized void addStatusChangeListener(int userId, int mask, ISyncStatusObserver callback) {
        of(userId).listeners.put(callback, mask);
    }

    public synchronized void cancelSync(int userId, Account account, String authority) {
        if (of(userId).pending.remove(key(account, authority))) {
            report(userId, ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
        }
    }

    /** Above 0 syncable, 0 not, below 0 (the default) unknown. */
    public synchronized int getIsSyncable(int userId, Account account, String providerName) {
        Integer syncable = of(userId).syncable.get(key(account, providerName));
        return syncable == null ? -1 : syncable;
    }

    public synchronized void removePeriodicSync(int userId, Account account, String authority, Bundle extras) {
        if (of(userId).periodic.removeIf(sync -> Objects.equals(sync.account, account) && Objects.equals(sync.authority, authority)
                && PeriodicSync.syncExtrasEquals(sync.extras, extras == null ? new Bundle() : extras))) {
            report(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
        }
    }

    public synchronized void requestSync(int userId, Account account, String authority, Bundle extras) {
        of(userId).pending.add(key(account, authority));
        report(userId, ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    public synchronized void setSyncAutomatically(int userId, Account account, String providerName, boolean sync) {
        of(userId).automatic.put(key(account, providerName), sync);
        report(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    /** The user's periodic syncs of the account and authority. */
    public synchronized List<PeriodicSync> getPeriodicSyncs(int userId, Account account, String providerName) {
        List<PeriodicSync> found = new ArrayList<>();
        for (PeriodicSync sync : of(userId).periodic) {
            if (Objects.equals(sync.account, account) && Objects.equals(sync.authority, providerName)) {
                found.add(sync);
            }
        }
        return found;
    }

    /** A periodic request adds a periodic sync of its run time (seconds); any other makes a sync pending. */
    public synchronized void sync(int userId, SyncRequest request) {
        if (request.isPeriodic()) {
            addPeriodicSync(userId, request.getAccount(), request.getProvider(), request.getBundle(), request.getSyncRunTime());
        } else {
            requestSync(userId, request.getAccount(), request.getProvider(), request.getBundle());
        }
    }

    /** Nothing runs in the stand-in. */
    public List<SyncInfo> getCurrentSyncs(int userId) {
        return new ArrayList<>();
    }

    public synchronized boolean getMasterSyncAutomatically(int userId) {
        return of(userId).master;
    }

    public synchronized void setMasterSyncAutomatically(int userId, boolean sync) {
        of(userId).master = sync;
        report(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    public synchronized void removeStatusChangeListener(int userId, ISyncStatusObserver callback) {
        of(userId).listeners.remove(callback);
    }

    /** A periodic sync with the same account, authority and extras gets the new frequency (seconds). */
    public synchronized void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long pollFrequency) {
        Bundle given = extras == null ? new Bundle() : extras;
        List<PeriodicSync> periodic = of(userId).periodic;
        periodic.removeIf(sync -> Objects.equals(sync.account, account) && Objects.equals(sync.authority, authority)
                && PeriodicSync.syncExtrasEquals(sync.extras, given));
        periodic.add(new PeriodicSync(account, authority, given, pollFrequency));
        report(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    public synchronized void setIsSyncable(int userId, Account account, String providerName, int syncable) {
        of(userId).syncable.put(key(account, providerName), syncable);
        report(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }
}
