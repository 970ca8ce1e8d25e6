/*
 * Tests three engine services: per-user sync settings in the content service, crash-log saving in
 * the log manager, and the market install observer. Sync status listeners are registered by
 * observer type, and each registration only hears changes of that type. Crash logs are written
 * into a per-package directory and handed to a registered callback until it is removed. The heard
 * list records every callback as a string in firing order.
 */
package com.zenralix.md.service;

import static android.content.ContentResolver.SYNC_OBSERVER_TYPE_PENDING;
import static android.content.ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.accounts.Account;
import android.content.Context;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.os.Bundle;

import com.zenralix.md.EngineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DASyncLogInstallTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Account ann = new Account("ann", "com.x");
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        EngineTestSupport.resetSingletons();
    }

    /**
     * Records the name plus the type bit it was called with, so "s1" is the settings listener
     * (SYNC_OBSERVER_TYPE_SETTINGS is 1) and "p2" the pending listener (SYNC_OBSERVER_TYPE_PENDING
     * is 2).
     */
    private ISyncStatusObserver listener(String name) {
        return new ISyncStatusObserver.Stub() {
            @Override
            public void onStatusChanged(int which) {
                heard.add(name + which);
            }
        };
    }

    @Test
    public void syncSettingsPerUser() {
        DAContentService cs = DAActivityManager.getInstance(context).getContentService();
        ISyncStatusObserver pending = listener("p");
        cs.addStatusChangeListener(0, SYNC_OBSERVER_TYPE_PENDING, pending);
        cs.addStatusChangeListener(0, SYNC_OBSERVER_TYPE_SETTINGS, listener("s"));
        // An account and authority never configured report -1.
        assertEquals(-1, cs.getIsSyncable(0, ann, "au"));
        cs.setSyncAutomatically(0, ann, "au", true);
        cs.setIsSyncable(0, ann, "au", 1);
        cs.setMasterSyncAutomatically(0, false);
        assertTrue(cs.getSyncAutomatically(0, ann, "au"));
        // Settings are per user: user 1 keeps the default off for the account and the default on
        // for master sync.
        assertFalse(cs.getSyncAutomatically(1, ann, "au"));
        assertEquals(1, cs.getIsSyncable(0, ann, "au"));
        assertFalse(cs.getMasterSyncAutomatically(0));
        assertTrue(cs.getMasterSyncAutomatically(1));
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        cs.addPeriodicSync(0, ann, "au", extras, 3600);
        // A second add with equal extras replaces the first, leaving one entry with period 60.
        cs.addPeriodicSync(0, ann, "au", extras, 60);
        List<?> periodic = cs.getPeriodicSyncs(0, ann, "au");
        assertEquals(1, periodic.size());
        assertEquals(60, ((PeriodicSync) periodic.get(0)).period);
        // Removal matches on the same extras and leaves no periodic sync.
        cs.removePeriodicSync(0, ann, "au", extras);
        assertTrue(cs.getPeriodicSyncs(0, ann, "au").isEmpty());
        cs.requestSync(0, ann, "au", new Bundle());
        assertTrue(cs.isSyncPending(0, ann, "au"));
        assertFalse(cs.isSyncPending(1, ann, "au"));
        cs.cancelSync(0, ann, "au");
        assertFalse(cs.isSyncPending(0, ann, "au"));
        SyncRequest request = new SyncRequest.Builder().syncOnce().setSyncAdapter(ann, "au").setExtras(new Bundle()).build();
        cs.sync(0, request);
        assertTrue(cs.isSyncPending(0, ann, "au"));
        // The pending listener is removed before the last cancel, so that cancel adds no "p2".
        cs.removeStatusChangeListener(0, pending);
        cs.cancelRequest(0, request);
        assertFalse(cs.isSyncPending(0, ann, "au"));
        // Six settings changes (three setters, two adds, one remove) give six "s1"; requestSync,
        // cancelSync and sync give three "p2".
        assertEquals(Arrays.asList("s1", "s1", "s1", "s1", "s1", "s1", "p2", "p2", "p2"), heard);
    }

    @Test
    public void crashLogsReachTheirCallbackUntilRemoved() throws Exception {
        DALogManager logs = DALogManager.getInstance(context);
        DALogManager.SaveLogCallback callback = new DALogManager.SaveLogCallback() {
            @Override
            public void saveLogCallBack(String filePath, int crashType) {
                heard.add(new File(filePath).getParent() + " " + crashType + " " + read(filePath));
            }
        };
        // Each package gets its own crash-log directory; callback paths are checked against it.
        String dir = DALogManager.getCrashLogDir(context, "com.app").getPath();
        // The callback registered here receives crash type 1 for this save.
        logs.requestSaveLog(7, "com.app", "boom", callback);
        logs.saveLog(0, "com.app", "again", 2, false);
        // A save for another package does not reach the callback, though a save for com.app with
        // type 2 does.
        logs.saveLog(0, "com.other", "elsewhere", 2, false);
        logs.removeCallBack(callback);
        // Saved after the callback was removed, so it is not heard, yet it is written: the
        // directory ends with three files.
        logs.saveLog(0, "com.app", "third", 2, true, false);
        assertEquals(Arrays.asList(dir + " 1 boom", dir + " 2 again"), heard);
        assertEquals(3, new File(dir).list().length);
        // The temporary crash-log file lies inside the app's files directory.
        assertTrue(DALogManager.getCrashLogTempFile(context).getPath().startsWith(context.getFilesDir().getPath()));
    }

    private static String read(String path) {
        try {
            // Returns the exception text instead of throwing, so a read failure shows up in the
            // compared list.
            return new String(Files.readAllBytes(new File(path).toPath()), UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Test
    public void marketInstallObserverHearsStartAndResult() {
        DAPackageInstallerObserver installer = DAPackageInstallerObserver.getInstance();
        DAPackageInstallerObserver.PackageObserver observer = new DAPackageInstallerObserver.PackageObserver() {
            @Override
            public void onMarketPackageInstallStarted(int uid, String pkgName) {
                heard.add("start " + uid + pkgName);
            }

            @Override
            public void onMarketPackageInstallResult(int uid, String pkgName, int result) {
                heard.add("result " + uid + pkgName + result);
            }
        };
        installer.registerMarketPackageInstallObserver(observer);
        installer.notifyMarketPackageInstallStarted(1, "p");
        installer.notifyMarketPackageInstallResult(1, "p", 0);
        // After unregistering, the start notice for "q" must not be heard.
        installer.unregisterMarketPackageInstallObserver(observer);
        installer.notifyMarketPackageInstallStarted(1, "q");
        assertEquals(Arrays.asList("start 1p", "result 1p0"), heard);
    }
}
