/*
 * Gives plugin-side code one object and a set of static calls for looking up, adjusting,
 * installing and removing plugin packages, and for resolving where their files live on disk. A
 * caller first gets the shared object with getInstance, whose first use also fetches the
 * PluginPackageManager that every instance call then goes through. Configuration objects come back
 * from getPackageConfiguration as DAPackage and can be handed to the static uid-based fix calls,
 * which unwrap them before the manager sees them. No state is held here beyond the singleton and
 * its one delegate, so any ordering or caching rules belong to the manager.
 */
package com.zenralix.md.client;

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

import com.zenralix.doubleagent.client.PluginPackageManager;
import com.zenralix.md.service.DAPackage;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Client-side facade over PluginPackageManager. Instance methods forward to the manager captured
 * at construction. Static methods forward to the same-named statics. Arguments and results pass
 * through unchanged, except where a DAPackage or DACapabilities wrapper is added or removed.
 */
public class LocalPackageService {

    /**
     * Created lazily by getInstance and kept for the life of the class; nothing resets it.
     */
    private static LocalPackageService instance;

    /**
     * The first call builds the instance; every later call returns that same object.
     */
    public static LocalPackageService getInstance() {
        // Creation depends only on this null test. There is no reset path, so the same object is
        // returned until the class itself is unloaded.
        if(null == instance) {
            instance = new LocalPackageService();
        }
        return instance;
    }

    /**
     * Captured once in the constructor, so a later change in what PluginPackageManager.getInstance
     * returns is not seen here.
     */
    private PluginPackageManager delegate;

    private LocalPackageService() {
        // Building the singleton is also what first calls PluginPackageManager.getInstance from
        // this class. Any setup that manager needs must therefore be done before the first
        // LocalPackageService.getInstance.
        delegate = PluginPackageManager.getInstance();
    }

    public List queryPluginContentProviders(String processName, int uid) {
        // The List is raw, with no element type. Callers must cast its elements themselves, and
        // the same holds for every other List returned by this class.
        return delegate.queryPluginContentProviders(processName,uid);
    }

    public void fixProviderInfo(Collection infos) {
        // Nothing is returned. Whatever the manager changes reaches the caller only through the
        // objects inside infos or through the manager's own state.
        delegate.fixProviderInfo(infos);
    }

    /**
     * Array/varargs overload; a Collection argument binds to the Collection overload further down
     * instead.
     */
    public void fixComponentInfo(ComponentInfo ... infos) {
        // Calling with no infos passes an empty array. A bare null argument matches both this and
        // the Collection overload, so it does not compile without a cast to one of the two types.
        delegate.fixComponentInfo(infos);
    }

    public List getPluginInstalledPackages(int flags) {
        // The flags bits go to the manager as given. This class neither checks them nor adds
        // defaults.
        return delegate.getPluginInstalledPackages(flags);
    }

    public List getPluginInstalledApplications(int flags) {
        // The flags value is forwarded the same way as in getPluginInstalledPackages, with no
        // validation.
        return delegate.getPluginInstalledApplications(flags);
    }

    public List queryPluginIntentActivities(Intent intent, String resolvedType, int flags) {
        // The four queryPluginIntent* methods (activities, providers, services, receivers) share
        // this argument order of intent, resolvedType and flags, and differ only in which manager
        // method they reach.
        return delegate.queryPluginIntentActivities(intent,resolvedType,flags);
    }

    public PackageInfo getPluginPackageInfo(String packageName, int flags) {
        // Unlike getPackageConfiguration, the PackageInfo result is returned without any wrapper.
        return delegate.getPluginPackageInfo(packageName,flags);
    }

    public boolean pluginHasSharedUid(String packageName) {
        return delegate.pluginHasSharedUid(packageName);
    }

    public void fixResolveInfo(Collection infos) {
        delegate.fixResolveInfo(infos);
    }

    /**
     * The raw configuration is wrapped so callers of this class see only DAPackage. The static fix
     * methods below unwrap it again with getWrapped before calling the manager.
     */
    public DAPackage getPackageConfiguration(String packageName) {
        return DAPackage.create(delegate.getPackageConfiguration(packageName));
    }

    public String[] getPhantomPackages() {
        return delegate.getPhantomPackages();
    }

