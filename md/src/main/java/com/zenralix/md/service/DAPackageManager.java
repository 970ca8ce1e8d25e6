/*
 * Forwards package, permission, intent-resolution, user and install calls to the
 * PackageManagerService held in its only field, mostly returning what the service returns. A few
 * calls convert service-side objects into this package's wrappers through static create factories:
 * capabilities, users and package records. getInstalledPackages and getUserPackages do this
 * conversion element by element, into a caller-supplied list or a new map. Observer registration
 * hands the service each observer's transport rather than the observer itself. The two static
 * methods call static helpers on PackageManagerService and ContentProviderProxy and never touch
 * the field.
 */
package com.zenralix.md.service;

import android.annotation.TargetApi;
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
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import com.zenralix.doubleagent.service.DAParceledListSlice;
import com.zenralix.doubleagent.service.PackageManagerService;
import com.zenralix.doubleagent.service.proxy.ContentProviderProxy;
import com.zenralix.md.client.DACapabilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Facade over PackageManagerService, and most methods forward unchanged. Only getCapabilities,
 * getDAUser, getPackage, getInstalledPackages and getUserPackages convert results into wrapper
 * types.
 */
public class DAPackageManager {
    /**
     * Result codes: SUCCEED is 0 and every failure is negative, so a result < 0 means failure.
     */
    public static final int SUCCEED = 0;
    /**
     * The codes run without gaps from -1 down to -18, and each value is distinct, so callers can
     * switch on the exact code.
     */
    public static final int UID_NOT_FOUND = -1;
    public static final int PACKAGE_ALREADY_INSTALLED = -2;
    public static final int PACKAGE_NOT_FOUND = -3;
    public static final int PACKAGE_FORBIDDEN = -4;
    public static final int PACKAGE_PLUGIN_INVALID_PATH = -5;
    public static final int PACKAGE_PLUGIN_PERMISSION_DENIED = -6;
    public static final int PACKAGE_PLUGIN_ALREADY_EXISTED = -7;
    public static final int PACKAGE_PLUGIN_IO_ERROR = -8;
    /**
     * The PACKAGE_PLUGIN_ codes begin at -5, after the four general package codes above.
     */
    public static final int PACKAGE_PLUGIN_INVALID_APK = -9;
    public static final int PACKAGE_PLUGIN_SAVE_SIG_ERR = -10;
    public static final int PACKAGE_PLUGIN_SIG_INVALID = -11;
    public static final int PACKAGE_PLUGIN_DEXOPT_ERR = -12;
    public static final int PACKAGE_PLUGIN_OS_ALREADY_INSTALL = -13;
    public static final int PACKAGE_PLUGIN_EXTRACT_NATIVE_ERR = -14;
    public static final int PACKAGE_PLUGIN_OVERRIDE_VERSION_LOWER = -15;
    public static final int PACKAGE_PLUGIN_OVERRIDE_SIG_NOT_MATCH = -16;
    public static final int PACKAGE_PLUGIN_USER_ABORT = -17;
    public static final int PACKAGE_PLUGIN_FAILED_INTERNAL_ERROR = -18;

    /**
     * Sort order values. NONE is 0, ascending is 1, descending is 2.
     */
    public static final int SORT_TYPE_NONE = 0;
    public static final int SORT_TYPE_AESC = 1;
    public static final int SORT_TYPE_DESC = 2;

    /**
     * Each flag is a distinct bit, so they can be OR-ed together. For example,
     * FLAG_REPLACE_INSTALL | FLAG_OVERRIDE_SYSTEM = 0x05.
     */
    public static final int FLAG_REPLACE_INSTALL = 0x01;
    /**
     * 0x02 fills the bit between the other two flags, so all three set together give 0x07.
     */
    public static final int FLAG_MOVE_SRC_APK = 0x02;
    public static final int FLAG_OVERRIDE_SYSTEM = 0x4;

    /**
     * Set only by the constructor and not reassigned in this class. Every instance method
     * dereferences it, so a null service makes each of them throw NullPointerException on first
     * use, while the static helpers still work.
     */
    private PackageManagerService service;

    /**
     * Package-private, so instances come only from code in this package.
     */
    DAPackageManager(PackageManagerService service) {
        // The argument is stored as given, with no null check.
        this.service = service;
    }

    public boolean pluginHasSharedUid(int callingUid, String packageName){
        return this.service.pluginHasSharedUid(callingUid,packageName);
    }

    public DACapabilities getCapabilities(int callingUid, String action, String data){
        // The raw service result goes through DACapabilities.create, so callers get the
        // client-side wrapper rather than the service's own object.
        return DACapabilities.create(this.service.getCapabilities(callingUid,action,data));
    }

