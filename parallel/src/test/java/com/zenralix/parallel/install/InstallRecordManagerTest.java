/*
 * Checks InstallRecordManager through the install-records provider. It covers adding, repeating
 * and rewriting records, marking them deleted, which rows queryAllInstallInfo keeps, how empty
 * package names fail, and installing into and uninstalling from the current virtual user. Each
 * test restarts DAApp with fresh singletons and installs GAME on the host with uid 10050 and label
 * Game.
 */
package com.zenralix.parallel.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.zenralix.md.service.DAActivityManager;
import com.zenralix.md.service.DAPackageManager;
import com.zenralix.parallel.AppTestSupport;
import com.zenralix.parallel.DAApp;
import com.zenralix.parallel.model.AppInstallInfo;
import com.zenralix.parallel.model.RecordInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallRecordManagerTest {
    private static final String GAME = "com.example.game";
    private DAApp app;
    private int vuid;
    private InstallRecordManager records;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.restartApp();
        vuid = app.getCurrentVuid();
        records = InstallRecordManager.getInstance();
        AppTestSupport.installHostApp(GAME, 10050, "Game");
    }

    /**
     * Reads package_label from the first row matching package and vuid, straight from the provider
     * rather than through the manager.
     */
    private String label(String packageName) {
        Cursor c = app.getContentResolver().query(AppInstallProvider.Contract.CONTENT_URI, null,
                InstallRecordManager.SELECTION_PACKAGE_VUID, new String[]{packageName, String.valueOf(vuid)}, null);
        c.moveToFirst();
        String label = c.getString(c.getColumnIndex("package_label"));
        c.close();
        return label;
    }

    @Test
    public void installRecordsAddRepeatRewriteAndMarkDeleted() {
        JSONObject extras = new JSONObject();
        extras.put("from", "home");
        // The first add returns true, and a repeat for the same vuid returns false. A plain
        // install is stored as type 3 with the host's label and the given extras.
        assertTrue(records.addInstallRecord(vuid, GAME, extras));
        assertFalse(records.addInstallRecord(vuid, GAME, null));
        assertEquals(3, records.queryInstallInfo(GAME, vuid).getInstallType());
        assertEquals("Game", label(GAME));
        assertEquals("home", records.queryExtras(vuid, GAME).getString("from"));
        assertNull(records.queryInstallInfo(GAME, vuid + 1));

        RecordInfo info = new RecordInfo();
        info.setPlacementId("p1");
        // A GP record is stored as type 2 and keeps its RecordInfo. A later plain add for the same
        // package returns true and rewrites the type to 3.
        assertTrue(records.addGPInstallRecord(vuid, "com.example.gp", "http://icon", "GP", info));
        assertEquals(2, records.queryInstallInfo("com.example.gp", vuid).getInstallType());
        assertEquals("p1", records.queryRecordInfo(vuid, "com.example.gp").getPlacementId());
        assertTrue(records.addInstallRecord(vuid, "com.example.gp", null));
        assertEquals(3, records.queryInstallInfo("com.example.gp", vuid).getInstallType());

        // markDeleted changes one row. hasInstallRecord still sees GAME afterwards, but
        // queryAllInstallInfo leaves it out.
        assertEquals(1, records.markDeleted(GAME, vuid));
        assertTrue(records.hasInstallRecord(GAME));
        assertFalse(records.hasInstallRecord("com.example.none"));
        List<AppInstallInfo> all = records.queryAllInstallInfo();
        assertEquals(1, all.size());
        assertEquals("com.example.gp", all.get(0).getPackageName());
    }

    @Test
    public void queryAllKeepsTypesAndStatusesAsTheSwitchSays() {
        // Type 5 at status 100 is kept only when the host has the app (GAME, not p6).
        String[] names = {"p0", "p1", "p2", "p3", "p4", GAME, "p6", "p7", "p8"};
        // Each row is {install_type, install_status}. Kept: p0 (1,101), p2 (2,105), p4 (4,0), GAME
        // (5,100) and p7 (5,102). Dropped: p1 (1,100), p3 (2,104), p6 (5,100) and p8 (6,101).
        int[][] rows = {{1, 101}, {1, 100}, {2, 105}, {2, 104}, {4, 0}, {5, 100}, {5, 100}, {5, 102}, {6, 101}};
        for (int i = 0; i < rows.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("vuid", vuid);
            cv.put("package_name", names[i]);
            cv.put("install_type", rows[i][0]);
            cv.put("install_status", rows[i][1]);
            cv.put("installed_time", i);
            // Rows go straight in through the provider, so each holds only these columns.
            app.getContentResolver().insert(AppInstallProvider.Contract.CONTENT_URI, cv);
        }
        List<String> kept = new ArrayList<>();
        for (AppInstallInfo info : records.queryAllInstallInfo()) {
            kept.add(info.getPackageName());
        }
        assertEquals(Arrays.asList("p0", "p2", "p4", GAME, "p7"), kept);
    }

    @Test
    public void emptyPackageNameThrows() {
        // An empty name finds no record on query, but add and markDeleted both throw
        // NullPointerException.
        assertNull(records.queryInstallInfo("", vuid));
        try {
            records.addInstallRecord(vuid, "", null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            records.markDeleted("", vuid);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void installIntoVirtualSpaceAndUninstall() throws Exception {
        AppTestSupport.installHostApp("com.example.gamehelper", 10050, "Helper");
        DAPackageManager pm = DAActivityManager.getInstance(app).getPackageManager();
        // Installing GAME returns 0 and adds it to the current user's packages. The type 3 record
        // is written for com.example.gamehelper, which shares uid 10050, while GAME itself gets no
        // record.
        assertEquals(0, records.performInstallPackage(GAME, null, 0, true));
        assertTrue(pm.getUserPackages(vuid).containsKey(GAME));
        assertEquals(3, records.queryInstallInfo("com.example.gamehelper", vuid).getInstallType());
        assertNull(records.queryInstallInfo(GAME, vuid));

        // Installing the app's own package returns -4, and a package the host lacks returns
        // PACKAGE_NOT_FOUND.
        assertEquals(-4, records.performInstallPackage(app.getPackageName(), null, 0));
        assertEquals(DAPackageManager.PACKAGE_NOT_FOUND, records.performInstallPackage("com.example.absent", null, 0));

        // uninstallPackage returns SUCCEED and removes GAME from the user's packages.
        assertEquals(DAPackageManager.SUCCEED, records.uninstallPackage(GAME));
        assertFalse(pm.getUserPackages(vuid).containsKey(GAME));
    }
}