    public void setComponentEnabledSetting(ComponentName cn, int newState, int flags) {
        // Its counterpart for reading, getComponentEnabledSetting, goes to this same delegate.
        // Neither method interprets newState or flags.
        delegate.setComponentEnabledSetting(cn,newState,flags);
    }

    public PermissionGroupInfo getPluginPermissionGroupInfo(String groupName) {
        return delegate.getPluginPermissionGroupInfo(groupName);
    }

    public int checkPermission(String permName, String pkgName) {
        // The argument order, permission name first and package name second, matches Android's
        // PackageManager.checkPermission. The int result is returned without translation.
        return delegate.checkPermission(permName,pkgName);
    }

    public String getInstallerName(String packageName) {
        return delegate.getInstallerName(packageName);
    }

    public int uninstallPackage(String packageName) {
        // The int status comes straight from the manager. This class gives it no meaning, so
        // callers must read it against the manager's own codes.
        return  delegate.uninstallPackage(packageName);
    }

    public String[] filterOutPluginPackages(String[] packageNames) {
        // An array goes in and an array comes back. Any filtering is done by the manager, not
        // here.
        return delegate.filterOutPluginPackages(packageNames);
    }

    public List queryPluginIntentProviders(Intent intent, String resolvedType, int flags) {
        return delegate.queryPluginIntentProviders(intent,resolvedType,flags);
    }

    /**
     * Varargs form; the Collection form is the separate overload further down.
     */
    public void fixPackageInfo(PackageInfo ... infos) {
        // A bare null argument matches both this and the Collection overload of fixPackageInfo, so
        // it needs a cast. With no arguments, an empty array is sent.
        delegate.fixPackageInfo(infos);
    }

    public List getAllPluginPermissionGroups() {
        return delegate.getAllPluginPermissionGroups();
    }

    public List queryPluginPermissionsByGroup(String groupName) {
        return delegate.queryPluginPermissionsByGroup(groupName);
    }

    public List queryPluginIntentServices(Intent intent, String resolvedType, int flags) {
        return delegate.queryPluginIntentServices(intent,resolvedType,flags);
    }

    public void getPackageSizeInfo(String packageName, IPackageStatsObserver observer) {
        // The method returns nothing, so size data can reach the caller only through observer.
        delegate.getPackageSizeInfo(packageName,observer);
    }

    public ServiceInfo getPluginServiceInfo(ComponentName className, int flags) {
        return delegate.getPluginServiceInfo(className,flags);
    }

    public void deletePackage(String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        // Both observer kinds are forwarded together. This class does not choose between them or
        // check either one for null.
        delegate.deletePackage(packageName,observer,observer2);
    }

    public ProviderInfo resolvePluginContentProvider(String name, int flags) {
        return delegate.resolvePluginContentProvider(name, flags);
    }

    public ActivityInfo getPluginActivityInfo(ComponentName className, int flags) {
        return delegate.getPluginActivityInfo(className,flags);
    }

    public int deleteApplicationCacheFiles(String packageName) {
        // As with uninstallPackage, the int result is passed back uninterpreted.
        return delegate.deleteApplicationCacheFiles(packageName);
    }

    public List getPluginPackagesHoldingPermissions(String[] sperms, int flags) {
        // The sperms array and flags are forwarded together, unchanged.
        return delegate.getPluginPackagesHoldingPermissions(sperms,flags);
    }

    public String[] getInstalledPackageNames() {
        return delegate.getInstalledPackageNames();
    }

    public IntentFilter checkForProtectedActions(IntentFilter intentFilter) {
        // The IntentFilter returned is whatever the manager gives back. Callers should use the
        // return value rather than assume the argument was changed in place.
        return delegate.checkForProtectedActions(intentFilter);
    }

    public boolean isPluginPackage(String packageName) {
        return delegate.isPluginPackage(packageName);
    }