    public ProviderInfo resolvePluginContentProvider(int callingUid, String className, String packageName, int flags){
        return this.service.resolvePluginContentProvider(callingUid,className,packageName,flags);
    }

    public void broadcastVirtualPackage(int vUid, String packageName, int state) {
        this.service.broadcastVirtualPackage(vUid, packageName, state);
    }

    /**
     * Raw List type, so element types are not checked here; callers cast what the service put in.
     */
    public List  getPluginPackagesHoldingPermissions(int callingUid, String packageName, String[] permissions, int flags){
        return this.service.getPluginPackagesHoldingPermissions(callingUid,packageName,permissions,flags);
    }

    public String[] getPhantomPackages(){
        return this.service.getPhantomPackages();
    }

    public int removeUser(int vUid) {
        // The int result is passed back unchanged.
        return this.service.removeUser(vUid);
    }

    public DAUser getDAUser(int uid) {
        // Wraps the service's user record with DAUser.create; this is one of the few methods that
        // does not return the service object directly.
        return DAUser.create(this.service.getDAUser(uid));
    }

    public void addInterestedBroadcasts(String action) {
        this.service.addInterestedBroadcasts(action);
    }

    /**
     * One of three installPackage overloads: four arguments here, two (deprecated) and eight
     * below.
     */
    public int installPackage(int callingUid, String baseCodePath, String installerPkg, int flags) {
        // Unlike the deprecated two-argument overload, this one carries the installer package and
        // flags. The service's int result is returned as is.
        return this.service.installPackage(callingUid, baseCodePath, installerPkg, flags);
    }

    public List queryPluginIntentServices(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return  this.service.queryPluginIntentServices(callingUid,callingPackage,intent,resolvedType,flags);
    }

    public List queryIntentActivities(int callingUid, Intent intent, int flags){
        return  this.service.queryIntentActivities(callingUid,intent,flags);
    }
    
    public ServiceInfo getPluginServiceInfo(int callingUid, String callingPackage, ComponentName component, int flags){
        return this.service.getPluginServiceInfo(callingUid,callingPackage,component,flags);
    }

    public boolean isPhantomPackage(String packageName) {
        return this.service.isPhantomPackage(packageName);
    }

    public int uninstallPackage(int vUid, String packageName) {
        // The int result of the service call is returned unchanged.
        return this.service.uninstallPackage(vUid, packageName);
    }

    public String[] getInstalledPackageNames(int callingUid) {
        return this.service.getInstalledPackageNames(callingUid);
    }

    
    public List getPluginInstalledPackages(int flags, String installPkgName, int vUid){
        return this.service.getPluginInstalledPackages(flags,installPkgName,vUid);
    }

    public List getPackageUids(String packageName) {
        return this.service.getPackageUids(packageName);
    }

    public boolean isLockedPackage(String packageName) {
        return this.service.isLockedPackage(packageName);
    }

    public SparseArray getAllPackages(){
        // The SparseArray comes straight from the service, so this class does nothing to stop
        // callers from changing it.
        return this.service.getAllPackages();
    }

    /**
     * Deprecated two-argument overload; the four- and eight-argument forms take the caller uid,
     * installer and flags.
     */
    @Deprecated
    public int installPackage(int vUid, String packagePath) {
        // Passes only the user id and path. Any installer or flag handling is left to the service.
        return this.service.installPackage(vUid, packagePath);
    }

    /**
     * Uses the observer's transport, so unregister must get the same DAUserObserver that was
     * registered.
     */
    public void unregisterUserObserver(DAUserObserver observer) {
        // getTransport is called here before the service is reached, so a null observer throws
        // NullPointerException in this class.
        this.service.unregisterUserObserver(observer.getTransport());
    }

    public List queryPluginIntentActivities(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return this.service.queryPluginIntentActivities(callingUid,callingPackage,intent,resolvedType,flags);
    }

    /**
     * The overload with a Signature array passes signatures explicitly. The one-argument form
     * further down passes only the package name.
     */
    public boolean saveTemporarySignatures(String packageName, Signature[] signatureArray) {
        // The boolean reports the service's answer for this package and these signatures.
        return this.service.saveTemporarySignatures(packageName, signatureArray);
    }

    public DAPackage getPackage(int callingUid, String packageName) {
        // The unqualified DAPackage is this package's wrapper, distinct from
        // com.zenralix.doubleagent.service.DAPackage, which is why the service type is written out
        // in full further down.
        return DAPackage.create(this.service.getPackage(callingUid, packageName));
    }

