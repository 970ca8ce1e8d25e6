/*
 * Exercises the engine's per-user activity manager under Robolectric. Each test clears the engine
 * singletons and creates a fresh virtual user. Where a test needs an app, it installs a host
 * package that both Robolectric's package manager and the engine know, so launches, service starts
 * and broadcasts show up on the shadow application. The tests cover running-package and process
 * tracking with start/stop observers, services and broadcast routing, notification records, jobs,
 * pending-intent records, per-user settings values, global flags, and download and badge
 * observers. Observer callbacks land in one ordered list, so a single assertion checks both which
 * events fired and in what order.
 */
package com.zenralix.md.service;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.zenralix.md.EngineTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.app.ActivityManager.RunningAppProcessInfo;
import static android.app.ActivityManager.RunningServiceInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DAActivityManagerTest {

    private Application app;
    private DAActivityManager am;
    private int user;
    /**
     * Observer callbacks append readable strings here, and tests compare the whole list at once,
     * so any missing, extra or reordered event fails the assertion.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance; otherwise users, packages and observers left by an earlier
        // test would still be present.
        EngineTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        am = DAActivityManager.getInstance(app);
        // The first user created after a reset is 0, as the expected "start 0 com.a" event shows,
        // so user + 1 is an id with nothing installed.
        user = am.getPackageManager().createUser();
    }

    /** A host app with activity .Main (launcher), service .Svc and receiver .Rcv (action "ping"), installed in the user. */
    private void install(String pkg) throws Exception {
        PackageInfo info = EngineTestSupport.hostPackage(app, pkg);
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        // Registering with the shadow package manager lets host-side lookups find the components;
        // the engine install below registers the same APK for the virtual user.
        spm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ComponentName rcv = new ComponentName(pkg, pkg + ".Rcv");
        spm.addActivityIfNotPresent(main);
        spm.addReceiverIfNotPresent(rcv);
        spm.addServiceIfNotPresent(new ComponentName(pkg, pkg + ".Svc"));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter on .Main is what a launch by package name is expected to hit,
        // as the started-activity check in runningAppsAndProcesses relies on it.
        spm.addIntentFilterForActivity(main, launcher);
        spm.addIntentFilterForReceiver(rcv, new IntentFilter("ping"));
        // A result of 0 is required here, so a failed engine install stops the test before any
        // component check.
        assertEquals(0, am.getPackageManager().installPackage(user, info.applicationInfo.sourceDir));
    }

    @Test
    public void runningAppsAndProcesses() throws Exception {
        install("com.a");
        // Records start and stop events with user id and package, e.g. "start 0 com.a".
        DAPackageStatsObserver observer = new DAPackageStatsObserver() {
            public void onPackageStarted(int userId, String packageName) {
                heard.add("start " + userId + " " + packageName);
            }

            public void onPackageStopped(int userId, String packageName) {
                heard.add("stop " + userId + " " + packageName);
            }
        };
        am.registerStatsObserver(observer);
        am.launchPackageAsUser(user, "com.a");
        // "com.none" is not installed, so this launch queues no activity and fires no start event;
        // the null on the second getNextStartedActivity proves only one launch reached the host.
        am.launchPackageAsUser(user, "com.none");
        assertEquals(new ComponentName("com.a", "com.a.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(am.isPackageRunning(user, "com.a"));
        assertFalse(am.isPackageRunning(user + 1, "com.a"));
        assertEquals(Collections.singleton("com.a"), am.getRunningPackages(user));
        assertEquals(Collections.singleton("com.a"), am.getRunningPackagesSnapshot().get(user));

        // The pid is registered with process name "com.a:remote", yet getPidPackages(42) yields
        // "com.a", so the package is taken from the part before the colon.
        am.reportAppProcessStart(user, 42, 10042, "com.a:remote", false);
        // Reporting a process for com.b in user + 1 fires "start 1 com.b" even though com.b is not
        // installed there, so process reports alone mark a package as started.
        am.reportAppProcessStart(user + 1, 43, 10043, "com.b", false);
        assertEquals(user, am.findProcessRecordByPid(42).userId);
        assertEquals(Arrays.asList("com.a"), Arrays.asList(am.getPidPackages(42)));
        // With 0 the user's single process is listed; with 43, the pid of another user's process,
        // the list is empty.
        List<DAProcessInfo> infos = am.getRunningProcessInfo(user, 0);
        assertEquals(1, infos.size());
        assertEquals("com.a:remote", infos.get(0).getProcessName());
        assertTrue(am.getRunningProcessInfo(user, 43).isEmpty());
        assertEquals(43, ((RunningAppProcessInfo) am.getRunningAppProcesss(user + 1).get(0)).pid);
        // Marks .Main as having started in pid 42, which isProcessHasStartedActivity then reports.
        am.reportFirstActivity(user, 42, "com.a", "com.a.Main");
        assertTrue(am.isProcessHasStartedActivity(user, "com.a", "com.a.Main"));

        // Force-stopping returns 1 here and clears the running flag, the pid record and the
        // started-activity mark together, firing "stop 0 com.a".
        assertEquals(1, am.forceStopPackage(user, "com.a"));
        assertFalse(am.isPackageRunning(user, "com.a"));
        assertNull(am.findProcessRecordByPid(42));
        assertFalse(am.isProcessHasStartedActivity(user, "com.a", "com.a.Main"));
        // A crash report drops pid 43's record but, as the expected event list shows, fires no
        // stop event for com.b.
        am.reportAppCrash(user + 1, "com.b", "com.b", 43);
        assertNull(am.getPidPackages(43));

        am.launchPackageAsUser(user, "com.a");
        // Stopping the user stops its running packages and fires "stop 0 com.a" while the observer
        // is still registered.
        am.stopUser(user);
        assertTrue(am.getRunningPackages(user).isEmpty());
        am.unregisterStatsObserver(observer);
        // The observer was removed, so this relaunch adds nothing to heard.
        am.launchPackageAsUser(user, "com.a");
        // Trace: launch com.a, process report for com.b, force stop, launch, stopUser; the crash
        // and the final launch add nothing.
        assertEquals(Arrays.asList("start 0 com.a", "start 1 com.b", "stop 0 com.a", "start 0 com.a", "stop 0 com.a"),
                heard);
    }

    @Test
    public void servicesAndBroadcasts() throws Exception {
        install("com.a");
        ComponentName svc = new ComponentName("com.a", "com.a.Svc");
        // The start is forwarded to the host context, so the shadow records a started service with
        // the same component.
        am.startServiceAsUser(user, new Intent().setComponent(svc));
        assertEquals(svc, shadowOf(app).getNextStartedService().getComponent());
        // Callbacks are left empty because only the engine's bookkeeping of the binding is
        // checked.
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        assertTrue(am.bindServiceAsUser(user, new Intent().setComponent(svc), conn, 0));
        // One record combines the earlier start (started is true) with the bind (clientCount 1).
        List<RunningServiceInfo> services = am.getRunningServices(0, 10);
        assertEquals(1, services.size());
        assertEquals(svc, services.get(0).service);
        assertTrue(services.get(0).started);
        assertEquals(1, services.get(0).clientCount);
        // A stop naming the wrong user returns false and leaves the record; the right user removes
        // it, even while a client is still bound.
        assertFalse(am.stopService(user + 1, null, svc, 0));
        assertTrue(am.stopService(user, null, svc, 0));
        assertTrue(am.getRunningServices(0, 10).isEmpty());

        // The broadcast is forwarded to the host, where the shadow records it.
        assertTrue(am.sendBroadcastAsUser(user, new Intent("ping")));
        assertEquals("ping", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // True only when a package installed in that user has a receiver filter matching the
        // action: "pong" matches nothing and user + 1 has nothing installed.
        assertTrue(am.canReceiveBroadcast(user, new Intent("ping")));
        assertFalse(am.canReceiveBroadcast(user, new Intent("pong")));
        assertFalse(am.canReceiveBroadcast(user + 1, new Intent("ping")));
        // Returns false for com.a, which is installed with a matching receiver, and true for
        // com.b, which is not installed in the user.
        assertFalse(am.filterBroadcast(user, new Intent("ping"), "com.a"));
        assertTrue(am.filterBroadcast(user, new Intent("ping"), "com.b"));
    }

    @Test
    public void notifications() throws Exception {
        // Notifications are recorded per user, package, id and tag without any package installed;
        // tag "t" and a null tag are separate entries.
        am.getNotification(user, "com.a", 1, "t", new Notification(), null, null);
        am.getNotification(user, "com.a", 2, null, new Notification(), null, null);
        assertEquals(1, am.getNotification(user, "com.b", 1, "t", new Notification(), null, null).getId());
        // Clearing needs the same tag: "u" finds nothing, "t" removes and returns the record once,
        // and a repeat returns null.
        assertNull(am.clearNotification(user, "com.a", 1, "u"));
        assertEquals("t", am.clearNotification(user, "com.a", 1, "t").getTag());
        assertNull(am.clearNotification(user, "com.a", 1, "t"));
        // Removes every com.a record, including id 2 with a null tag, while com.b's record
        // survives.
        am.clearNotifications(user, "com.a");
        assertNull(am.clearNotification(user, "com.a", 2, null));
        assertEquals(1, am.clearNotification(user, "com.b", 1, "t").getId());

        install("com.a");
        install("com.b");
        DANotificationManager nm = am.getNotificationManager();
        // With false, every installed package appears, com.b with its unset state 0; with true,
        // com.b is left out and only com.a with state 2 remains.
        nm.setNotificationState(user, "com.a", 2);
        Map states = nm.getNotificationState(user, false);
        assertEquals(2, states.get("com.a"));
        assertEquals(0, states.get("com.b"));
        assertEquals(Collections.singleton("com.a"), nm.getNotificationState(user, true).keySet());
    }

    @Test
    public void jobs() {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("k", "v");
        // Returns an engine-wide id that later lookups and cancels use.
        int real = am.scheduleJob(user, "com.a", 7, "com.a.Job", extras);
        int other = am.scheduleJob(user, "com.a", 8, "com.a.Job", null);
        // Scheduling job id 7 again for the same user and package returns the same id and replaces
        // the class name, as the getClassName check shows.
        assertEquals(real, am.scheduleJob(user, "com.a", 7, "com.a.Job2", extras));
        DAJobInfo job = am.getJobId(real);
        assertEquals("com.a", job.getPackageName());
        assertEquals("com.a.Job2", job.getClassName());
        assertEquals("v", job.getExtras().getString("k"));
        assertEquals(7, job.getJobId());
        assertEquals(2, am.getAllPendingJobs(0, "com.a").size());
        // Cancelling with the wrong user returns 0; the right user returns the job's engine id and
        // the job is gone.
        assertEquals(0, am.cancelJob(user + 1, "com.a", 7));
        assertEquals(real, am.cancelJob(user, "com.a", 7));
        assertNull(am.getJobId(real));
        // This job belongs to user + 1, so cancelJobs for the user leaves it, and it is the one
        // job still pending.
        am.scheduleJob(user + 1, "com.a", 9, "com.a.Job", null);
        am.cancelJobs(user, "com.a");
        assertNull(am.getJobId(other));
        assertEquals(1, am.getAllPendingJobs(0, null).size());
    }

    @Test
    public void pendingIntents() {
        IBinder target = new Binder();
        // Records keyed by the binder: type 1 while cached, 0 and a null creator after clearing.
        am.setPendingIntentCache(target, "com.a", user);
        assertEquals("com.a", am.getPendingIntentCreator(target));
        assertEquals(1, am.getPendingIntentType(target));
        am.clearPendingIntentCache(target);
        assertNull(am.getPendingIntentCreator(target));
        assertEquals(0, am.getPendingIntentType(target));
    }

    @Test
    public void settingsValues() {
        // Values are keyed by user, the numeric table argument and the name; changing either
        // number misses.
        am.putSettingsProviderValue(user, 1, "k", "v");
        assertEquals("v", am.getSettingsProviderValue(user, 1, "k"));
        assertNull(am.getSettingsProviderValue(user, 2, "k"));
        assertNull(am.getSettingsProviderValue(user + 1, 1, "k"));
    }

    @Test
    public void flags() throws Exception {
        am.setLowMemoryMode(true);
        assertTrue(am.isLowMemoryMode());
        // The device id is read from the host's Settings.Secure ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
        assertEquals("d3v1c3", am.getDeviceId());
        install("com.a");
        am.launchPackageAsUser(user, "com.a");
        // reset drops running-package state, as the final assertion shows.
        am.reset();
        assertFalse(am.isPackageRunning(user, "com.a"));
    }

    @Test
    public void downloads() {
        DADownloadManager downloads = am.getDownLoadManager();
        DADownloadManager.DownloadObserver kept = new DADownloadManager.DownloadObserver() {
            public void onDownLoadStart(int vuid, long id, String pkgName, String uri) {
                heard.add("start " + vuid + " " + id + " " + pkgName + " " + uri);
            }

            public void onDownLoadRemove(long... id) {
                heard.add("remove " + Arrays.toString(id));
            }

            public void onDownloadComplete(long id) {
                heard.add("complete " + id);
            }
        };
        // Overrides only onDownloadComplete; it is unregistered before any event, so "dropped"
        // must never appear.
        DADownloadManager.DownloadObserver dropped = new DADownloadManager.DownloadObserver() {
            public void onDownloadComplete(long id) {
                heard.add("dropped");
            }
        };
        downloads.registerDownloadObserver(kept);
        downloads.registerDownloadObserver(dropped);
        downloads.unregisterDownloadObserver(dropped);
        // Arguments arrive at onDownLoadStart as user, id, package, path, so the recorded line is
        // "start 0 5 com.a /d/f".
        am.notifyDownloadStarted(user, 5, "/d/f", "com.a");
        am.notifyDownloadRemoved(new long[] {5, 6});
        Intent done = new Intent("done");
        // The intent is returned unchanged, and registered observers hear "complete 5".
        assertSame(done, downloads.interceptDownloadComplete(5, done, null));
        assertEquals(Arrays.asList("start 0 5 com.a /d/f", "remove [5, 6]", "complete 5"), heard);
    }

    @Test
    public void badges() {
        am.getDAOtherObserverManager().registerBadgerObserver(new DAOtherObserverManager.BadgeObserver() {
            public void reportBadgerPackage(String packageName, String className, int badgeCount) {
                heard.add(packageName + " " + className + " " + badgeCount);
            }
        });
        // The user id is not passed to badge observers, which receive only package, class and
        // count.
        am.reportBadgerPackage(user, "com.a", "com.a.Main", 3);
        assertEquals(Collections.singletonList("com.a com.a.Main 3"), heard);
    }
}
