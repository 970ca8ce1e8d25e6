/*
 * Tests the engine's package manager. It checks the virtual user lifecycle and that removing a
 * user clears every per-user store. It also checks install and uninstall results with their
 * observer events, per-app state, data sizing and clearing, and component, intent and permission
 * resolution inside a user. A final test covers the result codes of failure paths. Host apps are
 * built by a helper that writes a real APK file and registers the package in Robolectric's package
 * manager, so the engine can install it by path and report its size. Result codes are the
 * DAPackageManager constants imported statically.
 */
package com.zenralix.md.service;

import static com.zenralix.md.service.DAPackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.*;
import com.zenralix.doubleagent.client.PluginPackageManager;
import com.zenralix.md.EngineTestSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DAPackageManagerTest {
    private Context ctx;
    private DAPackageManager pm;
    /**
     * Observer callbacks append compact strings such as "+1" or "+0com.a", and tests compare the
     * whole ordered list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears engine singletons so users, packages and observers from earlier tests do not leak
        // in.
        EngineTestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        pm = DAActivityManager.getInstance(ctx).getPackageManager();
    }

    /**
     * A host app with one component of each kind whose APK is a real file; its service, receiver
     * and provider take the action pkg + ".DO". Returns the APK's path.
     */
    private String hostApp(String pkg) throws Exception {
        PackageInfo pi = EngineTestSupport.hostPackage(ctx, pkg);
        // Writes 123 zero bytes so the APK path exists on disk; codeSize is later expected to
        // equal 123.
        Files.write(new File(pi.applicationInfo.sourceDir).toPath(), new byte[123]);
        // CAMERA is requested, so checkPermission grants it while an unrequested permission is
        // denied; pkg + ".X" is declared for the manifest permission lookups.
        pi.requestedPermissions = new String[] {Manifest.permission.CAMERA};
        PermissionInfo declared = new PermissionInfo();
        declared.name = pkg + ".X";
        pi.permissions = new PermissionInfo[] {declared};
        ShadowPackageManager spm = shadowOf(ctx.getPackageManager());
        spm.installPackage(pi);
        spm.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
        // One filter is shared by the service, receiver and provider, while the activity gets
        // none, so implicit activity queries in the package find nothing.
        IntentFilter filter = new IntentFilter(pkg + ".DO");
        // addServiceIfNotPresent returns the component's info, whose component name is used to
        // attach the filter.
        spm.addIntentFilterForService(spm.addServiceIfNotPresent(new ComponentName(pkg, pkg + ".Svc")).getComponentName(), filter);
        spm.addIntentFilterForReceiver(spm.addReceiverIfNotPresent(new ComponentName(pkg, pkg + ".Rcv")).getComponentName(), filter);
        spm.addIntentFilterForProvider(spm.addProviderIfNotPresent(new ComponentName(pkg, pkg + ".Prov")).getComponentName(), filter);
        return pi.applicationInfo.sourceDir;
    }

    /**
     * Fills a ComponentInfo with a package and a name formed by appending the suffix, e.g.
     * ("com.a", ".Main") gives "com.a.Main".
     */
    private static <T extends ComponentInfo> T info(T ci, String pkg, String name) {
        ci.packageName = pkg;
        ci.name = pkg + name;
        return ci;
    }

    @Test
    public void usersAreCreatedListedAndRemovedWithTheirApps() throws Exception {
        pm.registerUserObserver(new DAUserObserver() {
            @Override public void onUserAdded(int u) { events.add("+" + u); }
            @Override public void onUserRemoved(int u) { events.add("-" + u); }
        });
        // The first user after a reset is 0 and the next is 1.
        assertEquals(0, pm.createUser());
        int user = pm.createUser();
        assertArrayEquals(new int[] {0, 1}, pm.getUsers());
        assertEquals(user, pm.getDAUser(user).getId());
        assertTrue(pm.getDAUser(user).getCreationTime() > 0);
        assertEquals(SUCCEED, pm.installPackage(user, hostApp("com.a")));
        DAActivityManager am = DAActivityManager.getInstance(ctx);
        Account ann = new Account("ann", "com.x");
        // The following calls put data for the user into every per-user store, so the checks after
        // removal prove each store is cleared.
        am.launchPackageAsUser(user, "com.a");
        am.getAccountManager().addAccountExplicitly(user, ann, "pw", null);
        am.putSettingsProviderValue(user, 1, "k", "v");
        am.getContentService().setSyncAutomatically(user, ann, "auth", true);
        int job = am.scheduleJob(user, "com.a", 7, "com.a.Job", null);
        am.getNotification(user, "com.a", 1, null, new Notification(), null, null);
        assertEquals(SUCCEED, pm.removeUser(user));
        assertArrayEquals(new int[] {0}, pm.getUsers());
        assertNull(pm.getDAUser(user));
        // A second removal of the same id reports UID_NOT_FOUND.
        assertEquals(UID_NOT_FOUND, pm.removeUser(user));
        // The freed id 1 is handed out again; the new user starts empty, so the checks below show
        // the old user's data was wiped, not just hidden.
        assertEquals(user, pm.createUser());
        assertNull(pm.getPackage(user, "com.a"));
        assertFalse(am.isPackageRunning(user, "com.a"));
        assertNull(am.getAccountManager().getPassword(user, ann));
        assertNull(am.getSettingsProviderValue(user, 1, "k"));
        assertFalse(am.getContentService().getSyncAutomatically(user, ann, "auth"));
        assertNull(am.getJobId(job));
        assertNull(am.clearNotification(user, "com.a", 1, null));
        // Two creations, the removal, then the recreation, in call order.
        assertEquals(Arrays.asList("+0", "+1", "-1", "+1"), events);
    }

    @Test
    public void appsAreInstalledListedAndUninstalled() throws Exception {
        int u = pm.createUser();
        // Registered after createUser, so only package events are recorded.
        pm.registerPackageObserver(new DAPackageObserver() {
            @Override public void onPackageInstalled(int user, String p) { events.add("+" + user + p); }
            @Override public void onPackageUninstalled(int user, String p) { events.add("-" + user + p); }
        });
        String a = hostApp("com.a");
        assertEquals(SUCCEED, pm.installPackage(u, a));
        assertEquals(SUCCEED, pm.installPackage(u, hostApp("com.b"), "inst", 0));
        assertEquals(SUCCEED, pm.installPackage(u, hostApp("com.c"), null, "inst", 0, false, false, false));
        // Reinstalling the same path without flags gives PACKAGE_ALREADY_INSTALLED; with
        // FLAG_REPLACE_INSTALL it succeeds and fires a second "+0com.a".
        assertEquals(PACKAGE_ALREADY_INSTALLED, pm.installPackage(u, a, "inst", 0));
        assertEquals(SUCCEED, pm.installPackage(u, a, "inst", FLAG_REPLACE_INSTALL));
        // A path with no file behind it gives PACKAGE_PLUGIN_INVALID_PATH.
        assertEquals(PACKAGE_PLUGIN_INVALID_PATH, pm.installPackage(u, a + ".gone"));
        DAPackage b = pm.getPackage(u, "com.b");
        assertEquals("inst", b.getInstaller());
        assertEquals("com.b.Main", b.getWrapped().packageInfo.activities[0].name);
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b", "com.c")), pm.getUserPackages(u).keySet());
        List<DAPackage> list = new ArrayList<>();
        // Fills the list and returns the count; com.c is third even though com.a was reinstalled
        // after it.
        assertEquals(3, pm.getInstalledPackages(0, null, u, list));
        assertEquals("com.c", list.get(2).getPackageName());
        assertArrayEquals(new String[] {"com.a", "com.b", "com.c"}, pm.getInstalledPackageNames(u));
        assertTrue(pm.isPluginPackage(u, "com.a"));
        // Lists the ids of users that have the package installed.
        assertEquals(Collections.singletonList(u), pm.getPackageUids("com.a"));

        DAActivityManager.getInstance(ctx).launchPackageAsUser(u, "com.a");
        // Uninstalling also stops the running package.
        assertEquals(SUCCEED, pm.uninstallPackage(u, "com.a"));
        assertFalse(DAActivityManager.getInstance(ctx).isPackageRunning(u, "com.a"));
        List<Integer> codes = new ArrayList<>();
        // Both observers receive the result code, giving two SUCCEED entries.
        pm.deletePackage(u, "com.b", new IPackageDeleteObserver.Stub() {
            @Override public void packageDeleted(String p, int code) { codes.add(code); }
        }, new IPackageDeleteObserver2.Stub() {
            @Override public void onUserActionRequired(Intent i) { }
            @Override public void onPackageDeleted(String p, int code, String msg) { codes.add(code); }
        });
        assertEquals(Arrays.asList(SUCCEED, SUCCEED), codes);
        assertArrayEquals(new String[] {"com.c"}, pm.getInstalledPackageNames(u));
        // Three installs, the replacing install, then the two removals.
        assertEquals(Arrays.asList("+0com.a", "+0com.b", "+0com.c", "+0com.a", "-0com.a", "-0com.b"), events);

        // A phantom package is installed with no APK written; it is listed across users and
        // flagged on its package record.
        assertEquals(SUCCEED, pm.installPhantomPackage(u, "com.ph", null, new Signature[0], "inst", new String[0]));
        assertArrayEquals(new String[] {"com.ph"}, pm.getPhantomPackages());
        assertTrue(pm.isPhantomPackage("com.ph"));
        assertTrue(pm.getPackage(u, "com.ph").isPhantom());
    }

    @Test
    public void appStateIsKeptAndDataIsClearedAndSized() throws Exception {
        int u = pm.createUser();
        pm.installPackage(u, hostApp("com.a"));
        // Returns true because the package exists; for a missing package it returns false.
        assertTrue(pm.setPackageStopState(u, "com.a", true));
        assertTrue(pm.isPackageStopped(u, "com.a"));
        ComponentName main = new ComponentName("com.a", "com.a.Main");
        // The state is stored by class name in the package's component map, and resolveIntent then
        // returns null even for an explicit intent.
        pm.setComponentEnabledSetting(u, main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getPackage(u, "com.a").getComponentStatus().get("com.a.Main"));
        assertNull(pm.resolveIntent(u, new Intent().setComponent(main), 0));
        pm.setNotificationState(u, "com.a", 2);
        assertEquals(2, pm.getPackage(u, "com.a").getNotificationState());

        // Sizing splits the app's data directory: the 5-byte file under cache counts as cacheSize
        // and the 10-byte file "f" as dataSize.
        File data = new File(PluginPackageManager.getRootDataPath(u, "com.a"));
        File cached = new File(data, "cache/c");
        File kept = new File(data, "f");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[5]);
        Files.write(kept.toPath(), new byte[10]);
        PackageStats[] seen = new PackageStats[1];
        // The result is checked right after the call, so the observer must be called before
        // getPackageSizeInfo returns.
        pm.getPackageSizeInfo(u, "com.a", new IPackageStatsObserver.Stub() {
            @Override public void onGetStatsCompleted(PackageStats s, boolean ok) { seen[0] = s; }
        });
        assertEquals(123, seen[0].codeSize);
        assertEquals(10, seen[0].dataSize);
        assertEquals(5, seen[0].cacheSize);
        // Deleting cache files removes only the cache subtree; clearing user data then removes
        // "f", leaving dataSize 0.
        assertEquals(SUCCEED, pm.deleteApplicationCacheFiles(u, "com.a"));
        assertFalse(cached.exists());
        assertTrue(kept.exists());
        assertEquals(SUCCEED, pm.clearApplicationUserData(u, "com.a"));
        assertFalse(kept.exists());
        assertEquals(0, pm.getPackageSizeInfo(u, "com.a").dataSize);
    }

    @Test
    public void componentsIntentsAndPermissionsResolveInAUser() throws Exception {
        int u = pm.createUser();
        pm.installPackage(u, hostApp("com.a"));
        // Each kind of component is found by its ComponentName in the user's installed package.
        assertEquals("com.a.Main", pm.getPluginActivityInfo(u, null, new ComponentName("com.a", "com.a.Main"), 0).name);
        assertEquals("com.a.Svc", pm.getPluginServiceInfo(u, null, new ComponentName("com.a", "com.a.Svc"), 0).name);
        assertEquals("com.a.Rcv", pm.getPluginReceiverInfo(u, null, new ComponentName("com.a", "com.a.Rcv"), 0).name);
        assertEquals("com.a.Prov", pm.getPluginProviderInfo(u, null, new ComponentName("com.a", "com.a.Prov"), 0).name);
        Intent explicit = new Intent().setComponent(new ComponentName("com.a", "com.a.Main"));
        assertEquals("com.a.Main", pm.resolveIntent(u, explicit, 0).activityInfo.name);
        // An implicit intent limited to com.a resolves through the shared filter to the service.
        Intent byPackage = new Intent("com.a.DO").setPackage("com.a");
        assertEquals("com.a.Svc", pm.resolveService(u, byPackage, 0).serviceInfo.name);
        assertEquals(1, pm.queryPluginIntentReceivers(u, null, byPackage, null, 0).size());
        assertEquals(1, pm.queryPluginIntentProviders(u, null, byPackage, null, 0).size());
        assertTrue(pm.queryIntentActivities(u, new Intent("x.NOBODY").setPackage("com.a"), 0).isEmpty());

        // The host resolves "com.VIEW" to activities in com.a and com.other; only com.a is
        // installed in the user, so the engine keeps that one and getCapabilities lists only it as
        // a handler.
        Intent view = new Intent("com.VIEW");
        for (String p : new String[] {"com.a", "com.other"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = info(new ActivityInfo(), p, ".Main");
            shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(view, ri);
        }
        List<?> found = pm.queryIntentActivities(u, view, 0);
        assertEquals(1, found.size());
        assertEquals("com.a", ((ResolveInfo) found.get(0)).activityInfo.packageName);
        assertArrayEquals(new String[] {"com.a"}, pm.getCapabilities(u, "com.VIEW", null).getHandlers());

        // CAMERA is in the requested list; READ_SMS is not.
        assertEquals(PackageManager.PERMISSION_GRANTED, pm.checkPermission(u, Manifest.permission.CAMERA, "com.a"));
        assertEquals(PackageManager.PERMISSION_DENIED, pm.checkPermission(u, Manifest.permission.READ_SMS, "com.a"));
        // The permission declared in the app's manifest counts as granted for that app.
        assertEquals(PackageManager.PERMISSION_GRANTED, pm.checkPackagePermissionInManifest(u, "com.a.X", "com.a"));
        assertEquals("com.a.X", pm.getPluginPermissionInfo(u, "com.a.X", null).name);
        // BOOT_COMPLETED is a protected broadcast; an app-defined action is not.
        assertTrue(pm.isProtectedBroadcast(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(pm.isProtectedBroadcast("com.a.PING"));
    }

    @Test
    public void failuresGiveTheirResultCodes() throws Exception {
        int u = pm.createUser();
        String a = hostApp("com.a");
        // User 5 does not exist, so UID_NOT_FOUND comes back even though the path is valid.
        assertEquals(UID_NOT_FOUND, pm.installPackage(5, a, "inst", 0));
        assertEquals(PACKAGE_PLUGIN_INVALID_PATH, pm.installPackage(u, null, "inst", 0));
        File junk = new File(ctx.getCacheDir(), "junk.apk");
        // Three bytes make a file that exists but cannot be parsed, giving
        // PACKAGE_PLUGIN_INVALID_APK rather than the path error.
        Files.write(junk.toPath(), new byte[] {1, 2, 3});
        assertEquals(PACKAGE_PLUGIN_INVALID_APK, pm.installPackage(u, junk.getPath()));
        // The APK was built but never installed in the user, so it is reported as not found.
        assertEquals(PACKAGE_NOT_FOUND, pm.uninstallPackage(u, "com.a"));
        assertEquals(UID_NOT_FOUND, pm.uninstallPackage(5, "com.a"));
        // An unknown user yields an empty map, not null.
        assertTrue(pm.getUserPackages(5).isEmpty());
        assertNull(pm.getPackage(u, "com.a"));
        assertFalse(pm.setPackageStopState(u, "com.a", true));
        assertEquals(PACKAGE_NOT_FOUND, pm.clearApplicationUserData(u, "com.a"));
        assertNull(pm.getPackageSizeInfo(u, "com.a"));
    }
}
