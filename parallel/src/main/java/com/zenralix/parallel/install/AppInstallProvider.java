/*
 * Serves one SQLite table of install records through a ContentProvider, and every operation goes
 * to that table whatever the URI path is. Each insert that adds a row, and each update or delete
 * that changes at least one, notifies observers of the URI it came in on. query registers that
 * same URI on the cursor it returns, so open cursors reload after such changes.
 */
package com.zenralix.parallel.install;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the install records of the virtual space in one SQLite table. Selections and their
 * arguments are handed to SQLite as they come, so values stay parameters.
 */
public class AppInstallProvider extends ContentProvider {
    private static final String TABLE = "install_records";
    private DatabaseHelper helper;

    public static final class Contract {
        public static final String AUTHORITY = "com.zenralix.parallel.install";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Schema version 1; onUpgrade is empty, so a higher version number would keep the
            // existing table as it is.
            super(context, "app_install.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // deleted defaults to 0, so an insert without it stores a live record; package_name is
            // NOT NULL, so an insert without it fails and insert returns null.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, vuid INTEGER,"
                    + " package_name TEXT NOT NULL, install_type INTEGER, install_status INTEGER,"
                    + " start_time INTEGER, installed_time INTEGER, package_label TEXT, icon_url TEXT,"
                    + " file_path TEXT, extras TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the database file on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the caller's URI, so the notifyChange calls in insert, delete and
        // update make it reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the directory MIME type, even one carrying a row id that insert appended.
        return "vnd.android.cursor.dir/vnd." + Contract.AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a missing package_name; then no
        // notification is sent.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; count is the number of rows removed.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        notifyIfChanged(uri, count);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        notifyIfChanged(uri, count);
        return count;
    }

    private void notifyIfChanged(Uri uri, int count) {
        // Skips the notification when no row matched, so observers don't reload for nothing.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
