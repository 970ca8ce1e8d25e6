package com.zenralix.doubleagent.service;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.util.SparseArray;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.Map;

/** SKELETON */
public class PackageManagerService {

    public PackageManagerService(Context context) {
    }

    public boolean pluginHasSharedUid(int callingUid, String packageName) {
        return false;
    }
    public DACapabilities getCapabilities(int callingUid, String action, String data) {
        return null;
    }
    public ProviderInfo resolvePluginContentProvider(int callingUid, String className, String packageName, int flags) {
        return null;
    }
    public void broadcastVirtualPackage(int vUid, String packageName, int state) {
            }
    public List getPluginPackagesHoldingPermissions(int callingUid, String packageName, String[] permissions, int flags) {
        return null;
    }
    public String[] getPhantomPackages() {
        return null;
    }
    public int removeUser(int vUid) {
        return 0;
    }
    public DAUser getDAUser(int uid) {
        return null;
    }
    public void addInterestedBroadcasts(String action) {
            }
    public int installPackage(int callingUid, String baseCodePath, String installerPkg, int flags) {
        return 0;
    }
    public List queryPluginIntentServices(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return null;
    }
    public List queryIntentActivities(int callingUid, Intent intent, int flags) {
        return null;
    }
    public ServiceInfo getPluginServiceInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return null;
    }
    public boolean isPhantomPackage(String packageName) {
        return false;
    }
    public int uninstallPackage(int vUid, String packageName) {
        return 0;
    }
    public String[] getInstalledPackageNames(int callingUid) {
        return null;
    }
    public List getPluginInstalledPackages(int flags, String installPkgName, int vUid) {
        return null;
    }
    public List getPackageUids(String packageName) {
        return null;
    }
    public boolean isLockedPackage(String packageName) {
        return false;
    }
    public SparseArray getAllPackages() {
        return null;
    }
    public int installPackage(int vUid, String packagePath) {
        return 0;
    }
    public void unregisterUserObserver(IUserObserver observer) {
            }
    public List queryPluginIntentActivities(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return null;
    }
    public boolean saveTemporarySignatures(String packageName, Signature[] signatureArray) {
        return false;
    }
    public DAPackage getPackage(int callingUid, String packageName) {
        return null;
    }
    public String[] getAllInstalledPackageNames(int callingUid) {
        return null;
    }
    public void ensurePackageOptimized(int callingUid, String packageName) {
            }
    public int checkPackagePermissionInManifest(int callingUid, String permissionName, String packageName) {
        return 0;
    }
    public PermissionGroupInfo getPluginPermissionGroupInfo(int callingUid, String name, String className) {
        return null;
    }
    public boolean setPackageStopState(int uid, String packageName, boolean stop) {
        return false;
    }
    public void setNotificationState(int vpid, String packageName, int notificationState) {
            }
    public int clearApplicationUserData(int callingUid, String packageName) {
        return 0;
    }
    public boolean isPackageStopped(int uid, String packageName) {
        return false;
    }
    public void installWhiteListApp(boolean appendFlag) {
            }
    public boolean isProtectedBroadcast(String action) {
        return false;
    }
    public ResolveInfo resolveService(int callingUid, Intent intent, int flags) {
        return null;
    }
    public int installPackage(int callingUid, String baseCodePath, String splitCodePath, String installerPkg, int flags, boolean persistable, boolean override, boolean deleteSrcFile) {
        return 0;
    }
    public List queryPluginPermissionsByGroup(int callingUid, String name, String className) {
        return null;
    }
    public void registerUserObserver(IUserObserver observer) {
            }
    public String getShareUserId(String packageName) {
        return null;
    }
    public void getPackageSizeInfo(int uid, String packageName, IPackageStatsObserver observer) {
            }
    public ApplicationInfo getPluginApplicationInfo(int callingUid, String callingPackage, String packageName, int flags) {
        return null;
    }
    public List queryPluginIntentProviders(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return null;
    }
    public int[] getUsers() {
        return null;
    }
    public ActivityInfo getPluginActivityInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return null;
    }
    public void setGMSSetupCompleted(int msg) {
            }
    public List getAllPluginPermissionGroups(int callingUid, String name) {
        return null;
    }
    public boolean saveTemporarySignatures(String packageName) {
        return false;
    }
    public void forceSaveUserPackage() {
            }
    public ResolveInfo resolveIntent(int callingUid, Intent intent, int flags) {
        return null;
    }
    public Set getInstallPluginPackages(int callingUid, String packageName) {
        return null;
    }
    public int checkPackagePermission(String permissionName, String packageName) {
        return 0;
    }
    public void broadcastPluginPackage(int vUid, String packageName, int reqUid, boolean defaultVal) {
            }
    public void setComponentEnabledSetting(int callingUid, ComponentName component, int state, int flags) {
            }
    public PackageStats getPackageSizeInfo(int vUid, String packageName) {
        return null;
    }
    public int deleteApplicationCacheFiles(int vUid, String packageName) {
        return 0;
    }
    public boolean hasSameShareUid(String pkg1, String pkg2) {
        return false;
    }
    public String[] getInstalledPackageNames(int callingUid, int flags) {
        return null;
    }
    public int installPhantomPackage(int vUid, String packageName, String pkgJsonPath, Signature[] signatureArray, String installer, String[] perms) {
        return 0;
    }
    public int installPhantomPackage2(int vUid, String packageName, String pkgJsonPath, Signature[] signatureArray, String installer, String[] perms, boolean defaultVal) {
        return 0;
    }
    public List queryIntentServices(int callingUid, Intent intent, int flags) {
        return null;
    }
    public boolean isCustomInstallPluginPackage(int callingUid, String packageName) {
        return false;
    }
    public boolean isPluginPackage(int callingUid, String packageName) {
        return false;
    }
    public void broadcastSystemPackage(String packageName, int event) {
            }
    public IntentFilter checkForProtectedActions(int callingUid, IntentFilter intentFilter) {
        return null;
    }
    public ProviderInfo getPluginProviderInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return null;
    }
    public String getPackageInstallerName(int callingUid, String packageName) {
        return null;
    }
    public void deletePackage(int uid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
            }
    public ActivityInfo getPluginReceiverInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return null;
    }
    public boolean gmsSetupCompleted(int msg) {
        return false;
    }
    public int createUser() {
        return 0;
    }
    public boolean isOnlyNative64Bit(ApplicationInfo applicationInfo) {
        return false;
    }
    public void registerPackageObserver(IPackageObserver observer) {
            }
    public void unregisterPackageObserver(IPackageObserver observer) {
            }
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
            }
    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        return null;
    }
    public List queryPluginIntentReceivers(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return null;
    }
    public PackageInfo getPluginPackageInfo(int callingUid, String filePath, String className, int flags) {
        return null;
    }
    public List queryPluginContentProviders(int callingUid, String className, String packageName, int flags) {
        return null;
    }
    public int checkPermission(int uid, String permissionName, String packageName) {
        return 0;
    }
    public PermissionInfo getPluginPermissionInfo(int callingUid, String name, String className) {
        return null;
    }
    public List getPluginInstalledApplications(int callingUid, String name, int flags) {
        return null;
    }

    public Map<String, DAPackage> getUserPackages(int vUid) {
        return null;
    }

    public int getInstalledPackages(int flags, String className, int callingUid, DAParceledListSlice slice) {
        return 0;
    }

    public interface IUserObserver {
        void notifyUserAdded(int userId);

        void notifyUserRemoved(int userId);
    }

    public static abstract class UserObserverBase implements IUserObserver {
    }

    public interface IPackageObserver {
        void notifyPackageInstalled(int userId, String packageName);

        void notifyPackageUninstalled(int userId, String packageName);
    }

    public static abstract class PackageObserverBase implements IPackageObserver {
    }
}