    public ApplicationInfo getPluginApplicationInfo(String packageName, int flags) {
        return delegate.getPluginApplicationInfo(packageName,flags);
    }

    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        // Unlike getPluginApplicationInfo, this takes no flags. The two methods differ only in the
        // manager method they call.
        return delegate.getApplicationInfoFromSystem(packageName);
    }

    /**
     * Varargs form; a Collection goes to the separate overload further down.
     */
    public void fixApplicationInfo(ApplicationInfo... infos) {
        // As with the other varargs fix methods, a bare null is ambiguous against the Collection
        // overload, and no arguments sends an empty array.
        delegate.fixApplicationInfo(infos);
    }

    /**
     * Collection counterpart of the varargs fixPackageInfo above; both forward to the manager's
     * matching overload.
     */
    public void fixPackageInfo(Collection infos) {
        delegate.fixPackageInfo(infos);
    }

    public void fixApplicationInfo(Collection infos) {
        delegate.fixApplicationInfo(infos);
    }

    public boolean isCustomInstallPluginPackage(String packageName) {
        return delegate.isCustomInstallPluginPackage(packageName);
    }

    public int clearApplicationUserData(String packageName) {
        // The int result is returned without interpretation, like the other int-returning package
        // operations here.
        return delegate.clearApplicationUserData(packageName);
    }

    public void fixComponentInfo(Collection infos) {
        delegate.fixComponentInfo(infos);
    }

    public boolean isPhantomPackage(String packageName) {
        return delegate.isPhantomPackage(packageName);
    }

    public boolean hasSameShareUid(String packageName1, String packageName2) {
        // Both names go to the manager in the order given. Whether swapping them matters is
        // decided there.
        return delegate.hasSameShareUid(packageName1,packageName2);
    }

    /**
     * Same as installPhantomPackage2 without the systemLibDir argument; the manager's own method
     * decides what that means here.
     */
    public int installPhantomPackage(String name, String srcPath, Signature[] sigs, String sharedUserId, String[] requestedPerm) {
        return delegate.installPhantomPackage(name,srcPath,sigs,sharedUserId,requestedPerm);
    }

    public int installPhantomPackage2(String name, String srcPath, Signature[] sigs, String sharedUserId, String[] requestedPerm, boolean systemLibDir) {
        // systemLibDir is the only difference from installPhantomPackage. The int result is
        // forwarded as is.
        return delegate.installPhantomPackage2(name,srcPath,sigs,sharedUserId,requestedPerm,systemLibDir);
    }

    public List queryPluginIntentReceivers(Intent intent, String resolvedType, int flags) {
        return delegate.queryPluginIntentReceivers(intent,resolvedType,flags);
    }

    public ActivityInfo getPluginReceiverInfo(ComponentName className, int flags) {
        return delegate.getPluginReceiverInfo(className,flags);
    }

    public ProviderInfo getPluginProviderInfo(ComponentName className, int flags) {
        return delegate.getPluginProviderInfo(className,flags);
    }

    public int getComponentEnabledSetting(ComponentName componentName){
        // The state returned is the manager's int value, not mapped to any constant by this class.
        return delegate.getComponentEnabledSetting(componentName);
    }

    public String[] getPluginPackages() {
        return delegate.getPluginPackages();
    }

    public PermissionInfo getPluginPermissionInfo(String permName) {
        return delegate.getPluginPermissionInfo(permName);
    }

    /**
     * Static helpers from here on never call getInstance, so they work without creating the
     * singleton.
     */
    public static String getRootDataPath(int userId, String packageName, boolean isRubbish) {
        // The boolean flag goes by different names across these statics (isRubbish, inRubbishDir,
        // forRubbish, rubbish). Each is passed in the same position the manager's matching
        // overload expects.
        return PluginPackageManager.getRootDataPath(userId,packageName,isRubbish);
    }

    public static String getLibraryRootPathForAbi(String abi) {
        // The abi string is forwarded unchecked. An empty or unknown ABI gets whatever handling
        // the manager has.
        return PluginPackageManager.getLibraryRootPathForAbi(abi);
    }

    /**
     * Overloads with and without systemLibDir forward to the manager overload with the same
     * parameters; no default for systemLibDir is chosen in this class.
     */
    public static String getPluginRootPath(boolean isRubbish, boolean systemLibDir) {
        return PluginPackageManager.getPluginRootPath(isRubbish, systemLibDir);
    }

    public static String getPluginSourcePath(String packageName) {
        // Pairs with the two-argument getPluginSourcePath further down. This one-argument form
        // leaves the rubbish choice to the manager.
        return PluginPackageManager.getPluginSourcePath(packageName);
    }

    /**
     * packageConfig must not be null: getWrapped is called on it before the manager is reached, so
     * null throws NullPointerException here.
     */
    public static void fixComponentInfoLocked(int uid, DAPackage packageConfig, ComponentInfo... infos) {
        // A call with exactly one ComponentInfo binds to the single-info overload below, because
        // Java tries non-varargs overloads first. Zero infos lands here with an empty array.
        PluginPackageManager.fixComponentInfoLocked(uid,packageConfig.getWrapped(),infos);
    }

    public static String getLibraryPathForAbi(String packageName, String abi, boolean isRubbish) {
        return PluginPackageManager.getLibraryPathForAbi(packageName,abi,isRubbish);
    }

    public static String getExternalStorageRootDataAppPath(int userId, String packageName) {
        return PluginPackageManager.getExternalStorageRootDataAppPath(userId,packageName);
    }

    public static String getExternalStorageRootDataPath(int userId) {
        return PluginPackageManager.getExternalStorageRootDataPath(userId);
    }

    public static String getPluginPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        // This three-argument form and the two-argument getPluginPath further down forward to
        // different manager overloads. Neither one fills in the other's missing argument.
        return PluginPackageManager.getPluginPath(packageName,isRubbish, systemLibDir);
    }

    public static String getOatDexDir(String packageName) {
        return PluginPackageManager.getOatDexDir(packageName);
    }

    public static String getPackageInstallerRootPath(boolean rubbish) {
        return PluginPackageManager.getPackageInstallerRootPath(rubbish);
    }

    /**
     * Single-info overload of the varargs form above; the same non-null rule applies to
     * packageConfig.
     */
    public static void fixComponentInfoLocked(int uid, DAPackage packageConfig, ComponentInfo info) {
        PluginPackageManager.fixComponentInfoLocked(uid,packageConfig.getWrapped(),info);
    }

    public static String getPluginSignaturesPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return PluginPackageManager.getPluginSignaturesPath(packageName,isRubbish, systemLibDir);
    }

    public static String getRootExternalDataRubbishPath() {
        return PluginPackageManager.getRootExternalDataRubbishPath();
    }

    public static String getPlugin64Path(String packageName, boolean isRubbish, boolean systemLibDir) {
        // Same argument pattern as getPluginPath, but it reaches the manager's 64-bit path method
        // instead.
        return PluginPackageManager.getPlugin64Path(packageName,isRubbish, systemLibDir);
    }

    public static File getConfigPath(String packageName) {
        // This returns a File rather than a String, as getConfigRootPath also does. The other path
        // helpers return Strings.
        return PluginPackageManager.getConfigPath(packageName);
    }

    public static String getDeprecatedPluginLibraryPath(String packageName, boolean isRubbish) {
        return PluginPackageManager.getDeprecatedPluginLibraryPath(packageName,isRubbish);
    }

    /**
     * Wraps the manager's capabilities in DACapabilities, as getPackageConfiguration does with
     * DAPackage.
     */
    public static DACapabilities getCapabilities() {
        // Unlike getPackageConfiguration, this is static and needs no singleton. A new wrapper is
        // made on each call, from whatever the manager returns then.
        return DACapabilities.create(PluginPackageManager.getCapabilities());
    }

    public static String getPlugin64RootPath(boolean isRubbish, boolean systemLibDir) {
        return PluginPackageManager.getPlugin64RootPath(isRubbish, systemLibDir);
    }

    public static String getRootDataPath(int userId, String packageName) {
        return PluginPackageManager.getRootDataPath(userId,packageName);
    }

    public static String getPluginRootPath(boolean isRubbish) {
        return PluginPackageManager.getPluginRootPath(isRubbish);
    }

    public static String getPlugin64SourcePath(String packageName, boolean inRubbishDir) {
        return PluginPackageManager.getPlugin64SourcePath(packageName,inRubbishDir);
    }

    public static String getPackageInstallerSessionPath(boolean rubbish, int sessionId) {
        // sessionId is forwarded as a plain int. Zero and negative values are not rejected here.
        return PluginPackageManager.getPackageInstallerSessionPath(rubbish,sessionId);
    }

    public static String getDeprecatedPluginLibraryPathForAbi(String packageName, String abi, boolean isRubbish, boolean systemLibDir) {
        // This four-argument form adds isRubbish to the three-argument overload further down. Each
        // forwards to the manager overload with the same parameters.
        return PluginPackageManager.getDeprecatedPluginLibraryPathForAbi(packageName,abi,isRubbish,systemLibDir);
    }

    public static void handleActivityAliasIfNeeded(Context appContext, Intent intent, ResolveInfo ri) {
        // The method returns nothing. Any adjustment for an activity alias can reach the caller
        // only through intent, ri or appContext.
        PluginPackageManager.handleActivityAliasIfNeeded(appContext,intent,ri);
    }

    /**
     * packageConfig must not be null, because getWrapped is called on it before forwarding.
     */
    public static void fixApplicationInfo(int uid, ApplicationInfo info , DAPackage packageConfig) {
        // The parameter order here is uid, info, packageConfig, and the manager receives the same
        // order with packageConfig unwrapped. fixComponentInfoLocked instead puts the
        // configuration before the infos.
        PluginPackageManager.fixApplicationInfo(uid,info,packageConfig.getWrapped());
    }

    public static String getExternalStorageRootPath(int userId) {
        return PluginPackageManager.getExternalStorageRootPath(userId);
    }

    public static String getDeprecatedPluginLibraryPathForAbi(String packageName, String abi, boolean systemLibDir) {
        return PluginPackageManager.getDeprecatedPluginLibraryPathForAbi(packageName,abi,systemLibDir);
    }

    public static String getDeprecatedPluginLibraryPath(String packageName, boolean isRubbish, boolean systemLibDir) {
        return PluginPackageManager.getDeprecatedPluginLibraryPath(packageName,isRubbish, systemLibDir);
    }

    public static String getPluginPath(String packageName, boolean inRubbishDir) {
        return PluginPackageManager.getPluginPath(packageName,inRubbishDir);
    }

    public static File getConfigRootPath() {
        return PluginPackageManager.getConfigRootPath();
    }

    public static String getInternalStorageRootDataPath(int userId) {
        // The userId is forwarded as is. This class does not map it to a current or default user.
        return PluginPackageManager.getInternalStorageRootDataPath(userId);
    }

    public static String getRootDataRubbishPath() {
        return PluginPackageManager.getRootDataRubbishPath();
    }

    public static String getPluginSourcePath(String packageName, boolean inRubbishDir) {
        return PluginPackageManager.getPluginSourcePath(packageName,inRubbishDir);
    }

    public static String getLibraryPath(String packageName) {
        // The one-argument form of getLibraryPath. The overload further down adds isRubbish, and
        // the two reach different manager overloads.
        return PluginPackageManager.getLibraryPath(packageName);
    }

    public static String getPlugin64SourcePath(String packageName) {
        return PluginPackageManager.getPlugin64SourcePath(packageName);
    }

    public static String getLibraryPath(String packageName, boolean isRubbish) {
        return PluginPackageManager.getLibraryPath(packageName,isRubbish);
    }

    public static String getSettingsProviderDataPath(int userId) {
        return PluginPackageManager.getSettingsProviderDataPath(userId);
    }

    /**
     * packageConfig must not be null, because getWrapped is called on it before forwarding.
     */
    public static void fixPackageInfo(int uid, PackageInfo info, DAPackage packageConfig) {
        // The order is uid, info, packageConfig, matching the static fixApplicationInfo. The
        // DAPackage is unwrapped with getWrapped before the manager is called.
        PluginPackageManager.fixPackageInfo(uid,info,packageConfig.getWrapped());
    }

    public static String getLibraryRootPath() {
        return PluginPackageManager.getLibraryRootPath();
    }

    public static String getPlugin64Path(String packageName, boolean inRubbishDir) {
        return PluginPackageManager.getPlugin64Path(packageName,inRubbishDir);
    }

    public static String getPluginSignaturesPath(String packageName, boolean inRubbishDir) {
        return PluginPackageManager.getPluginSignaturesPath(packageName,inRubbishDir);
    }

    public static String getLibraryPathForAbi(String packageName, String abi) {
        // The two-argument form of getLibraryPathForAbi. The three-argument form above adds
        // isRubbish, and this class picks no default for it.
        return PluginPackageManager.getLibraryPathForAbi(packageName,abi);
    }

    public static String getPlugin64RootPath(boolean forRubbish) {
        // forRubbish fills the same position that isRubbish fills in the two-boolean
        // getPlugin64RootPath above.
        return PluginPackageManager.getPlugin64RootPath(forRubbish);
    }
}
