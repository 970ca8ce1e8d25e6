package com.zenralix.doubleagent.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Process;
import com.zenralix.doubleagent.service.ActivityManagerService;
import com.zenralix.doubleagent.service.DACapabilities;
import com.zenralix.doubleagent.service.DAPackage;
import com.zenralix.doubleagent.service.PackageManagerService;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the engine's client-side package manager; not the real engine. It is the view of
 * one app process inside a virtual user: instance queries forward to the engine's
 * PackageManagerService for the calling process's user, the fix methods point infos at the virtual
 * paths, and the static paths form one layout under the host's data folder.
 */
public class PluginPackageManager {

    private static PluginPackageManager instance;

    public static PluginPackageManager getInstance() {
        if (instance == null) {
            instance = new PluginPackageManager();
        }
        return instance;
    }

    private static ActivityManagerService engine() {
        ActivityManagerService ams = ActivityManagerService.getInstance();
        if (ams == null) {
            throw new IllegalStateException("engine not started");
        }
        return ams;
    }

    private static PackageManagerService service() {
        return engine().getPackageService();
    }

    /**
     * The user of the process record with this process's pid, else the lowest user the engine
     * has, else -1 (no user).
     */
    private static int callingUser() {
        ActivityManagerService.ProcessRecord record = engine().findProcessRecordByPid(Process.myPid());
        if (record != null) {
            return record.userId;
        }
        int user = -1;
        int[] users = service().getUsers();
        if (users != null) {
            for (int id : users) {
                if (user < 0 || id < user) {
                    user = id;
                }
            }
        }
        return user;
    }

    public List queryPluginContentProviders(String processName, int uid) {
        return service().queryPluginContentProviders(uid, processName, null, 0);
    }

    public void fixProviderInfo(Collection infos) {
        fixComponentInfo(infos);
    }

    public void fixComponentInfo(ComponentInfo ... infos) {
        int user = callingUser();
        for (ComponentInfo info : infos) {
            if (info != null) {
                DAPackage config = service().getPackage(user, info.packageName);
                if (config != null) {
                    fixComponentInfoLocked(user, config, info);
                }
            }
        }
    }

    public List getPluginInstalledPackages(int flags) {
        return service().getPluginInstalledPackages(flags, null, callingUser());
    }

    public List getPluginInstalledApplications(int flags) {
        return service().getPluginInstalledApplications(callingUser(), null, flags);
    }

    public List queryPluginIntentActivities(Intent intent, String resolvedType, int flags) {
        return service().queryPluginIntentActivities(callingUser(), null, intent, resolvedType, flags);
    }

    public PackageInfo getPluginPackageInfo(String packageName, int flags) {
        return service().getPluginPackageInfo(callingUser(), packageName, null, flags);
    }

    public boolean pluginHasSharedUid(String packageName) {
        return service().pluginHasSharedUid(callingUser(), packageName);
    }

    public void fixResolveInfo(Collection infos) {
        for (Object o : infos) {
            ResolveInfo ri = (ResolveInfo) o;
            fixComponentInfo(ri.activityInfo, ri.serviceInfo, ri.providerInfo);
        }
    }

    public DAPackage getPackageConfiguration(String packageName) {
        return service().getPackage(callingUser(), packageName);
    }

    /** The calling user's phantom packages. */
    public String[] getPhantomPackages() {
        List<String> names = new ArrayList<>();
        for (DAPackage dap : service().getUserPackages(callingUser()).values()) {
            if (dap.phantom) {
                names.add(dap.packageName);
            }
        }
        return names.toArray(new String[0]);
    }

    public void setComponentEnabledSetting(ComponentName cn, int newState, int flags) {
        service().setComponentEnabledSetting(callingUser(), cn, newState, flags);
    }

    public PermissionGroupInfo getPluginPermissionGroupInfo(String groupName) {
        return service().getPluginPermissionGroupInfo(callingUser(), groupName, null);
    }

    public int checkPermission(String permName, String pkgName) {
        return service().checkPermission(callingUser(), permName, pkgName);
    }

    public String getInstallerName(String packageName) {
        return service().getPackageInstallerName(callingUser(), packageName);
    }

    public int uninstallPackage(String packageName) {
        return service().uninstallPackage(callingUser(), packageName);
    }

    /** The names that are not packages installed in the calling user. */
    public String[] filterOutPluginPackages(String[] packageNames) {
        if (packageNames == null) {
            return null;
        }
        int user = callingUser();
        List<String> kept = new ArrayList<>();
        for (String name : packageNames) {
            if (!service().isPluginPackage(user, name)) {
                kept.add(name);
            }
        }
        return kept.toArray(new String[0]);
    }

