package com.zenralix.md.example;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zenralix.md.EngineTestSupport;
import com.zenralix.md.service.DAActivityManager;
import com.zenralix.md.service.DAPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: md on its engine stand-in, in Robolectric's host. It creates a virtual user,
 * installs a host app into it, lists the user's packages and launches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MdExample {

    @Test
    public void run() throws Exception {
        EngineTestSupport.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getFilesDir(), "notes.apk");
        apk.createNewFile();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(app);

        DAActivityManager md = DAActivityManager.getInstance(context);
        DAPackageManager packages = md.getPackageManager();
        int user = packages.createUser();
        System.out.println("created virtual user " + user);
        // result is a DAPackageManager status code. The other tests compare it with
        // DAPackageManager.SUCCEED.
        int result = packages.installPackage(user, apk.getPath(), context.getPackageName(), 0);
        System.out.println("install " + app.packageName + ": " + result);
        System.out.println("packages of user " + user + ": " + packages.getUserPackages(user).keySet());
        md.launchPackageAsUser(user, app.packageName);
        // Listing the running packages after the launch shows whether the app was started in that
        // user.
        System.out.println("running in user " + user + ": " + md.getRunningPackages(user));
    }
}