    public String[] getAllInstalledPackageNames(int callingUid) {
        return this.service.getAllInstalledPackageNames(callingUid);
    }

    public void ensurePackageOptimized(int callingUid,String packageName) {
        this.service.ensurePackageOptimized(callingUid,packageName);
    }

    public int checkPackagePermissionInManifest(int callingUid, String permissionName, String packageName) {
        return this.service.checkPackagePermissionInManifest(callingUid, permissionName, packageName);
    }

    public PermissionGroupInfo getPluginPermissionGroupInfo(int callingUid, String name, String className){
        return this.service.getPluginPermissionGroupInfo(callingUid,name,className);
    }

    public boolean setPackageStopState(int uid, String packageName, boolean stop) {
        // The boolean is the service's result for the stop or restart request.
        return this.service.setPackageStopState(uid,packageName,stop);
    }


    public void setNotificationState(int vpid, String packageName, int notificationState) {
        this.service.setNotificationState(vpid,packageName,notificationState);
    }

    public int clearApplicationUserData(int callingUid, String packageName) {
        // The int result comes back unchanged from the service.
        return this.service.clearApplicationUserData(callingUid,packageName);
    }

    /**
     * returnList must be non-null and mutable. Items are appended without clearing it first. The
     * service's int result is returned unchanged, even when nothing was added.
     */
    public int getInstalledPackages(int flags, String className, int callingUid, List returnList) {
        // Fresh slice that the service fills as an out parameter.
        DAParceledListSlice parceledListSlice = new DAParceledListSlice();
        // The service's int return is kept separately from the list contents; the slice carries
        // the package records.
        int result = this.service.getInstalledPackages(flags,className,callingUid,parceledListSlice);

        // Unchecked conversion; every element must be a service-side DAPackage, or the loop
        // throws ClassCastException. getList() must not return null.
        List<com.zenralix.doubleagent.service.DAPackage> list = parceledListSlice.getList();
        // Items are wrapped in the slice's order. For example, if the slice holds three packages
        // and returnList already holds two items, returnList ends with five, with the new three
        // after the old two.
        for (com.zenralix.doubleagent.service.DAPackage info:list) {
            // DAPackage.create keeps a null entry as null in returnList.
            returnList.add(DAPackage.create(info));
        }
        // This returns the status from the service call, not the number of items added.
        return result;
    }

    public boolean isPackageStopped(int uid, String packageName){
        return this.service.isPackageStopped(uid,packageName);
    }

    public void installWhiteListApp(boolean appendFlag){
        this.service.installWhiteListApp(appendFlag);
    }

    public boolean isProtectedBroadcast(String action){
        return this.service.isProtectedBroadcast(action);
    }

    public ResolveInfo resolveService(int callingUid, Intent intent, int flags){
        // Passes the caller uid through so that resolution is done for that caller.
        return this.service.resolveService(callingUid,intent,flags);
    }

    /**
     * Full install overload; all eight arguments are forwarded in the same order.
     */
    public int installPackage(int callingUid, String baseCodePath, String splitCodePath, String installerPkg, int flags,boolean persistable,boolean override,boolean deleteSrcFile){
        // Compared with the four-argument form, this adds splitCodePath plus the persistable,
        // override and deleteSrcFile switches.
        return  this.service.installPackage(callingUid,baseCodePath,splitCodePath,installerPkg,flags,persistable,override,deleteSrcFile);
    }

    public List queryPluginPermissionsByGroup(int callingUid, String name, String className){
        return this.service.queryPluginPermissionsByGroup(callingUid,name,className);
    }

    public void registerUserObserver(DAUserObserver observer) {
        // Pair with unregisterUserObserver using the same DAUserObserver, since both pass that
        // object's transport.
        this.service.registerUserObserver(observer.getTransport());
    }

    public String getShareUserId(String packageName){
        return this.service.getShareUserId(packageName);
    }

    /**
     * Builds a new HashMap, so changes to it do not reach the service map. The service map must
     * not be null. Keys are copied as they are, and null values stay null.
     */
    public Map getUserPackages(int vUid) {
        // The service map is read only once, here; a null map would throw NullPointerException at
        // entrySet below.
        Map<String, com.zenralix.doubleagent.service.DAPackage> userPackages = this.service.getUserPackages(vUid);

        // HashMap accepts a null key, so a null key in the service map is carried over too.
        Map<String, DAPackage> map = new HashMap<String, DAPackage>();
        // The source is a Map, so keys cannot repeat and no put overwrites an earlier one. Entries
        // follow the service map's iteration order, but the new HashMap imposes its own order.
        for (Map.Entry<String, com.zenralix.doubleagent.service.DAPackage> entry : userPackages.entrySet()) {
            map.put(entry.getKey(), DAPackage.create(entry.getValue()));
        }
        return map;
    }

