/*
 * Tests LocalPackageService, which answers package queries for the virtual user of the calling
 * process and builds the on-disk paths for plugin packages. The first test installs a host package
 * into a second virtual user and ties the test's own pid to that user. It then checks lookup, the
 * rewriting of ApplicationInfo and ResolveInfo, and uninstall. The second test checks how the path
 * helpers relate to each other and that the capabilities record mirrors the device's Build values.
 */
package com.zenralix.md.client;

import static com.zenralix.md.client.LocalPackageService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.*;
import android.os.Build;
import android.os.Process;

import com.zenralix.md.EngineTestSupport;
import com.zenralix.md.service.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalPackageServiceTest {

    private Application app;
    private DAActivityManager am;

    @Before
    public void setUp() throws Exception {
        EngineTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        am = DAActivityManager.getInstance(app);
    }

    @Test
    public void queriesAndFixesAnswerForTheCallingProcessUser() throws Exception {
        DAPackageManager pm = am.getPackageManager();
        // The first user is created and discarded so that the install goes to a user other than
        // the lowest one. That is why the lookup made before any process record fails.
        pm.createUser();
        int user = pm.createUser();
        PackageInfo pi = EngineTestSupport.hostPackage(app, "com.a");
        String apk = pi.applicationInfo.sourceDir;
        // The APK is registered with Robolectric's package manager as well as created on disk. The
        // engine install then records installer "inst", which getInstaller returns later.
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertEquals(DAPackageManager.SUCCEED, pm.installPackage(user, apk, "inst", 0));

        LocalPackageService lps = LocalPackageService.getInstance();
        assertFalse(lps.isPluginPackage("com.a")); // no process record: the lowest user
        // Reports the test's own pid as a com.a process in the new user with uid 10001. Later
        // calls from this process then resolve to that user.
        am.reportAppProcessStart(user, Process.myPid(), 10001, "com.a", false);
        assertTrue(lps.isPluginPackage("com.a"));
        assertEquals("inst", lps.getPackageConfiguration("com.a").getInstaller());

        // ri's ApplicationInfo is a copy of ai taken before any fix. So fixResolveInfo has to fill
        // it in by itself, and the check on its dataDir proves it does.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = "com.a";
        ai.uid = 10001;
        ApplicationInfo host = new ApplicationInfo();
        host.packageName = "com.host";
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.a";
        ri.activityInfo.applicationInfo = new ApplicationInfo(ai);
        lps.fixApplicationInfo(ai, host);
        lps.fixResolveInfo(Collections.singletonList(ri));
        assertEquals(getRootDataPath(user, "com.a"), ai.dataDir);
        assertEquals(getLibraryPath("com.a"), ai.nativeLibraryDir);
        assertEquals(apk, ai.sourceDir);
        assertEquals(10001, ai.uid);
        assertEquals(ai.dataDir, ri.activityInfo.applicationInfo.dataDir);
        // The host ApplicationInfo passed to fixApplicationInfo is left untouched.
        assertNull(host.dataDir);

        // Uninstalling through the local service removes the package from the user this process is
        // tied to. The manager then no longer lists it for that user.
        assertEquals(DAPackageManager.SUCCEED, lps.uninstallPackage("com.a"));
        assertFalse(pm.isPluginPackage(user, "com.a"));
    }

    @Test
    public void pathsFollowOneLayoutFromTheirArguments() {
        // These checks compare helper results with each other rather than with fixed strings.
        String root = getRootDataPath(3, "com.a");
        assertTrue(root.startsWith(app.getApplicationInfo().dataDir + "/"));
        assertEquals(getInternalStorageRootDataPath(3) + "/com.a", root);
        // The rubbish variant of a root path lies under the rubbish folder and differs from the
        // normal path.
        assertTrue(getRootDataPath(3, "com.a", true).startsWith(getRootDataRubbishPath()));
        assertNotEquals(root, getRootDataPath(3, "com.a", true));
        assertTrue(getPluginSourcePath("com.a").startsWith(getPluginPath("com.a", false)));
        assertNotEquals(getPluginSourcePath("com.a"), getPlugin64SourcePath("com.a"));
        // A library path with no ABI given is the one for the device's first supported ABI.
        String abi = Build.SUPPORTED_ABIS[0];
        assertEquals(getLibraryPathForAbi("com.a", abi), getLibraryPath("com.a"));
        assertTrue(getLibraryPath("com.a").startsWith(getLibraryRootPathForAbi(abi)));
        assertEquals(new File(getConfigRootPath(), "com.a"), getConfigPath("com.a"));

        DACapabilities caps = getCapabilities();
        assertEquals(Build.VERSION.SDK_INT, caps.getSdkVersion());
        assertArrayEquals(Build.SUPPORTED_ABIS, caps.getSupportedAbis());
    }
}
