package com.zenralix.doubleagent.service;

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
import android.content.pm.PackageStats;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import com.zenralix.doubleagent.WhiteListConfig;
import com.zenralix.doubleagent.client.PluginPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine's package service; it is not the real engine. Virtual users and the
 * apps installed into them live in memory: installing reads the APK through the host's
 * PackageManager and keeps its PackageInfo, and queries, resolutions and permissions answer from
 * those PackageInfos. What needs a real engine (dexopt, native libraries, signature files,
 * broadcasts to sandboxed processes) is recorded in {@link #told} and answers the neutral value.
 */
public class PackageManagerService {

    /** Result codes and flags, the same values as md's DAPackageManager. */
    public static final int SUCCEED = 0;
    public static final int UID_NOT_FOUND = -1;
    public static final int PACKAGE_ALREADY_INSTALLED = -2;
    public static final int PACKAGE_NOT_FOUND = -3;
    public static final int PACKAGE_PLUGIN_INVALID_PATH = -5;
    public static final int PACKAGE_PLUGIN_INVALID_APK = -9;
    public static final int FLAG_REPLACE_INSTALL = 0x01;

    /** What an installed app's PackageInfo holds. */
    static final int APK_FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
            | PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA;

    private static final int ACTIVITY = 0, SERVICE = 1, RECEIVER = 2, PROVIDER = 3;

    private final Context context;
    private final Map<Integer, DAUser> users = new ConcurrentSkipListMap<>();
    /** User id to that user's apps by package name. */
    private final Map<Integer, Map<String, DAPackage>> apps = new ConcurrentHashMap<>();
    private final List<IUserObserver> userObservers = new CopyOnWriteArrayList<>();
    private final List<IPackageObserver> packageObservers = new CopyOnWriteArrayList<>();
    private final Set<String> interestedBroadcasts = Collections.synchronizedSet(new HashSet<>());
    private final Set<Integer> gmsCompleted = Collections.synchronizedSet(new HashSet<>());
    /** What calls that need a real engine were told, one line each. */
    final List<String> told = new CopyOnWriteArrayList<>();

    public PackageManagerService(Context context) {
        this.context = context;
    }

    // ---- users ----

    /** Creates a user with the lowest free id and tells the user observers. */
    public synchronized int createUser() {
        int id = 0;
        while (users.containsKey(id)) {
            id++;
        }
        users.put(id, new DAUser(id, System.currentTimeMillis()));
        apps.put(id, new ConcurrentSkipListMap<>());
        for (IUserObserver o : userObservers) {
            o.notifyUserAdded(id);
        }
        return id;
    }

    /**
     * Drops the user and its apps; UID_NOT_FOUND for an unknown user. The observers end the rest
     * of the user's state (the activity service listens).
     */
    public synchronized int removeUser(int vUid) {
        if (users.remove(vUid) == null) {
            return UID_NOT_FOUND;
        }
        Map<String, DAPackage> removed = apps.remove(vUid);
        for (String name : removed.keySet()) {
            for (IPackageObserver o : packageObservers) {
                o.notifyPackageUninstalled(vUid, name);
            }
        }
        for (IUserObserver o : userObservers) {
            o.notifyUserRemoved(vUid);
        }
        return SUCCEED;
    }

    public DAUser getDAUser(int uid) {
        return users.get(uid);
    }

    /** User ids in ascending order. */
    public int[] getUsers() {
        return users.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public void registerUserObserver(IUserObserver observer) {
        userObservers.add(observer);
    }

    public void unregisterUserObserver(IUserObserver observer) {
        userObservers.remove(observer);
    }

    public void registerPackageObserver(IPackageObserver observer) {
        packageObservers.add(observer);
    }

    public void unregisterPackageObserver(IPackageObserver observer) {
        packageObservers.remove(observer);
    }

    // ---- installing ----

    @Deprecated
    public int installPackage(int vUid, String packagePath) {
        return install(vUid, packagePath, null, 0);
    }

    public int installPackage(int callingUid, String baseCodePath, String installerPkg, int flags) {
        return install(callingUid, baseCodePath, installerPkg, flags);
    }

    /**
     * override replaces an installed copy as FLAG_REPLACE_INSTALL does; the split path,
     * persistable and deleteSrcFile are not acted on (the stand-in keeps reading the base APK).
     */
    public int installPackage(int callingUid, String baseCodePath, String splitCodePath, String installerPkg, int flags, boolean persistable, boolean override, boolean deleteSrcFile) {
        return install(callingUid, baseCodePath, installerPkg, override ? flags | FLAG_REPLACE_INSTALL : flags);
    }

    private synchronized int install(int uid, String path, String installer, int flags) {
        Map<String, DAPackage> userApps = apps.get(uid);
        if (userApps == null) {
            return UID_NOT_FOUND;
        }
        if (path == null || !new File(path).isFile()) {
            return PACKAGE_PLUGIN_INVALID_PATH;
        }
        PackageInfo info = readApk(path);
        if (info == null) {
            return PACKAGE_PLUGIN_INVALID_APK;
        }
        if (userApps.containsKey(info.packageName) && (flags & FLAG_REPLACE_INSTALL) == 0) {
            return PACKAGE_ALREADY_INSTALLED;
        }
        DAPackage dap = newRecord(info.packageName, installer, path, info);
        dap.plugin = true;
        dap.native64Bit = isOnlyNative64Bit(info.applicationInfo);
        return put(uid, dap);
    }

    private DAPackage newRecord(String packageName, String installer, String path, PackageInfo info) {
        DAPackage dap = new DAPackage();
        dap.packageName = packageName;
        dap.installer = installer;
        dap.installTime = System.currentTimeMillis();
        dap.sourcePath = path;
        dap.packageInfo = info;
        return dap;
    }

    private int put(int uid, DAPackage dap) {
        apps.get(uid).put(dap.packageName, dap);
        for (IPackageObserver o : packageObservers) {
            o.notifyPackageInstalled(uid, dap.packageName);
        }
        return SUCCEED;
    }

    /** Installs each white-listed app the host has, from the host's APK, into each user that lacks it. */
    public synchronized void installWhiteListApp(boolean appendFlag) {
        for (String name : WhiteListConfig.WHITE_LIST_APPS.keySet()) {
            ApplicationInfo host = getApplicationInfoFromSystem(name);
            for (int id : host == null ? new int[0] : getUsers()) {
                if (getPackage(id, name) == null) {
                    install(id, host.sourceDir, null, 0);
                }
            }
        }
    }

    /** The host app whose source is the path, else the archive at the path; null if unreadable. */
    private PackageInfo readApk(String path) {
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(APK_FLAGS)) {
            if (info.applicationInfo != null && path.equals(info.applicationInfo.sourceDir)) {
                return info;
            }
        }
        try {
            return pm.getPackageArchiveInfo(path, APK_FLAGS);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Removes the app and its data; UID_NOT_FOUND or PACKAGE_NOT_FOUND when absent. */
    public synchronized int uninstallPackage(int vUid, String packageName) {
        Map<String, DAPackage> userApps = apps.get(vUid);
        if (userApps == null) {
            return UID_NOT_FOUND;
        }
        if (packageName == null || userApps.remove(packageName) == null) {
            return PACKAGE_NOT_FOUND;
        }
        clear(dataDir(vUid, packageName));
        for (IPackageObserver o : packageObservers) {
            o.notifyPackageUninstalled(vUid, packageName);
        }
        return SUCCEED;
    }

    /** Uninstalls and tells each non-null observer the result code. */
    public void deletePackage(int uid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        int result = uninstallPackage(uid, packageName);
        try {
            if (observer != null) {
                observer.packageDeleted(packageName, result);
            }
            if (observer2 != null) {
                observer2.onPackageDeleted(packageName, result, null);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a phantom record: the name, signatures and requested permissions only. */
    public int installPhantomPackage(int vUid, String packageName, String pkgJsonPath, Signature[] signatureArray, String installer, String[] perms) {
        return installPhantom(vUid, packageName, pkgJsonPath, signatureArray, installer, perms);
    }

    /** As installPhantomPackage; defaultVal has no effect in the stand-in. */
    public int installPhantomPackage2(int vUid, String packageName, String pkgJsonPath, Signature[] signatureArray, String installer, String[] perms, boolean defaultVal) {
        return installPhantom(vUid, packageName, pkgJsonPath, signatureArray, installer, perms);
    }

    private synchronized int installPhantom(int uid, String packageName, String path, Signature[] signatures, String installer, String[] perms) {
        Map<String, DAPackage> userApps = apps.get(uid);
        if (userApps == null) {
            return UID_NOT_FOUND;
        }
        if (userApps.containsKey(packageName)) {
            return PACKAGE_ALREADY_INSTALLED;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        info.requestedPermissions = perms;
        DAPackage dap = newRecord(packageName, installer, path, info);
        dap.phantom = true;
        return put(uid, dap);
    }

    /** Phantom package names of every user, sorted, each once. */
    public String[] getPhantomPackages() {
        Set<String> names = new TreeSet<>();
        for (Map<String, DAPackage> userApps : apps.values()) {
            for (DAPackage dap : userApps.values()) {
                if (dap.phantom) {
                    names.add(dap.packageName);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    public boolean isPhantomPackage(String packageName) {
        return Arrays.asList(getPhantomPackages()).contains(packageName);
    }

    // ---- queries ----

    public DAPackage getPackage(int callingUid, String packageName) {
        Map<String, DAPackage> userApps = apps.get(callingUid);
        return userApps == null || packageName == null ? null : userApps.get(packageName);
    }

    /** A copy of the user's apps by name; empty for an unknown user. */
    public Map<String, DAPackage> getUserPackages(int vUid) {
        Map<String, DAPackage> userApps = apps.get(vUid);
        return userApps == null ? new LinkedHashMap<>() : new LinkedHashMap<>(userApps);
    }

    private List<DAPackage> plugins(int uid) {
        List<DAPackage> list = new ArrayList<>();
        for (DAPackage dap : getUserPackages(uid).values()) {
            if (dap.plugin) {
                list.add(dap);
            }
        }
        return list;
    }

    /** Adds every record of the user to the slice; returns how many were added. */
    public int getInstalledPackages(int flags, String className, int callingUid, DAParceledListSlice slice) {
        Collection<DAPackage> all = getUserPackages(callingUid).values();
        slice.getList().addAll(all);
        return all.size();
    }

    /** The user's installed (non-phantom) apps. */
    public String[] getInstalledPackageNames(int callingUid) {
        List<String> names = new ArrayList<>();
        for (DAPackage dap : plugins(callingUid)) {
            names.add(dap.packageName);
        }
        return names.toArray(new String[0]);
    }

    public String[] getInstalledPackageNames(int callingUid, int flags) {
        return getInstalledPackageNames(callingUid);
    }

    /** The user's apps, phantom ones included. */
    public String[] getAllInstalledPackageNames(int callingUid) {
        return getUserPackages(callingUid).keySet().toArray(new String[0]);
    }

    public boolean isPluginPackage(int callingUid, String packageName) {
        DAPackage dap = getPackage(callingUid, packageName);
        return dap != null && dap.plugin;
    }

    /** Ids of the users that have the package, ascending. */
    public List getPackageUids(String packageName) {
        List<Integer> ids = new ArrayList<>();
        for (int id : getUsers()) {
            if (getPackage(id, packageName) != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** User id to the List of its package names. */
    public SparseArray getAllPackages() {
        SparseArray<List<String>> all = new SparseArray<>();
        for (int id : getUsers()) {
            all.put(id, new ArrayList<>(getUserPackages(id).keySet()));
        }
        return all;
    }

    public List getPluginInstalledPackages(int flags, String installPkgName, int vUid) {
        List<PackageInfo> list = new ArrayList<>();
        for (DAPackage dap : plugins(vUid)) {
            list.add(copy(dap.packageInfo));
        }
        return list;
    }

    public List getPluginInstalledApplications(int callingUid, String name, int flags) {
        List<ApplicationInfo> list = new ArrayList<>();
        for (DAPackage dap : plugins(callingUid)) {
            if (dap.packageInfo.applicationInfo != null) {
                list.add(new ApplicationInfo(dap.packageInfo.applicationInfo));
            }
        }
        return list;
    }

    /** A copy of the kept PackageInfo of the named app of the user, else that of the APK at the path. */
    public PackageInfo getPluginPackageInfo(int callingUid, String filePath, String className, int flags) {
        DAPackage dap = getPackage(callingUid, filePath);
        if (dap != null) {
            return copy(dap.packageInfo);
        }
        return filePath != null && new File(filePath).isFile() ? readApk(filePath) : null;
    }

    public ApplicationInfo getPluginApplicationInfo(int callingUid, String callingPackage, String packageName, int flags) {
        DAPackage dap = getPackage(callingUid, packageName);
        return dap == null || dap.packageInfo.applicationInfo == null ? null : new ApplicationInfo(dap.packageInfo.applicationInfo);
    }

    public String getPackageInstallerName(int callingUid, String packageName) {
        DAPackage dap = getPackage(callingUid, packageName);
        return dap == null ? null : dap.installer;
    }

    /** Names of the user's apps that the given installer installed. */
    public Set getInstallPluginPackages(int callingUid, String packageName) {
        Set<String> names = new LinkedHashSet<>();
        for (DAPackage dap : getUserPackages(callingUid).values()) {
            if (packageName != null && packageName.equals(dap.installer)) {
                names.add(dap.packageName);
            }
        }
        return names;
    }

    /** Installed in the user through a call that named an installer. */
    public boolean isCustomInstallPluginPackage(int callingUid, String packageName) {
        DAPackage dap = getPackage(callingUid, packageName);
        return dap != null && dap.installer != null;
    }

    public boolean pluginHasSharedUid(int callingUid, String packageName) {
        DAPackage dap = getPackage(callingUid, packageName);
        return dap != null && dap.packageInfo.sharedUserId != null;
    }

    /** The sharedUserId of the package in any user, else of the host's package. */
    public String getShareUserId(String packageName) {
        for (int id : getUsers()) {
            DAPackage dap = getPackage(id, packageName);
            if (dap != null) {
                return dap.packageInfo.sharedUserId;
            }
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).sharedUserId;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean hasSameShareUid(String pkg1, String pkg2) {
        String shared = getShareUserId(pkg1);
        return shared != null && shared.equals(getShareUserId(pkg2));
    }

    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** No app is locked in the stand-in. */
    public boolean isLockedPackage(String packageName) {
        return false;
    }

    // ---- app state ----

    /** False when the user lacks the app. */
    public boolean setPackageStopState(int uid, String packageName, boolean stop) {
        DAPackage dap = getPackage(uid, packageName);
        if (dap != null) {
            dap.stopped = stop;
        }
        return dap != null;
    }

    public boolean isPackageStopped(int uid, String packageName) {
        DAPackage dap = getPackage(uid, packageName);
        return dap != null && dap.stopped;
    }

    /** Keeps the state by class name; COMPONENT_ENABLED_STATE_DEFAULT drops it. */
    public void setComponentEnabledSetting(int callingUid, ComponentName component, int state, int flags) {
        DAPackage dap = getPackage(callingUid, component.getPackageName());
        if (dap == null) {
            return;
        }
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            dap.componentStatus.remove(component.getClassName());
        } else {
            dap.componentStatus.put(component.getClassName(), state);
        }
    }

    public void setNotificationState(int vpid, String packageName, int notificationState) {
        DAPackage dap = getPackage(vpid, packageName);
        if (dap != null) {
            dap.notificationState = notificationState;
        }
    }

    /** Deletes everything under the app's data folder. */
    public int clearApplicationUserData(int callingUid, String packageName) {
        return clearUnder(callingUid, packageName, null);
    }

    /** Deletes everything under the app's cache folder. */
    public int deleteApplicationCacheFiles(int vUid, String packageName) {
        return clearUnder(vUid, packageName, "cache");
    }

    private int clearUnder(int uid, String packageName, String child) {
        if (!users.containsKey(uid)) {
            return UID_NOT_FOUND;
        }
        if (getPackage(uid, packageName) == null) {
            return PACKAGE_NOT_FOUND;
        }
        File dir = dataDir(uid, packageName);
        clear(dir == null || child == null ? dir : new File(dir, child));
        return SUCCEED;
    }

    private static File dataDir(int uid, String packageName) {
        String path = PluginPackageManager.getRootDataPath(uid, packageName);
        return path == null ? null : new File(path);
    }

    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            clear(f);
            f.delete();
        }
    }

    private static long sizeOf(File f) {
        File[] files = f == null ? null : f.listFiles();
        if (files == null) {
            return f != null && f.isFile() ? f.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Code size is the APK's length, data and cache sizes those of the app's folders; null when absent. */
    public PackageStats getPackageSizeInfo(int vUid, String packageName) {
        DAPackage dap = getPackage(vUid, packageName);
        if (dap == null) {
            return null;
        }
        PackageStats stats = new PackageStats(packageName, vUid);
        File dir = dataDir(vUid, packageName);
        stats.codeSize = dap.sourcePath == null ? 0 : new File(dap.sourcePath).length();
        stats.cacheSize = dir == null ? 0 : sizeOf(new File(dir, "cache"));
        stats.dataSize = sizeOf(dir) - stats.cacheSize;
        return stats;
    }

    /** Reports the stats (null and false when the app is absent) to the observer. */
    public void getPackageSizeInfo(int uid, String packageName, IPackageStatsObserver observer) {
        PackageStats stats = getPackageSizeInfo(uid, packageName);
        if (observer == null) {
            return;
        }
        try {
            observer.onGetStatsCompleted(stats, stats != null);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- components and intents ----

    private static ComponentInfo[] components(PackageInfo info, int kind) {
        ComponentInfo[] found = kind == ACTIVITY ? info.activities : kind == SERVICE ? info.services
                : kind == RECEIVER ? info.receivers : info.providers;
        return found == null ? new ComponentInfo[0] : found;
    }

    private ComponentInfo component(int uid, ComponentName cn, int kind) {
        DAPackage dap = cn == null ? null : getPackage(uid, cn.getPackageName());
        if (dap != null) {
            for (ComponentInfo ci : components(dap.packageInfo, kind)) {
                if (cn.getClassName().equals(ci.name)) {
                    return copy(ci, kind);
                }
            }
        }
        return null;
    }

    public ActivityInfo getPluginActivityInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return (ActivityInfo) component(callingUid, component, ACTIVITY);
    }

    public ServiceInfo getPluginServiceInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return (ServiceInfo) component(callingUid, component, SERVICE);
    }

    public ActivityInfo getPluginReceiverInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return (ActivityInfo) component(callingUid, component, RECEIVER);
    }

    public ProviderInfo getPluginProviderInfo(int callingUid, String callingPackage, ComponentName component, int flags) {
        return (ProviderInfo) component(callingUid, component, PROVIDER);
    }

    /** Disabled through setComponentEnabledSetting, or by the manifest when no state is kept. */
    private static boolean enabled(DAPackage dap, ComponentInfo ci) {
        Object state = dap.componentStatus.get(ci.name);
        return state == null ? ci.enabled : (Integer) state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * An explicit component, else what the host resolves (an intent's package narrows it, its
     * action still decides), kept only for packages installed in the user; disabled components
     * are left out.
     */
    private List<ResolveInfo> query(int uid, Intent intent, int kind, int flags) {
        List<ResolveInfo> out = new ArrayList<>();
        ComponentName cn = intent == null ? null : intent.getComponent();
        if (cn != null) {
            DAPackage dap = getPackage(uid, cn.getPackageName());
            for (ComponentInfo ci : dap == null ? new ComponentInfo[0] : components(dap.packageInfo, kind)) {
                if (cn.getClassName().equals(ci.name) && enabled(dap, ci)) {
                    out.add(resolveInfo(copy(ci, kind), kind));
                }
            }
            return out;
        }
        if (intent == null || !users.containsKey(uid)) {
            return out;
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> host = kind == ACTIVITY ? pm.queryIntentActivities(intent, flags)
                : kind == SERVICE ? pm.queryIntentServices(intent, flags)
                : kind == RECEIVER ? pm.queryBroadcastReceivers(intent, flags)
                : pm.queryIntentContentProviders(intent, flags);
        for (ResolveInfo ri : host) {
            ComponentInfo ci = ri.activityInfo != null ? ri.activityInfo
                    : ri.serviceInfo != null ? ri.serviceInfo : ri.providerInfo;
            DAPackage dap = ci == null ? null : getPackage(uid, ci.packageName);
            if (dap != null && enabled(dap, ci)) {
                out.add(ri);
            }
        }
        return out;
    }

    /** A copy of a kept component, with its own ApplicationInfo. */
    private static ComponentInfo copy(ComponentInfo ci, int kind) {
        ComponentInfo c = kind == SERVICE ? new ServiceInfo((ServiceInfo) ci)
                : kind == PROVIDER ? new ProviderInfo((ProviderInfo) ci) : new ActivityInfo((ActivityInfo) ci);
        c.applicationInfo = ci.applicationInfo == null ? null : new ApplicationInfo(ci.applicationInfo);
        return c;
    }

    /** A copy of a kept PackageInfo, made through a Parcel. */
    private static PackageInfo copy(PackageInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return PackageInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static ResolveInfo resolveInfo(ComponentInfo ci, int kind) {
        ResolveInfo ri = new ResolveInfo();
        if (kind == SERVICE) {
            ri.serviceInfo = (ServiceInfo) ci;
        } else if (kind == PROVIDER) {
            ri.providerInfo = (ProviderInfo) ci;
        } else {
            ri.activityInfo = (ActivityInfo) ci;
        }
        return ri;
    }

    public List queryIntentActivities(int callingUid, Intent intent, int flags) {
        return query(callingUid, intent, ACTIVITY, flags);
    }

    public List queryIntentServices(int callingUid, Intent intent, int flags) {
        return query(callingUid, intent, SERVICE, flags);
    }

    public List queryPluginIntentActivities(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return query(callingUid, intent, ACTIVITY, flags);
    }

    public List queryPluginIntentServices(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return query(callingUid, intent, SERVICE, flags);
    }

    public List queryPluginIntentReceivers(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return query(callingUid, intent, RECEIVER, flags);
    }

    public List queryPluginIntentProviders(int callingUid, String callingPackage, Intent intent, String resolvedType, int flags) {
        return query(callingUid, intent, PROVIDER, flags);
    }

    /** The first activity that the intent resolves to in the user, or null. */
    public ResolveInfo resolveIntent(int callingUid, Intent intent, int flags) {
        List<ResolveInfo> found = query(callingUid, intent, ACTIVITY, flags);
        return found.isEmpty() ? null : found.get(0);
    }

    public ResolveInfo resolveService(int callingUid, Intent intent, int flags) {
        List<ResolveInfo> found = query(callingUid, intent, SERVICE, flags);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Providers of the user's apps (of packageName when given) in the process when given. */
    public List queryPluginContentProviders(int callingUid, String className, String packageName, int flags) {
        List<ProviderInfo> list = new ArrayList<>();
        for (DAPackage dap : getUserPackages(callingUid).values()) {
            if (packageName == null || packageName.equals(dap.packageName)) {
                for (ComponentInfo ci : components(dap.packageInfo, PROVIDER)) {
                    if (className == null || className.equals(ci.processName)) {
                        list.add((ProviderInfo) copy(ci, PROVIDER));
                    }
                }
            }
        }
        return list;
    }

    /** The provider of the user's apps (of packageName when given) that serves the authority. */
    public ProviderInfo resolvePluginContentProvider(int callingUid, String className, String packageName, int flags) {
        for (Object o : queryPluginContentProviders(callingUid, null, packageName, flags)) {
            ProviderInfo pi = (ProviderInfo) o;
            if (pi.authority != null && Arrays.asList(pi.authority.split(";")).contains(className)) {
                return pi;
            }
        }
        return null;
    }

    /** The host's SDK and ABIs, with the user's packages that have an activity for the action and data. */
    public DACapabilities getCapabilities(int callingUid, String action, String data) {
        Intent intent = new Intent(action, data == null ? null : Uri.parse(data));
        Set<String> handlers = new LinkedHashSet<>();
        for (ResolveInfo ri : query(callingUid, intent, ACTIVITY, 0)) {
            handlers.add(ri.activityInfo.packageName);
        }
        return new DACapabilities(Build.VERSION.SDK_INT, Build.SUPPORTED_ABIS, handlers.toArray(new String[0]));
    }

    // ---- permissions ----

    private static boolean requests(DAPackage dap, String permission) {
        String[] requested = dap == null ? null : dap.packageInfo.requestedPermissions;
        return requested != null && Arrays.asList(requested).contains(permission);
    }

    private static PermissionInfo declared(DAPackage dap, String permission) {
        for (PermissionInfo pi : dap == null || dap.packageInfo.permissions == null
                ? new PermissionInfo[0] : dap.packageInfo.permissions) {
            if (pi.name.equals(permission)) {
                return pi;
            }
        }
        return null;
    }

    private static int grant(boolean granted) {
        return granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    /** Granted when the user's app requests the permission. */
    public int checkPermission(int uid, String permissionName, String packageName) {
        return grant(requests(getPackage(uid, packageName), permissionName));
    }

    /** Granted when the app requests the permission in any user. */
    public int checkPackagePermission(String permissionName, String packageName) {
        for (int id : getUsers()) {
            if (requests(getPackage(id, packageName), permissionName)) {
                return PackageManager.PERMISSION_GRANTED;
            }
        }
        return PackageManager.PERMISSION_DENIED;
    }

    /** Granted when the user's app requests or declares the permission in its manifest. */
    public int checkPackagePermissionInManifest(int callingUid, String permissionName, String packageName) {
        DAPackage dap = getPackage(callingUid, packageName);
        return grant(requests(dap, permissionName) || declared(dap, permissionName) != null);
    }

    /** PackageInfos of the user's apps that request any of the permissions. */
    public List getPluginPackagesHoldingPermissions(int callingUid, String packageName, String[] permissions, int flags) {
        List<PackageInfo> list = new ArrayList<>();
        for (DAPackage dap : getUserPackages(callingUid).values()) {
            for (String permission : permissions) {
                if (requests(dap, permission)) {
                    list.add(dap.packageInfo);
                    break;
                }
            }
        }
        return list;
    }

    /** Declared by an app of the user, else the host's. */
    public PermissionInfo getPluginPermissionInfo(int callingUid, String name, String className) {
        for (DAPackage dap : getUserPackages(callingUid).values()) {
            PermissionInfo pi = declared(dap, name);
            if (pi != null) {
                return pi;
            }
        }
        try {
            return context.getPackageManager().getPermissionInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Permissions of the group declared by the user's apps, then the host's. */
    public List queryPluginPermissionsByGroup(int callingUid, String name, String className) {
        List<PermissionInfo> list = new ArrayList<>();
        for (DAPackage dap : getUserPackages(callingUid).values()) {
            for (PermissionInfo pi : dap.packageInfo.permissions == null ? new PermissionInfo[0] : dap.packageInfo.permissions) {
                if (name != null && name.equals(pi.group)) {
                    list.add(pi);
                }
            }
        }
        try {
            list.addAll(context.getPackageManager().queryPermissionsByGroup(name, 0));
        } catch (PackageManager.NameNotFoundException e) {
            // the host has no such group
        }
        return list;
    }

    /** Kept PackageInfos hold no permission groups, so the host answers. */
    public PermissionGroupInfo getPluginPermissionGroupInfo(int callingUid, String name, String className) {
        try {
            return context.getPackageManager().getPermissionGroupInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public List getAllPluginPermissionGroups(int callingUid, String name) {
        return context.getPackageManager().getAllPermissionGroups(0);
    }

    // ---- broadcasts ----

    /** One of the platform's protected actions (WhiteListConfig). */
    public boolean isProtectedBroadcast(String action) {
        Set protectedActions = WhiteListConfig.SYSTEM_PROTECT_BROADCAST_ACTIONS;
        return protectedActions != null && protectedActions.contains(action);
    }

    /** An action the engine catches on the host for its apps; see checkForProtectedActions. */
    public void addInterestedBroadcasts(String action) {
        interestedBroadcasts.add(action);
    }

    /**
     * The filter's actions that the engine itself must catch on the host: protected ones and
     * those added by addInterestedBroadcasts; null when there is none.
     */
    public IntentFilter checkForProtectedActions(int callingUid, IntentFilter intentFilter) {
        IntentFilter caught = new IntentFilter();
        for (Iterator<String> it = intentFilter.actionsIterator(); it != null && it.hasNext(); ) {
            String action = it.next();
            if (isProtectedBroadcast(action) || interestedBroadcasts.contains(action)) {
                caught.addAction(action);
            }
        }
        return caught.countActions() == 0 ? null : caught;
    }

    // ---- what needs a real engine: recorded, neutral answers ----

    public void broadcastVirtualPackage(int vUid, String packageName, int state) {
        told.add("broadcastVirtualPackage " + vUid + " " + packageName + " " + state);
    }

    public void broadcastPluginPackage(int vUid, String packageName, int reqUid, boolean defaultVal) {
        told.add("broadcastPluginPackage " + vUid + " " + packageName + " " + reqUid + " " + defaultVal);
    }

    public void broadcastSystemPackage(String packageName, int event) {
        told.add("broadcastSystemPackage " + packageName + " " + event);
    }

    public void ensurePackageOptimized(int callingUid, String packageName) {
        told.add("ensurePackageOptimized " + callingUid + " " + packageName);
    }

    public boolean saveTemporarySignatures(String packageName, Signature[] signatureArray) {
        told.add("saveTemporarySignatures " + packageName + " " + Arrays.toString(signatureArray));
        return false;
    }

    public boolean saveTemporarySignatures(String packageName) {
        told.add("saveTemporarySignatures " + packageName);
        return false;
    }

    /** State is in memory only, so there is nothing to save. */
    public void forceSaveUserPackage() {
        told.add("forceSaveUserPackage");
    }

    /** A 64-bit primary ABI and no secondary one. */
    public boolean isOnlyNative64Bit(ApplicationInfo applicationInfo) {
        String abi = applicationInfo != null ? applicationInfo.primaryCpuAbi : null;
        return abi != null && abi.contains("64") && applicationInfo.secondaryCpuAbi == null;
    }

    public void setGMSSetupCompleted(int msg) {
        gmsCompleted.add(msg);
    }

    /** Whether setGMSSetupCompleted was told this message. */
    public boolean gmsSetupCompleted(int msg) {
        return gmsCompleted.contains(msg);
    }

    /** Copies the whole input to the output; neither is closed. */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
