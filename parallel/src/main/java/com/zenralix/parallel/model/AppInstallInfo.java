/*
 * Holds the four fields of an install record that the app reads, and builds them from a cursor
 * row. Reader looks up the column indices once, and each newAppInstallInfo call then copies
 * whichever row the cursor is on, so the caller moves the cursor between calls.
 */
package com.zenralix.parallel.model;

import android.database.Cursor;

/**
 * One install record of the virtual space, as the install provider stores it.
 */
public class AppInstallInfo {
    private String packageName;
    private int installType;
    private int installStatus;
    private boolean deleted;

    public String getPackageName() {
        return packageName;
    }

    public int getInstallType() {
        return installType;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Reads records from a cursor over the install table; each call reads the cursor's current row.
     */
    public static class Reader {
        private final Cursor cursor;
        private final int packageNameIndex;
        private final int installTypeIndex;
        private final int installStatusIndex;
        private final int deletedIndex;

        public Reader(Cursor cursor) {
            this.cursor = cursor;
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
            // the cursor's projection must include all four columns.
            packageNameIndex = cursor.getColumnIndexOrThrow("package_name");
            installTypeIndex = cursor.getColumnIndexOrThrow("install_type");
            installStatusIndex = cursor.getColumnIndexOrThrow("install_status");
            deletedIndex = cursor.getColumnIndexOrThrow("deleted");
        }

        public AppInstallInfo newAppInstallInfo() {
            AppInstallInfo info = new AppInstallInfo();
            info.packageName = cursor.getString(packageNameIndex);
            info.installType = cursor.getInt(installTypeIndex);
            info.installStatus = cursor.getInt(installStatusIndex);
            // deleted is stored as an integer; any non-zero value reads as true.
            info.deleted = cursor.getInt(deletedIndex) != 0;
            return info;
        }
    }
}
