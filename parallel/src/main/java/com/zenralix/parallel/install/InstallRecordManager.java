/*
 * Keeps per-vuid install records in the rows behind AppInstallProvider.Contract.CONTENT_URI and
 * starts package installs through the MultiDroid client. Rows are keyed by package name plus vuid.
 * The insert-or-update methods first read the current row with queryInstallInfo. They insert when
 * no row exists, update when the stored install_type differs, and only log when it matches. Extra
 * data lives as a JSON string in the extras column, which queryExtras parses and queryRecordInfo
 * reads. performInstallPackage installs for the current vuid and, when asked, calls cleanupRecords
 * to add records for names the client reports as missing. All callers share one lazily built
 * instance holding the application context and its ContentResolver.
 */
package com.zenralix.parallel.install;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zenralix.md.service.DAPackageManager;
import com.zenralix.multidroid.service.MultiDroidManager;
import com.zenralix.multidroid.service.MultiDroidClient;
import com.zenralix.parallel.DAApp;
import com.zenralix.parallel.model.AppInstallInfo;
import com.zenralix.parallel.model.PackageManagerDied;
import com.zenralix.parallel.model.RecordInfo;
import com.zenralix.parallel.PackageHelper;
import com.zenralix.parallel.SelectionBuilder;
import com.zenralix.parallel.utility.DisplayUtils;
import com.zenralix.parallel.utility.Logger;
import com.zenralix.parallel.utility.PackageInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class InstallRecordManager {
    public static final String[] PROJECTION_PACKAGE_NAME = new String[]{"package_name"};
    public static final String[] PROJECTION_EXTRAS = new String[]{"extras"};
    /**
     * Every query or update using this selection passes its arguments in the order package name,
     * then vuid as a decimal string.
     */
    public static final String SELECTION_PACKAGE_VUID = SelectionBuilder.combine("package_name = ? ", "vuid = ? ");
    /**
     * Created only inside the synchronized getInstance, so concurrent first calls still build a
     * single instance.
     */
    private static InstallRecordManager instance = null;
    private Context context = null;
    private ContentResolver resolver = null;

    /**
     * Takes its context from DAApp.getInstance(), so the application object must exist before the
     * first getInstance call.
     */
    private InstallRecordManager() {
        this.context = DAApp.getInstance();
        this.resolver = context.getContentResolver();
    }

    public synchronized static InstallRecordManager getInstance() {
        if (instance == null) {
            instance = new InstallRecordManager();
        }
        return instance;
    }

    /**
     * A null file path makes the record install_type 3. Returns true only when a row was inserted
     * or at least one row updated. It returns false when the stored type is already 3 or the
     * insert gave no Uri.
     */
    public boolean addInstallRecord(int vuid, String packageName, JSONObject extras) {
        return insertOrUpdateInstallRecord(vuid, packageName, null, extras) > 0;
    }

    /**
     * Always records install_type 2. Like addInstallRecord, it is true only when a row was
     * written, and false for a repeat with the same type.
     */
    public boolean addGPInstallRecord(int vuid, String packageName, String iconUrl, String packageLabel, RecordInfo recordInfo) {
        return insertOrUpdateGPInstallRecord(vuid, packageName, iconUrl, packageLabel, recordInfo, 2) > 0;
    }

    /**
     * Only sets the deleted flag and keeps the row. queryAllInstallInfo later skips such rows,
     * while hasInstallRecord and queryInstallInfo still see them. Returns the number of rows the
     * provider reports as updated; an empty or null name throws.
     */
    public int markDeleted(String packageName, int vuid) {
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("packageName can not be null");
        }
        ContentValues cv = new ContentValues(1);
        cv.put("deleted", true);
        return resolver.update(AppInstallProvider.Contract.CONTENT_URI, cv, SELECTION_PACKAGE_VUID, new String[]{packageName, String.valueOf(vuid)});
    }

    /**
     * The selection matches on package name alone, so a row under any vuid, deleted or not, gives
     * true. A failed query is logged and reported as false.
     */
    public boolean hasInstallRecord(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("packageName can not be null");
        }
        Cursor cursor = null;
        boolean hasInstall = false;
        try {
            cursor = resolver.query(AppInstallProvider.Contract.CONTENT_URI, PROJECTION_PACKAGE_NAME, "package_name = ? ", new String[]{packageName}, null);
            hasInstall = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasInstall;
    }

    /**
     * Example: a row exists with type 3 and this is called with filePath "/a.apk", so recordType
     * is 4 and the row is updated to type 4 with that path. A second identical call finds type 4
     * again, only logs a warning and returns 0.
     */
    int insertOrUpdateInstallRecord(int vuid, String packageName, String filePath, JSONObject extras) {
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("packageName can not be null");
        }
        int count = 0;
        AppInstallInfo appInstallInfo = InstallRecordManager.getInstance().queryInstallInfo(packageName, vuid);
        if (appInstallInfo == null) { // 没有安装记录
            ContentValues cv = new ContentValues(7);
            cv.put("vuid", vuid);
            cv.put("package_name", packageName);
            // New rows always start with install_status 100 and the current time as start_time.
            cv.put("install_status", 100);
            cv.put("start_time", System.currentTimeMillis());
            if (filePath == null) { // 此次安装没有文件路径
                cv.put("install_type", 3);
                // Flags 0 request plain package info. When the package can't be found, no
                // package_label column is written at all.
                PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(context, packageName, 0);
                if (packageInfo != null) {
                    CharSequence label = PackageInfoUtils.getLabel(packageInfo);
                    cv.put("package_label", label != null ? label.toString() : "");
                }
            } else {
                cv.put("install_type", 4);
                cv.put("file_path", filePath);
            }
            // When extras is null the column is left out. An insert then stores no extras, and an
            // update keeps whatever extras the row already had.
            if (extras != null) {
                cv.put("extras", extras.toJSONString());
            }
            Uri recordUri = resolver.insert(AppInstallProvider.Contract.CONTENT_URI, cv);
            // A null Uri from the provider means the insert failed, so count stays 0.
            count = recordUri != null ? 1 : 0;
            Logger.debug("fzy", "addInstallRecord() no record,add package:%s installType:%d effectRows:%d", packageName, cv.getAsInteger("install_type"), count);
        } else {
            final int installType = appInstallInfo.getInstallType();
            // Derived exactly as in the insert branch: no file path gives 3, any path gives 4.
            final int recordType = filePath == null ? 3 : 4;
            if (installType != recordType) { // 安装重复记录
                // vuid and package_name are not put because the selection already pins the row.
                // When switching to type 3, an earlier file_path is not cleared.
                ContentValues cv = new ContentValues(5);
                cv.put("install_status", 100);
                cv.put("start_time", System.currentTimeMillis());
                if (recordType == 3) {
                    cv.put("install_type", 3);
                    PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(context, packageName, 0);
                    if (packageInfo != null) {
                        CharSequence label = PackageInfoUtils.getLabel(packageInfo);
                        cv.put("package_label", label != null ? label.toString() : "");
                    }
                } else {
                    cv.put("install_type", 4);
                    cv.put("file_path", filePath);
                }
                if (extras != null) {
                    cv.put("extras", extras.toJSONString());
                }
                count = updateInstallRecord(packageName, vuid, cv);
                Logger.debug("fzy", "addInstallRecord() has record,update package:%s installType:%d effectRows:%d", packageName, cv.getAsInteger("install_type"), count);
            } else {
                Logger.warn("fzy", "addInstallRecord() repeat click package:%s", packageName);
            }
        }
        return count;
    }

    /**
     * Same insert-or-update rule as insertOrUpdateInstallRecord, but the compared type comes from
     * the installType argument rather than from a file path. Example: a row stored as type 3 and
     * called with 2 is updated to type 2.
     */
    int insertOrUpdateGPInstallRecord(int vuid, String packageName, String iconUrl, String packageLabel, RecordInfo recordInfo, int installType) {
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("packageName can not be null");
        }
        int count = 0;
        AppInstallInfo appInstallInfo = InstallRecordManager.getInstance().queryInstallInfo(packageName, vuid);
        if (appInstallInfo == null) { // 没有安装记录
            // icon_url and package_label are put even when null, so a null argument writes null
            // into those columns.
            ContentValues cv = new ContentValues();
            cv.put("vuid", vuid);
            cv.put("package_name", packageName);
            cv.put("icon_url", iconUrl);
            cv.put("package_label", packageLabel);
            cv.put("install_type", installType);
            cv.put("install_status", 100);
            cv.put("start_time", System.currentTimeMillis());
            if (recordInfo != null) {
                // recordInfo is wrapped under the key "recordInfo" so queryRecordInfo can read it
                // back. The whole extras column is replaced, not merged.
                JSONObject extras = new JSONObject();
                extras.put("recordInfo", recordInfo);
                cv.put("extras", extras.toJSONString());
            }
            Uri recordUri = resolver.insert(AppInstallProvider.Contract.CONTENT_URI, cv);
            count = recordUri != null ? 1 : 0;
            Logger.debug("fzy", "addGPInstallRecord() no record,add package:%s installType:%d effectRows:%d", packageName, cv.getAsInteger("install_type"), count);
        } else {
            int installTypeInDB = appInstallInfo.getInstallType();
            if (installTypeInDB != installType) { // 安装重复记录
                ContentValues cv = new ContentValues(6);
                cv.put("icon_url", iconUrl);
                cv.put("package_label", packageLabel);
                cv.put("install_type", installType);
                cv.put("install_status", 100);
                cv.put("start_time", System.currentTimeMillis());
                if (recordInfo != null) {
                    JSONObject extras = new JSONObject();
                    extras.put("recordInfo", recordInfo);
                    cv.put("extras", extras.toJSONString());
                }
                count = updateInstallRecord(packageName, vuid, cv);
                Logger.debug("fzy", "addGPInstallRecord() has record,update package:%s installType:%d effectRows:%d", packageName, cv.getAsInteger("install_type"), count);
            } else {
                Logger.warn("fzy", "addGPInstallRecord() repeat click package:%s", packageName);
            }
        }
        return count;
    }

    /**
     * Returns the provider's affected-row count, which is 0 when no row matches the package and
     * vuid.
     */
    public int updateInstallRecord(String packageName, int vuid, ContentValues cv) {
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("packageName can not be null");
        }
        return resolver.update(AppInstallProvider.Contract.CONTENT_URI, cv, SELECTION_PACKAGE_VUID, new String[]{packageName, String.valueOf(vuid)});
    }

    /**
     * Unlike the write methods, an empty name gives null instead of throwing. A query exception is
     * logged and also gives null, which the insert-or-update methods treat as "no record" and
     * answer with an insert.
     */
    public AppInstallInfo queryInstallInfo(String packageName, int vuid) {
        AppInstallInfo installInfo = null;
        if (!TextUtils.isEmpty(packageName)) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(AppInstallProvider.Contract.CONTENT_URI, null, SELECTION_PACKAGE_VUID, new String[]{packageName, String.valueOf(vuid)}, null);
                // moveToNext moves the cursor from before the first row onto it. Only that first
                // row is read, even if several match.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                    AppInstallInfo.Reader reader = new AppInstallInfo.Reader(cursor);
                    installInfo = reader.newAppInstallInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return installInfo;
    }

    /**
     * Gives null for an empty name, for no matching row, and when reading or parsing the stored
     * string throws. Exceptions are logged, not rethrown.
     */
    public JSONObject queryExtras(int vuid, String packageName) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(packageName)) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(AppInstallProvider.Contract.CONTENT_URI, PROJECTION_EXTRAS, SELECTION_PACKAGE_VUID, new String[]{packageName, Integer.toString(vuid)}, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        String extrasStr = cursor.getString(cursor.getColumnIndex("extras"));
                        jsonObject = JSONObject.parseObject(extrasStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Converts the "recordInfo" entry of the stored extras back into a RecordInfo. It gives null
     * when there are no extras or the conversion throws.
     */
    public RecordInfo queryRecordInfo(int vuid, String packageName) {
        try {
            JSONObject extras = queryExtras(vuid, packageName);
            if (extras != null) {
                return extras.getObject("recordInfo", RecordInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询用户虚拟空间中所有安装或卸载的记录。
     *
     * @return 虚拟空间中所有安装或卸载的记录
     */
    public List<AppInstallInfo> queryAllInstallInfo() {
        // Stays null, not an empty list, when the cursor is null or has no rows, or the query
        // throws SQLException. Other exception types are not caught here. Rows come back ordered
        // by installed_time, oldest first.
        List<AppInstallInfo> installInfos = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(AppInstallProvider.Contract.CONTENT_URI, null, null, null, "installed_time ASC");
            if (cursor != null && cursor.getCount() > 0) {
                installInfos = new ArrayList<>(cursor.getCount());
                AppInstallInfo.Reader reader = new AppInstallInfo.Reader(cursor);
                while (cursor.moveToNext()) {
                    AppInstallInfo installInfo = reader.newAppInstallInfo();
                    // Rows flagged by markDeleted are skipped before any type check.
                    if (installInfo.isDeleted()) {
                        Logger.info("fzy", "queryAllAppInstallInfoList() pkg:%s is deleted", installInfo.getPackageName());
                        continue;
                    }
                    int installType = installInfo.getInstallType();
                    // Types 3 and 4 are always listed. Type 1 is listed for statuses 101, 102,
                    // 104, 105 and 106, type 2 only for 101, 102 and 105, and any other type
                    // never. Example: a type 2 row in status 100 is dropped, while a type 3 row in
                    // status 100 is kept.
                    switch (installType) {
                        case 1:
                            int installStatus = installInfo.getInstallStatus();
                            switch (installStatus) {
                                case 104:
                                case 106:
                                case 101:
                                case 102:
                                case 105:
                                    installInfos.add(installInfo);
                                    break;
                            }
                            break;
                        case 2:
                            installStatus = installInfo.getInstallStatus();
                            switch (installStatus) {
                                case 102:
                                case 101:
                                case 105:
                                    installInfos.add(installInfo);
                                    break;
                            }
                            break;
                        case 3:
                        case 4:
                            installInfos.add(installInfo);
                            break;
                        case 5:
                            installStatus = installInfo.getInstallStatus();
                            // Status 100 only counts for type 5 when DisplayUtils also reports the
                            // package as installed. Statuses 101, 102 and 105 count without that
                            // check.
                            boolean adResult = installStatus == 100 && DisplayUtils.isAppInstalled(context, installInfo.getPackageName());
                            if (adResult || installStatus == 102 || installStatus == 101 || installStatus == 105) {
                                installInfos.add(installInfo);
                            }
                            break;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return installInfos;
    }

    /**
     * Always uninstalls from the app's current vuid; there is no vuid parameter. Returns the
     * client's result code unchanged.
     */
    int uninstallPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            throw new NullPointerException("packageName can not be null");
        }
        DAApp app = DAApp.getInstance();
        return MultiDroidManager.getInstance(app).getClient().uninstallPackage(app.getCurrentVuid(), packageName);
    }

    /**
     * Same as the four-argument form with maybeRepeat false, so no records are added after the
     * install.
     */
    public int performInstallPackage(String packageName, String filePath, int status) {
        return performInstallPackage(packageName, filePath, status, false);
    }

    public int performInstallPackage(String packageName, String filePath, int status, boolean maybeRepeat) {
        DAApp app = DAApp.getInstance();
        // Installing the host package itself is refused with PACKAGE_FORBIDDEN before the client is
        // contacted.
        if (TextUtils.equals(app.getPackageName(), packageName)) {
            Logger.warn("fzy", "performInstallPackageAction()-->Pkg: %s result: %s", packageName, statusToString(DAPackageManager.PACKAGE_FORBIDDEN));
            return DAPackageManager.PACKAGE_FORBIDDEN;
        }
        PackageHelper helper = PackageHelper.getInstance(context);
        if (!helper.isCached(packageName)) {
            // retry the lookup a few times in case the package manager died
            for (int i = 0; i < 3; i++) {
                try {
                    String[] names = helper.queryNames(packageName);
                    if (names != null) {
                        break;
                    }
                } catch (PackageManagerDied packageManagerDied) {
                    packageManagerDied.printStackTrace();
                }
            }
        }
        // Read once and passed on to cleanupRecords, so any records added afterwards use the same
        // vuid the install targeted.
        int vuid = app.getCurrentVuid();
        MultiDroidClient multiDroidClient = MultiDroidManager.getInstance(app).getClient();
        int result = multiDroidClient.installPackage(vuid, packageName, filePath, status);
        // Success is logged at info level, any other code at warn. The code is returned unchanged
        // either way.
        if (result == DAPackageManager.SUCCEED) {
            Logger.info("fzy", "performInstallPackageAction()-->Pkg: %s result: %s", packageName, statusToString(result));
        } else {
            Logger.warn("fzy", "performInstallPackageAction()-->Pkg: %s result: %s", packageName, statusToString(result));
        }
        // Cleanup runs whatever the install result was, including failures.
        if (maybeRepeat) {
            cleanupRecords(app, multiDroidClient, vuid, packageName);
        }
        return result;
    }

    /**
     * Names come from the cache when present, otherwise from a single queryNames call. A
     * PackageManagerDied failure leaves names null, and then no records are added.
     */
    private void cleanupRecords(Context context, MultiDroidClient multiClient, int vuid, final String packageName) {
        String[] names = null;
        PackageHelper helper = PackageHelper.getInstance(context);
        if (helper.isCached(packageName)) {
            names = helper.getCachedNames(packageName);
        } else {
            try {
                names = helper.queryNames(packageName);
            } catch (PackageManagerDied packageManagerDied) {
                packageManagerDied.printStackTrace();
            }
        }
        if (names != null) {
            for (String name : names) {
                // Each name not installed in the vuid gets a type 3 record through
                // addInstallRecord. Names that already have a type 3 record are left unchanged.
                if (!multiClient.isPackageInstalled(vuid, name)) {
                    InstallRecordManager.getInstance().addInstallRecord(vuid, name, null);
                }
            }
        }
    }

    /**
     * Turns a DAPackageManager result code into a label for the log lines; unmatched codes give
     * "UNKNOWN". Several labels are spelled differently from their constant names, for example
     * PACKAGE_PLUGIN_OVERRIDE_SIG_NOT_MATCH logs as "PACKAGE_PLUGIN_OVERRIDE_SIG_NOTEQUALS". Logs
     * must therefore be searched by the label strings.
     */
    private String statusToString(int status) {
        String result = "UNKNOWN";
        switch (status) {
        case DAPackageManager.SUCCEED:
            result = "SUCCEED";
            break;
        case DAPackageManager.UID_NOT_FOUND:
            result = "UID_NOT_FOUND";
            break;
        case DAPackageManager.PACKAGE_ALREADY_INSTALLED:
            result = "PACKAGE_ALREADY_INSTALLED";
            break;
        case DAPackageManager.PACKAGE_NOT_FOUND:
            result = "PACKAGE_NOT_FOUND";
            break;
        case DAPackageManager.PACKAGE_FORBIDDEN:
            result = "PACKAGE_FORBIDDEN";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_INVALID_PATH:
            result = "PACKAGE_PLUGIN_INVALIDE_PATH";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_PERMISSION_DENIED:
            result = "PACKAGE_PLUGIN_PERMISSION_DENIED";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_ALREADY_EXISTED:
            result = "PACKAGE_PLUGIN_ALREAD_EXISTED";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_IO_ERROR:
            result = "PACKAGE_PLUGIN_IO_ERROR";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_INVALID_APK:
            result = "PACKAGE_PLUGIN_INVALIDE_APK";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_SAVE_SIG_ERR:
            result = "PACKAGE_PLUGIN_SAVE_SIG_ERR";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_SIG_INVALID:
            result = "PACKAGE_PLUGIN_SIG_INVALIDE";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_DEXOPT_ERR:
            result = "PACKAGE_PLUGIN_DEXOPT_ERR";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_OS_ALREADY_INSTALL:
            result = "PACKAGE_PLUGIN_OS_ALREADY_INSTALL";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_EXTRACT_NATIVE_ERR:
            result = "PACKAGE_PLUGIN_EXTRACT_NATIVE_ERR";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_OVERRIDE_VERSION_LOWER:
            result = "PACKAGE_PLUGIN_OVERRIDE_VERSION_LOWER";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_OVERRIDE_SIG_NOT_MATCH:
            result = "PACKAGE_PLUGIN_OVERRIDE_SIG_NOTEQUALS";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_USER_ABORT:
            result = "PACKAGE_PLUGIN_USER_ABORD";
            break;
        case DAPackageManager.PACKAGE_PLUGIN_FAILED_INTERNAL_ERROR:
            result = "PACKAGE_PLUGIN_FAILED_INTERNAL_ERROR";
            break;

        }
        return result;
    }

}