    /**
     * Reports through the observer. The two-argument overload below returns PackageStats directly.
     */
    public void getPackageSizeInfo(int uid, String packageName, IPackageStatsObserver observer){
        // Results arrive through the observer's callback rather than as a return value.
        this.service.getPackageSizeInfo(uid,packageName,observer);
    }

    public ApplicationInfo getPluginApplicationInfo(int callingUid, String callingPackage, String packageName, int flags){
        return this.service.getPluginApplicationInfo(callingUid,callingPackage,packageName,flags);
    }

    /**
     * TargetApi only silences the lint API-level check. It adds no runtime version guard, so
     * callers on older releases must guard the call themselves.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public List queryPluginIntentProviders(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags){
        return  this.service.queryPluginIntentProviders(callingUid,callingPackage,intent,resolvedType,flags);
    }

    public int[] getUsers(){
        // The array is the service's own return value.
        return this.service.getUsers();
    }

    public ActivityInfo getPluginActivityInfo(int callingUid, String callingPackage, ComponentName component, int flags){
        return this.service.getPluginActivityInfo(callingUid,callingPackage,component,flags);
    }

    public void setGMSSetupCompleted(int msg){
        this.service.setGMSSetupCompleted(msg);
    }

    public List getAllPluginPermissionGroups(int callingUid, String name){
        return this.service.getAllPluginPermissionGroups(callingUid,name);
    }

    public boolean saveTemporarySignatures(String packageName){
        // The one-argument form hands the service only the package name, so no Signature array is
        // supplied from here.
        return this.service.saveTemporarySignatures(packageName);
    }

    public void forceSaveUserPackage() {
        this.service.forceSaveUserPackage();
    }

    public ResolveInfo resolveIntent(int callingUid, Intent intent, int flags){
        // Returns the service's single best match, as opposed to the query methods that return
        // lists.
        return this.service.resolveIntent(callingUid,intent,flags);
    }

    public Set getInstallPluginPackages(int callingUid, String packageName){
       return this.service.getInstallPluginPackages(callingUid,packageName);
    }

    public int checkPackagePermission(String permissionName, String packageName) {
        return this.service.checkPackagePermission(permissionName, packageName);
    }

    public void broadcastPluginPackage(int vUid, String packageName, int reqUid, boolean defaultVal) {
        this.service.broadcastPluginPackage(vUid, packageName, reqUid, defaultVal);
    }

    public void setComponentEnabledSetting(int callingUid, ComponentName component, int state, int flags){
        // The state and flags are forwarded unchanged.
        this.service.setComponentEnabledSetting(callingUid,component,state,flags);
    }

    public PackageStats getPackageSizeInfo(int vUid, String packageName) {
        // Synchronous counterpart of the observer-based overload; the PackageStats is returned
        // directly.
        return this.service.getPackageSizeInfo(vUid, packageName);
    }

    public int deleteApplicationCacheFiles(int vUid, String packageName) {
        // The int status is the service's own result.
        return this.service.deleteApplicationCacheFiles(vUid, packageName);
    }

    public boolean hasSameShareUid(String pkg1, String pkg2){
        // Both package names go to the service in the order given.
        return this.service.hasSameShareUid(pkg1,pkg2);
    }

    /**
     * Overload that adds flags to the caller-only form above.
     */
    public String[] getInstalledPackageNames(int callingUid, int flags){
        // Extends the single-argument form with flags and forwards both values.
        return this.service.getInstalledPackageNames(callingUid,flags);
    }


    public int installPhantomPackage(int vUid, String packageName, String pkgJsonPath, Signature[] signatureArray, String installer, String[] perms) {
        // The signatures, installer and permission list are forwarded as given.
        return this.service.installPhantomPackage(vUid, packageName, pkgJsonPath, signatureArray, installer, perms);
    }

    /**
     * Same arguments as installPhantomPackage plus defaultVal, passed through unchanged.
     */
    public int installPhantomPackage2(int vUid, String packageName, String pkgJsonPath, Signature[] signatureArray, String installer, String[] perms, boolean defaultVal) {
        // defaultVal is the only extra argument; the other six arguments reach the service
        // unchanged.
        return this.service.installPhantomPackage2(vUid ,packageName, pkgJsonPath, signatureArray,installer, perms, defaultVal);
    }