    public List queryPluginIntentProviders(Intent intent, String resolvedType, int flags) {
        return service().queryPluginIntentProviders(callingUser(), null, intent, resolvedType, flags);
    }

    public void fixPackageInfo(PackageInfo ... infos) {
        int user = callingUser();
        for (PackageInfo info : infos) {
            if (info != null) {
                DAPackage config = service().getPackage(user, info.packageName);
                if (config != null) {
                    fixPackageInfo(user, info, config);
                }
            }
        }
    }

    public List getAllPluginPermissionGroups() {
        return service().getAllPluginPermissionGroups(callingUser(), null);
    }

    public List queryPluginPermissionsByGroup(String groupName) {
        return service().queryPluginPermissionsByGroup(callingUser(), groupName, null);
    }

    public List queryPluginIntentServices(Intent intent, String resolvedType, int flags) {
        return service().queryPluginIntentServices(callingUser(), null, intent, resolvedType, flags);
    }

    public void getPackageSizeInfo(String packageName, IPackageStatsObserver observer) {
        service().getPackageSizeInfo(callingUser(), packageName, observer);
    }

    public ServiceInfo getPluginServiceInfo(ComponentName className, int flags) {
        return service().getPluginServiceInfo(callingUser(), null, className, flags);
    }

    public void deletePackage(String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        service().deletePackage(callingUser(), packageName, observer, observer2);
    }

    public ProviderInfo resolvePluginContentProvider(String name, int flags) {
        return service().resolvePluginContentProvider(callingUser(), name, null, flags);
    }

    public ActivityInfo getPluginActivityInfo(ComponentName className, int flags) {
        return service().getPluginActivityInfo(callingUser(), null, className, flags);
    }

    public int deleteApplicationCacheFiles(String packageName) {
        return service().deleteApplicationCacheFiles(callingUser(), packageName);
    }

    public List getPluginPackagesHoldingPermissions(String[] sperms, int flags) {
        return service().getPluginPackagesHoldingPermissions(callingUser(), null, sperms, flags);
    }

    public String[] getInstalledPackageNames() {
        return service().getInstalledPackageNames(callingUser());
    }

    public IntentFilter checkForProtectedActions(IntentFilter intentFilter) {
        return service().checkForProtectedActions(callingUser(), intentFilter);
    }

    public boolean isPluginPackage(String packageName) {
        return service().isPluginPackage(callingUser(), packageName);
    }

