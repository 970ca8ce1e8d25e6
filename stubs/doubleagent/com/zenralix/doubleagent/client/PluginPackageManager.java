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
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import com.zenralix.doubleagent.service.DACapabilities;
import com.zenralix.doubleagent.service.DAPackage;
import java.io.File;
import java.util.Collection;
import java.util.List;

/** SKELETON */
public class PluginPackageManager {

    public List queryPluginContentProviders(String processName, int uid) {
        return null;
    }
    public void fixProviderInfo(Collection infos) {
            }
    public void fixComponentInfo(ComponentInfo ... infos) {
            }
    public List getPluginInstalledPackages(int i) {
        return null;
    }
    public List getPluginInstalledApplications(int i) {
        return null;
    }
    public List queryPluginIntentActivities(Intent i, String s, int i1) {
        return null;
    }
    public PackageInfo getPluginPackageInfo(String s, int i) {
        return null;
    }
    public boolean pluginHasSharedUid(String s) {
        return false;
    }
    public void fixResolveInfo(Collection infos) {
            }
    public DAPackage getPackageConfiguration(String packageName) {
        return null;
    }
    public String[] getPhantomPackages() {
        return null;
    }
    public void setComponentEnabledSetting(ComponentName cn, int newState, int flags) {
            }
    public PermissionGroupInfo getPluginPermissionGroupInfo(String groupName) {
        return null;
    }
    public int checkPermission(String permName, String pkgName) {
        return 0;
    }
    public String getInstallerName(String packageName) {
        return null;
    }
    public int uninstallPackage(String packageName) {
        return 0;
    }
    public String[] filterOutPluginPackages(String[] packageNames) {
        return null;
    }
    public List queryPluginIntentProviders(Intent intent, String resolvedType, int flags) {
        return null;
    }
    public void fixPackageInfo(PackageInfo ... infos) {
            }
    public List getAllPluginPermissionGroups() {
        return null;
    }
    public List queryPluginPermissionsByGroup(String groupName) {
        return null;
    }
    public List queryPluginIntentServices(Intent intent, String resolvedType, int flags) {
        return null;
    }
    public void getPackageSizeInfo(String packageName, IPackageStatsObserver observer) {
            }
    public ServiceInfo getPluginServiceInfo(ComponentName className, int flags) {
        return null;
    }
    public void deletePackage(String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
            }
    public ProviderInfo resolvePluginContentProvider(String name, int flags) {
        return null;
    }
    public ActivityInfo getPluginActivityInfo(ComponentName className, int flags) {
        return null;
    }
    public int deleteApplicationCacheFiles(String packageName) {
        return 0;
    }
    public List getPluginPackagesHoldingPermissions(String[] sperms, int flags) {
        return null;
    }
    public String[] getInstalledPackageNames() {
        return null;
    }
    public IntentFilter checkForProtectedActions(IntentFilter intentFilter) {
        return null;
    }
    public boolean isPluginPackage(String packageName) {
        return false;
    }
    public ApplicationInfo getPluginApplicationInfo(String packageName, int flags) {
        return null;
    }
    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        return null;
    }
    public void fixApplicationInfo(ApplicationInfo... infos) {
            }
    public void fixPackageInfo(Collection infos) {
            }
    public void fixApplicationInfo(Collection infos) {
            }
    public boolean isCustomInstallPluginPackage(String packageName) {
        return false;
    }
    public int clearApplicationUserData(String packageName) {
        return 0;
    }
    public void fixComponentInfo(Collection infos) {
            }
    public boolean isPhantomPackage(String packageName) {
        return false;
    }
    public boolean hasSameShareUid(String packageName1, String packageName2) {
        return false;
    }
    public int installPhantomPackage(String name, String srcPath, Signature[] sigs, String sharedUserId, String[] requestedPerm) {
        return 0;
    }
    public int installPhantomPackage2(String name, String srcPath, Signature[] sigs, String sharedUserId, String[] requestedPerm, boolean systemLibDir) {
        return 0;
    }
    public List queryPluginIntentReceivers(Intent intent, String resolvedType, int flags) {
        return null;
    }
    public ActivityInfo getPluginReceiverInfo(ComponentName className, int flags) {
        return null;
    }
    public ProviderInfo getPluginProviderInfo(ComponentName className, int flags) {
        return null;
    }
    public int getComponentEnabledSetting(ComponentName componentName) {
        return 0;
    }
    public String[] getPluginPackages() {
        return null;
    }
    public PermissionInfo getPluginPermissionInfo(String permName) {
        return null;
    }
    public static String getRootDataPath(int userId, String packageName, boolean isRubbish) {
        return null;
    }
    public static String getLibraryRootPathForAbi(String abi) {
        return null;
    }
    public static String getPluginRootPath(boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static String getPluginSourcePath(String packageName) {
        return null;
    }
    public static void fixComponentInfoLocked(int uid, DAPackage packageConfig, ComponentInfo... infos) {
            }
    public static String getLibraryPathForAbi(String packageName, String abi, boolean isRubbish) {
        return null;
    }
    public static String getExternalStorageRootDataAppPath(int userId, String packageName) {
        return null;
    }
    public static String getExternalStorageRootDataPath(int userId) {
        return null;
    }
    public static String getPluginPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static String getOatDexDir(String packageName) {
        return null;
    }
    public static String getPackageInstallerRootPath(boolean rubbish) {
        return null;
    }
    public static void fixComponentInfoLocked(int uid, DAPackage packageConfig, ComponentInfo info) {
            }
    public static String getPluginSignaturesPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static String getRootExternalDataRubbishPath() {
        return null;
    }
    public static String getPlugin64Path(String packageName, boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static File getConfigPath(String packageName) {
        return null;
    }
    public static String getDeprecatedPluginLibraryPath(String packageName, boolean isRubbish) {
        return null;
    }
    public static DACapabilities getCapabilities() {
        return null;
    }
    public static String getPlugin64RootPath(boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static String getRootDataPath(int userId, String packageName) {
        return null;
    }
    public static String getPluginRootPath(boolean isRubbish) {
        return null;
    }
    public static String getPlugin64SourcePath(String packageName, boolean inRubbishDir) {
        return null;
    }
    public static String getPackageInstallerSessionPath(boolean rubbish, int sessionId) {
        return null;
    }
    public static String getDeprecatedPluginLibraryPathForAbi(String packageName, String abi, boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static void handleActivityAliasIfNeeded(Context appContext, Intent intent, ResolveInfo ri) {
            }
    public static void fixApplicationInfo(int uid, ApplicationInfo info, DAPackage packageConfig) {
            }
    public static String getExternalStorageRootPath(int userId) {
        return null;
    }
    public static String getDeprecatedPluginLibraryPathForAbi(String packageName, String abi, boolean systemLibDir) {
        return null;
    }
    public static String getDeprecatedPluginLibraryPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return null;
    }
    public static String getPluginPath(String packageName, boolean inRubbishDir) {
        return null;
    }
    public static File getConfigRootPath() {
        return null;
    }
    public static String getInternalStorageRootDataPath(int userId) {
        return null;
    }
    public static String getRootDataRubbishPath() {
        return null;
    }
    public static String getPluginSourcePath(String packageName, boolean inRubbishDir) {
        return null;
    }
    public static String getLibraryPath(String packageName) {
        return null;
    }
    public static String getPlugin64SourcePath(String packageName) {
        return null;
    }
    public static String getLibraryPath(String packageName, boolean isRubbish) {
        return null;
    }
    public static String getSettingsProviderDataPath(int userId) {
        return null;
    }
    public static void fixPackageInfo(int uid, PackageInfo info, DAPackage packageConfig) {
            }
    public static String getLibraryRootPath() {
        return null;
    }
    public static String getPlugin64Path(String packageName, boolean inRubbishDir) {
        return null;
    }
    public static String getPluginSignaturesPath(String packageName, boolean inRubbishDir) {
        return null;
    }
    public static String getLibraryPathForAbi(String packageName, String abi) {
        return null;
    }
    public static String getPlugin64RootPath(boolean forRubbish) {
        return null;
    }

    public static PluginPackageManager getInstance() {
        return null;
    }
}