    public List queryIntentServices(int callingUid, Intent intent, int flags){
        return this.service.queryIntentServices(callingUid,intent,flags);
    }

    public boolean isCustomInstallPluginPackage(int callingUid, String packageName){
        // Both checks below are asked of the service, with the caller uid included.
        return this.service.isCustomInstallPluginPackage(callingUid,packageName);
    }

    public boolean isPluginPackage(int callingUid, String packageName){
        return this.service.isPluginPackage(callingUid,packageName);
    }


    public void broadcastSystemPackage(String packageName, int event) {
        // The event code is forwarded as an int; this class does not check its range.
        this.service.broadcastSystemPackage(packageName, event);
    }

    public IntentFilter checkForProtectedActions(int callingUid, IntentFilter intentFilter){
        // The service returns the IntentFilter; this class does nothing with it before returning
        // it.
        return  this.service.checkForProtectedActions(callingUid,intentFilter);
    }

    public ProviderInfo getPluginProviderInfo(int callingUid, String callingPackage, ComponentName component, int flags){
        return this.service.getPluginProviderInfo(callingUid,callingPackage,component,flags);
    }

    public String getPackageInstallerName(int callingUid, String packageName){
        return this.service.getPackageInstallerName(callingUid,packageName);
    }

    public void deletePackage(int uid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        // Both observer types are forwarded, so the service may report through either one.
        this.service.deletePackage(uid, packageName, observer, observer2);
    }

    public ActivityInfo getPluginReceiverInfo(int callingUid, String callingPackage, ComponentName component, int flags){
        return this.service.getPluginReceiverInfo(callingUid,callingPackage,component,flags);
    }

    public boolean gmsSetupCompleted(int msg){
        return this.service.gmsSetupCompleted(msg);
    }

    public int createUser(){
        // The new user id, or other int result, comes back from the service as is.
        return this.service.createUser();
    }

    /**
     * As with queryPluginIntentProviders, the annotation is lint-only and does not block calls on
     * older releases.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isOnlyNative64Bit(ApplicationInfo applicationInfo) {
        return this.service.isOnlyNative64Bit(applicationInfo);
    }

    /**
     * Passes the observer's transport; unregisterPackageObserver needs the same observer object.
     */
    public void registerPackageObserver(DAPackageObserver observer){
       // getTransport runs before the service call, so a null observer fails here with
       // NullPointerException.
       this.service.registerPackageObserver(observer.getTransport());
    }

    public void unregisterPackageObserver(DAPackageObserver observer){
        // Only works when the same DAPackageObserver passed to registerPackageObserver is given,
        // because both calls send that object's transport.
        this.service.unregisterPackageObserver(observer.getTransport());
    }

    /**
     * Static helpers; they need no manager instance.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream){
        // Static, so it runs without an instance and never reads the service field.
        PackageManagerService.copyStream(inputStream,outputStream);
    }

    public static Uri getWrappedUri(int uid, String packageName, Uri uri) {
        // Static as well; ContentProviderProxy builds the wrapped Uri from the uid, package and
        // original Uri.
        return ContentProviderProxy.getWrappedUri(uid, packageName, uri);
    }

    public ApplicationInfo getApplicationInfoFromSystem(String packageName){
        // Unlike the plugin lookups, this takes only a package name and no caller uid.
        return this.service.getApplicationInfoFromSystem(packageName);
    }

    public List queryPluginIntentReceivers(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags){
        return this.service.queryPluginIntentReceivers(callingUid,callingPackage,intent,resolvedType,flags);
    }

    public PackageInfo getPluginPackageInfo(int callingUid, String filePath, String className, int flags) {
        // Takes a file path rather than a package name and forwards it with the caller uid and
        // flags.
        return this.service.getPluginPackageInfo(callingUid, filePath, className, flags);
    }

    public List queryPluginContentProviders(int callingUid, String className, String packageName, int flags){
        return this.service.queryPluginContentProviders(callingUid,className,packageName,flags);
    }

    public int checkPermission(int uid, String permissionName, String packageName) {
        // Unlike checkPackagePermission, this form includes a uid along with the permission and
        // package.
        return this.service.checkPermission(uid, permissionName, packageName);
    }

    public PermissionInfo getPluginPermissionInfo(int callingUid, String name, String className) {
        return this.service.getPluginPermissionInfo(callingUid, name, className);
    }

    public List getPluginInstalledApplications(int callingUid, String name, int flags) {
        // Raw List of whatever application records the service returns for this caller and flags.
        return this.service.getPluginInstalledApplications(callingUid, name, flags);
    }

}