    public ApplicationInfo getPluginApplicationInfo(String packageName, int flags) {
        return service().getPluginApplicationInfo(callingUser(), null, packageName, flags);
    }

    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        return service().getApplicationInfoFromSystem(packageName);
    }

    public void fixApplicationInfo(ApplicationInfo... infos) {
        int user = callingUser();
        for (ApplicationInfo info : infos) {
            if (info != null) {
                DAPackage config = service().getPackage(user, info.packageName);
                if (config != null) {
                    fixApplicationInfo(user, info, config);
                }
            }
        }
    }

    public void fixPackageInfo(Collection infos) {
        fixPackageInfo((PackageInfo[]) infos.toArray(new PackageInfo[0]));
    }

    public void fixApplicationInfo(Collection infos) {
        fixApplicationInfo((ApplicationInfo[]) infos.toArray(new ApplicationInfo[0]));
    }

    public boolean isCustomInstallPluginPackage(String packageName) {
        return service().isCustomInstallPluginPackage(callingUser(), packageName);
    }

    public int clearApplicationUserData(String packageName) {
        return service().clearApplicationUserData(callingUser(), packageName);
    }

    public void fixComponentInfo(Collection infos) {
        fixComponentInfo((ComponentInfo[]) infos.toArray(new ComponentInfo[0]));
    }

    public boolean isPhantomPackage(String packageName) {
        DAPackage dap = service().getPackage(callingUser(), packageName);
        return dap != null && dap.phantom;
    }

    public boolean hasSameShareUid(String packageName1, String packageName2) {
        return service().hasSameShareUid(packageName1, packageName2);
    }

    public int installPhantomPackage(String name, String srcPath, Signature[] sigs, String sharedUserId, String[] requestedPerm) {
        return service().installPhantomPackage(callingUser(), name, srcPath, sigs, sharedUserId, requestedPerm);
    }

    public int installPhantomPackage2(String name, String srcPath, Signature[] sigs, String sharedUserId, String[] requestedPerm, boolean systemLibDir) {
        return service().installPhantomPackage2(callingUser(), name, srcPath, sigs, sharedUserId, requestedPerm, systemLibDir);
    }

    public List queryPluginIntentReceivers(Intent intent, String resolvedType, int flags) {
        return service().queryPluginIntentReceivers(callingUser(), null, intent, resolvedType, flags);
    }

    public ActivityInfo getPluginReceiverInfo(ComponentName className, int flags) {
        return service().getPluginReceiverInfo(callingUser(), null, className, flags);
    }

    public ProviderInfo getPluginProviderInfo(ComponentName className, int flags) {
        return service().getPluginProviderInfo(callingUser(), null, className, flags);
    }

    /** The state kept in the package's componentStatus by setComponentEnabledSetting. */
    public int getComponentEnabledSetting(ComponentName componentName) {
        DAPackage config = getPackageConfiguration(componentName.getPackageName());
        Object state = config == null ? null : config.componentStatus.get(componentName.getClassName());
        return state == null ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT : (Integer) state;
    }

    /** The apps installed in the calling user. */
    public String[] getPluginPackages() {
        return service().getInstalledPackageNames(callingUser());
    }

    public PermissionInfo getPluginPermissionInfo(String permName) {
        return service().getPluginPermissionInfo(callingUser(), permName, null);
    }

    /**
     * Composes every path of the layout: the virtual tree (or its "rubbish" sibling) under the
     * host's data folder, then the given parts.
     */
    private static String path(boolean rubbish, Object... parts) {
        Context context = engine().getContext();
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir == null) {
            dataDir = context.getDataDir().getPath();
        }
        StringBuilder sb = new StringBuilder(dataDir).append(rubbish ? "/rubbish" : "/virtual");
        for (Object part : parts) {
            sb.append('/').append(part);
        }
        return sb.toString();
    }

    /** The root for the external-storage paths: the host's external files folder, else under data. */
    private static String externalRoot() {
        File dir = engine().getContext().getExternalFilesDir(null);
        return dir != null ? dir.getPath() + "/virtual" : path(false, "external");
    }

    public static String getRootDataPath(int userId, String packageName, boolean isRubbish) {
        return path(isRubbish, "data", "user", userId, packageName);
    }

    public static String getLibraryRootPathForAbi(String abi) {
        return path(false, "lib", abi);
    }

    public static String getPluginRootPath(boolean isRubbish, boolean systemLibDir) {
        return path(isRubbish, systemLibDir ? "plugin-system" : "plugin");
    }

    public static String getPluginSourcePath(String packageName) {
        return getPluginSourcePath(packageName, false);
    }

    /** Points the component's application at the virtual paths. */
    public static void fixComponentInfoLocked(int uid, DAPackage packageConfig, ComponentInfo... infos) {
        for (ComponentInfo info : infos) {
            fixComponentInfoLocked(uid, packageConfig, info);
        }
    }

    public static String getLibraryPathForAbi(String packageName, String abi, boolean isRubbish) {
        return path(isRubbish, "lib", abi, packageName);
    }

    public static String getExternalStorageRootDataAppPath(int userId, String packageName) {
        return getExternalStorageRootDataPath(userId) + "/" + packageName;
    }

    public static String getExternalStorageRootDataPath(int userId) {
        return getExternalStorageRootPath(userId) + "/Android/data";
    }

    public static String getPluginPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return getPluginRootPath(isRubbish, systemLibDir) + "/" + packageName;
    }

    public static String getOatDexDir(String packageName) {
        return getPluginPath(packageName, false) + "/oat";
    }

    public static String getPackageInstallerRootPath(boolean rubbish) {
        return path(rubbish, "installer");
    }

    public static void fixComponentInfoLocked(int uid, DAPackage packageConfig, ComponentInfo info) {
        if (info != null && info.applicationInfo != null) {
            fixApplicationInfo(uid, info.applicationInfo, packageConfig);
        }
    }

    public static String getPluginSignaturesPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return getPluginPath(packageName, isRubbish, systemLibDir) + "/signatures";
    }

    public static String getRootExternalDataRubbishPath() {
        return externalRoot() + "/rubbish";
    }

    public static String getPlugin64Path(String packageName, boolean isRubbish, boolean systemLibDir) {
        return getPlugin64RootPath(isRubbish, systemLibDir) + "/" + packageName;
    }

    public static File getConfigPath(String packageName) {
        return new File(getConfigRootPath(), packageName);
    }

    public static String getDeprecatedPluginLibraryPath(String packageName, boolean isRubbish) {
        return getDeprecatedPluginLibraryPath(packageName, isRubbish, false);
    }

    /** What the host device offers: its SDK level and ABIs; no handlers. */
    public static DACapabilities getCapabilities() {
        return new DACapabilities(Build.VERSION.SDK_INT, Build.SUPPORTED_ABIS, new String[0]);
    }

    public static String getPlugin64RootPath(boolean isRubbish, boolean systemLibDir) {
        return path(isRubbish, systemLibDir ? "plugin64-system" : "plugin64");
    }

    public static String getRootDataPath(int userId, String packageName) {
        return getRootDataPath(userId, packageName, false);
    }

    public static String getPluginRootPath(boolean isRubbish) {
        return getPluginRootPath(isRubbish, false);
    }

    public static String getPlugin64SourcePath(String packageName, boolean inRubbishDir) {
        return getPlugin64Path(packageName, inRubbishDir) + "/base.apk";
    }

    public static String getPackageInstallerSessionPath(boolean rubbish, int sessionId) {
        return getPackageInstallerRootPath(rubbish) + "/session_" + sessionId;
    }

    public static String getDeprecatedPluginLibraryPathForAbi(String packageName, String abi, boolean isRubbish, boolean systemLibDir) {
        return getDeprecatedPluginLibraryPath(packageName, isRubbish, systemLibDir) + "/" + abi;
    }

    /** An activity-alias resolves to its target activity: the intent is pointed at the target. */
    public static void handleActivityAliasIfNeeded(Context appContext, Intent intent, ResolveInfo ri) {
        if (ri != null && ri.activityInfo != null && ri.activityInfo.targetActivity != null) {
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.targetActivity);
        }
    }

    /**
     * Data in the user's data folder, native libraries in the library folder, code at the path
     * the package was installed from (else its plugin source path); the uid stays.
     */
    public static void fixApplicationInfo(int uid, ApplicationInfo info, DAPackage packageConfig) {
        String pkg = info.packageName;
        String source = packageConfig != null && packageConfig.sourcePath != null
                ? packageConfig.sourcePath : getPluginSourcePath(pkg);
        info.dataDir = getRootDataPath(uid, pkg);
        info.nativeLibraryDir = getLibraryPath(pkg);
        info.sourceDir = source;
        info.publicSourceDir = source;
    }

    public static String getExternalStorageRootPath(int userId) {
        return externalRoot() + "/storage/" + userId;
    }

    public static String getDeprecatedPluginLibraryPathForAbi(String packageName, String abi, boolean systemLibDir) {
        return getDeprecatedPluginLibraryPathForAbi(packageName, abi, false, systemLibDir);
    }

    public static String getDeprecatedPluginLibraryPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return getPluginPath(packageName, isRubbish, systemLibDir) + "/lib";
    }

    public static String getPluginPath(String packageName, boolean inRubbishDir) {
        return getPluginPath(packageName, inRubbishDir, false);
    }

    public static File getConfigRootPath() {
        return new File(path(false, "config"));
    }

    public static String getInternalStorageRootDataPath(int userId) {
        return path(false, "data", "user", userId);
    }

    public static String getRootDataRubbishPath() {
        return path(true, "data");
    }

    public static String getPluginSourcePath(String packageName, boolean inRubbishDir) {
        return getPluginPath(packageName, inRubbishDir) + "/base.apk";
    }

    public static String getLibraryPath(String packageName) {
        return getLibraryPath(packageName, false);
    }

    public static String getPlugin64SourcePath(String packageName) {
        return getPlugin64SourcePath(packageName, false);
    }

    /** The library folder for the device's primary ABI. */
    public static String getLibraryPath(String packageName, boolean isRubbish) {
        return getLibraryPathForAbi(packageName, Build.SUPPORTED_ABIS[0], isRubbish);
    }

    public static String getSettingsProviderDataPath(int userId) {
        return path(false, "settings", userId);
    }

    /** Fixes the package's application and each of its components. */
    public static void fixPackageInfo(int uid, PackageInfo info, DAPackage packageConfig) {
        if (info.applicationInfo != null) {
            fixApplicationInfo(uid, info.applicationInfo, packageConfig);
        }
        ComponentInfo[][] groups = {info.activities, info.receivers, info.services, info.providers};
        for (ComponentInfo[] group : groups) {
            if (group != null) {
                fixComponentInfoLocked(uid, packageConfig, group);
            }
        }
    }

    public static String getLibraryRootPath() {
        return path(false, "lib");
    }

    public static String getPlugin64Path(String packageName, boolean inRubbishDir) {
        return getPlugin64Path(packageName, inRubbishDir, false);
    }

    public static String getPluginSignaturesPath(String packageName, boolean inRubbishDir) {
        return getPluginSignaturesPath(packageName, inRubbishDir, false);
    }

    public static String getLibraryPathForAbi(String packageName, String abi) {
        return getLibraryPathForAbi(packageName, abi, false);
    }

    public static String getPlugin64RootPath(boolean forRubbish) {
        return getPlugin64RootPath(forRubbish, false);
    }
}
