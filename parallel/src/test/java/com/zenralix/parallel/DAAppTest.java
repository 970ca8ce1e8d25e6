/*
 * Checks DAApp's start against md. After a restart the app is its own singleton, and md holds
 * exactly one user, which is the current vuid. A later start picks the lowest remaining user.
 */
package com.zenralix.parallel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zenralix.md.service.DAActivityManager;
import com.zenralix.md.service.DAPackageManager;
import com.zenralix.parallel.install.AppInstallProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAAppTest {

    @Test
    public void startCreatesFirstUserThenKeepsLowestAndProviderAnswers() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DAApp);
        DAApp app = AppTestSupport.restartApp();
        assertSame(app, DAApp.getInstance());
        DAPackageManager pm = DAActivityManager.getInstance(app).getPackageManager();
        int first = app.getCurrentVuid();
        assertArrayEquals(new int[]{first}, pm.getUsers());

        int second = pm.createUser();
        int third = pm.createUser();
        // With the first user removed, starting again must settle on the smaller of the two newer
        // users and keep both of them.
        pm.removeUser(first);
        app.onCreate();
        assertEquals(Math.min(second, third), app.getCurrentVuid());
        assertEquals(2, pm.getUsers().length);

        // On a fresh start, the install-records provider answers with an empty cursor that is not
        // null.
        Cursor cursor = app.getContentResolver().query(AppInstallProvider.Contract.CONTENT_URI, null, null, null, null);
        assertNotNull(cursor);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
