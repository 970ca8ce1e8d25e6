package com.zenralix.doubleagent.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import com.zenralix.doubleagent.service.account.AccountManagerService;
import com.zenralix.doubleagent.service.account.SyncManagerService;

/**
 * Stand-in for the engine's ActivityManagerService, not the real engine. It builds and holds the
 * engine's sub-services and keeps, in memory and per virtual user, what the calls report: running
 * apps (a launch or start hands its intent to the host Context), process records, services,
 * notifications, jobs, pending intents, settings values and flags. What needs a real engine
 * (sandboxed processes, binder hooks) is logged and answered with the neutral value.
 */
public class ActivityManagerService {

    private static final String TAG = "DAActivityManagerSvc";
    /** getPendingIntentType for a target no app of a virtual user created. */
    public static final int PENDING_INTENT_TYPE_NONE = 0;
    /** getPendingIntentType for a target that setPendingIntentCache recorded. */
    public static final int PENDING_INTENT_TYPE_PLUGIN = 1;

    private static ActivityManagerService instance;

    private final Context context;
    private final PackageManagerService packageService;
    private final NotificationService notificationService;
    private final SyncManagerService contentService;
    private final AccountManagerService accountService;
    private final OtherObserverService otherObserverService = new OtherObserverService();
    private final BadgeService badgeService = new BadgeService();
    private final DownloadService downloadService = new DownloadService();
    private final ThemeService themeService = new ThemeService();
    private final PluginService pluginService = new PluginService();
    private final DAJobManager jobManager = new DAJobManager();

    private final List<IStatsObserver> statsObservers = new CopyOnWriteArrayList<IStatsObserver>();
    /** User id to its running packages, each with the intent it was launched by (null if none). */
    private final SparseArray<Map<String, Intent>> running = new SparseArray<Map<String, Intent>>();
    /** Pid to its process record. */
    private final Map<Integer, ProcessRecord> processes = new LinkedHashMap<Integer, ProcessRecord>();
    /** "user/package/activity" of each first activity reported. */
    private final Set<String> startedActivities = new HashSet<String>();
    /** Stable numbers for process vpids and service serials, by their key. */
    private final Map<String, Integer> numbers = new HashMap<String, Integer>();
    /** Running services; uid holds the virtual user id. */
    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
    private final List<DANotificationRecord> notifications = new ArrayList<DANotificationRecord>();
    /** Pending intent target to (creator package, user id). */
    private final Map<IBinder, Pair<String, Integer>> pendingIntents = new HashMap<IBinder, Pair<String, Integer>>();
    /** "user/table/key" to value. */
    private final Map<String, String> settings = new HashMap<String, String>();
    private final Set<Integer> proxyUsers = new HashSet<Integer>();
    private boolean lowMemoryMode;

    private ActivityManagerService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        packageService = new PackageManagerService(this.context);
        notificationService = new NotificationService(packageService);
        contentService = new SyncManagerService(this.context, packageService);
        accountService = new AccountManagerService(this.context);
        packageService.registerUserObserver(new PackageManagerService.UserObserverBase() {
            public void notifyUserAdded(int userId) {
            }

            public void notifyUserRemoved(int userId) {
                removeUser(userId);
            }
        });
        packageService.registerPackageObserver(new PackageManagerService.PackageObserverBase() {
            public void notifyPackageInstalled(int userId, String packageName) {
            }

            public void notifyPackageUninstalled(int userId, String packageName) {
                forceStopPackage(userId, packageName);
            }
        });
    }

    /** Builds the service on the first call's context; later contexts are ignored. */
    public static synchronized ActivityManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityManagerService(context);
        }
        return instance;
    }

    /** The instance built by getInstance(Context), or null before it; for the client side. */
    public static ActivityManagerService getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public PackageManagerService getPackageService() {
        return packageService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public SyncManagerService getContentService() {
        return contentService;
    }

    public AccountManagerService getAccountService() {
        return accountService;
    }

    public OtherObserverService getOtherObserverService() {
        return otherObserverService;
    }

    public BadgeService getBadgeService() {
        return badgeService;
    }

    public DownloadService getDownloadService() {
        return downloadService;
    }

    public ThemeService getThemeService() {
        return themeService;
    }

    public PluginService getPluginService() {
        return pluginService;
    }

    // ---- running apps ----

    /** Stops every running app of every user, telling the stats observers, and drops the process records. */
    public synchronized void reset() {
        while (running.size() > 0) {
            stopUser(running.keyAt(0));
        }
        processes.clear();
        startedActivities.clear();
        services.clear();
    }

    public void launchPackageAsUser(int userId, String pkgName) {
        launchPackageAsUser(userId, pkgName, null);
    }

    /**
     * An app installed in the user runs there; the host's launch intent for it, when the host has
     * one, is handed to the host.
     */
    public void launchPackageAsUser(int userId, String pkgName, Bundle option) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (packageService.getPackage(userId, pkgName) == null) {
            log("launch of an app the user lacks", userId, pkgName);
        } else if (intent == null) {
            markRunning(userId, pkgName, null);
        } else {
            startActivityAsUser(userId, intent, option);
        }
    }

    public void startActivityAsUser(int userId, Intent intent) {
        startActivityAsUser(userId, intent, null);
    }

    /** Hands the intent to the host; the user's app it names or resolves to is marked running. */
    public void startActivityAsUser(int userId, Intent intent, Bundle option) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkg == null) {
            ResolveInfo info = packageService.resolveIntent(userId, intent, 0);
            pkg = info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
        }
        if (pkg != null && packageService.getPackage(userId, pkg) != null) {
            markRunning(userId, pkg, intent);
        }
        context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), option);
    }

    public void startPhantomPackage(int userId, String pkgName) {
        launchPackageAsUser(userId, pkgName, null);
    }

    public void stopPhantomPackage(int userId, String pkgName) {
        forceStopPackage(userId, pkgName);
    }

    public synchronized boolean isPackageRunning(int userId, String pkgName) {
        Map<String, Intent> apps = running.get(userId);
        return apps != null && apps.containsKey(pkgName);
    }

    public synchronized Set getRunningPackages(int userId) {
        Map<String, Intent> apps = running.get(userId);
        return apps == null ? new HashSet<String>() : new HashSet<String>(apps.keySet());
    }

    /** A copy: user id to the set of its running packages. */
    public synchronized SparseArray getRunningPackagesSnapshot() {
        SparseArray<Set<String>> snapshot = new SparseArray<Set<String>>();
        for (int i = 0; i < running.size(); i++) {
            snapshot.put(running.keyAt(i), new HashSet<String>(running.valueAt(i).keySet()));
        }
        return snapshot;
    }

    /** Stops the app in the user: 1 when it was running, else 0. */
    public synchronized int forceStopPackage(int userId, String pkg) {
        Map<String, Intent> apps = running.get(userId);
        boolean wasRunning = apps != null && apps.containsKey(pkg);
        dropProcesses(userId, pkg);
        if (!wasRunning) {
            return 0;
        }
        apps.remove(pkg);
        if (apps.isEmpty()) {
            running.remove(userId);
        }
        for (IStatsObserver observer : statsObservers) {
            observer.notifyPackageStopped(userId, pkg);
        }
        return 1;
    }

    /**
     * Ends all that a removed user leaves: its running apps and processes, notifications, settings
     * values, pending intents, jobs, accounts and sync settings.
     */
    private synchronized void removeUser(int userId) {
        stopUser(userId);
        notifications.removeIf(record -> record.userId == userId);
        settings.keySet().removeIf(key -> key.startsWith(userId + "/"));
        pendingIntents.values().removeIf(creator -> creator.second == userId);
        proxyUsers.remove(userId);
        jobManager.cancelAll(userId, null);
        accountService.removeUser(userId);
        contentService.removeUser(userId);
    }

    /** Stops every app of the user: 0 (ActivityManager.USER_OP_SUCCESS). */
    public synchronized int stopUser(int userID) {
        for (Object pkg : getRunningPackages(userID)) {
            forceStopPackage(userID, (String) pkg);
        }
        dropProcesses(userID, null);
        return 0;
    }

    public int stopUser(int userID, boolean force) {
        return stopUser(userID);
    }

    /** badUserIds is not read: no other user depends on one here. */
    public int stopUser(int userID, Set badUserIds) {
        return stopUser(userID);
    }

    /** The app was updated: its running copy stops, as a replaced app does. */
    public void handlePackageUpdate(int userID, String packageName) {
        forceStopPackage(userID, packageName);
    }

    /** Marks the package running in each user where a process of it was reported. */
    public synchronized void reportPackageStart(String packageName) {
        for (ProcessRecord record : new ArrayList<ProcessRecord>(processes.values())) {
            if (record.pkgList.contains(packageName)) {
                markRunning(record.userId, packageName, null);
            }
        }
    }

    public void registerStatsObserver(IStatsObserver statsObserver) {
        if (statsObserver != null && !statsObservers.contains(statsObserver)) {
            statsObservers.add(statsObserver);
        }
    }

    public void unregisterStatsObserver(IStatsObserver statsObserver) {
        statsObservers.remove(statsObserver);
    }

    public DAParceledListSlice getRunningTasks(int userId, int maxNum) {
        return tasks(userId, maxNum, false);
    }

    public DAParceledListSlice getRecentTasks(int userId, int maxNum, int flags) {
        return tasks(userId, maxNum, true);
    }

    /** GMS runs when its package runs in the user. */
    public boolean isGMSStarted(int userID) {
        return isPackageRunning(userID, "com.google.android.gms");
    }

    // ---- processes ----

    /** Records the process; its package (the name before any ':') runs in the user. */
    public synchronized void reportAppProcessStart(int userId, int pid, int uid, String processName, boolean runAsSystem) {
        ProcessRecord record = new ProcessRecord();
        record.pid = pid;
        record.uid = uid;
        record.userId = userId;
        record.processName = processName;
        String pkg = processName.split(":")[0];
        record.pkgList = new HashSet<String>(Arrays.asList(pkg));
        processes.put(pid, record);
        markRunning(userId, pkg, null);
    }

    /** Drops the crashed process record. */
    public synchronized void reportAppCrash(int userId, String packageName, String processName, int pid) {
        processes.remove(pid);
    }

    public synchronized ProcessRecord findProcessRecordByPid(int pid) {
        return processes.get(pid);
    }

    public synchronized String[] getPidPackages(int pid) {
        ProcessRecord record = processes.get(pid);
        return record == null ? null : record.pkgList.toArray(new String[0]);
    }

    /** The user's process records, only the one of that pid when pid > 0. */
    public synchronized List getRunningProcessInfo(int targetUserId, int pid) {
        List<ProcessRecord> list = new ArrayList<ProcessRecord>();
        for (ProcessRecord record : processes.values()) {
            if (record.userId == targetUserId && (pid <= 0 || record.pid == pid)) {
                list.add(record);
            }
        }
        return list;
    }

    public synchronized DAParceledListSlice getRunningAppProcesses(int targetUserId) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (ProcessRecord record : (List<ProcessRecord>) getRunningProcessInfo(targetUserId, 0)) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    record.processName, record.pid, record.pkgList.toArray(new String[0]));
            info.uid = record.uid;
            list.add(info);
        }
        return new DAParceledListSlice(list);
    }

    public synchronized void reportFirstActivity(int userID, int pid, String packageName, String activity) {
        startedActivities.add(userID + "/" + packageName + "/" + activity);
    }

    public synchronized boolean isProcessHasStartedActivity(int userId, String pkgName, String activityName) {
        return startedActivities.contains(userId + "/" + pkgName + "/" + activityName);
    }

    /** A number that stays the same for the same process of the same user. */
    public int getProcessVPid(int myUid, String packageName, String processName, boolean mainProcess, String processTag) {
        return number("vpid/" + myUid + "/" + (processName != null ? processName : packageName));
    }

    // ---- services, broadcasts, providers ----

    public void startServiceAsUser(int userID, Intent service) {
        startServiceAsUser(userID, null, service);
    }

    /** Hands the service intent to the host and records the service as started. */
    public void startServiceAsUser(int userID, ServiceInfo serviceInfo, Intent service) {
        ComponentName component = serviceComponent(userID, serviceInfo, service);
        context.startService(component == null ? service : new Intent(service).setComponent(component));
        recordService(userID, component, true);
    }

    public boolean bindServiceAsUser(int userId, Intent service, ServiceConnection serviceConnection, int flags) {
        return bindServiceAsUser(userId, null, service, serviceConnection, flags);
    }

    /** Hands the binding to the host; a bound service is recorded with its client. */
    public boolean bindServiceAsUser(int userID, ServiceInfo serviceInfo, Intent service, ServiceConnection connection, int flags) {
        ComponentName component = serviceComponent(userID, serviceInfo, service);
        boolean bound = context.bindService(component == null ? service : new Intent(service).setComponent(component),
                connection, flags);
        if (bound) {
            recordService(userID, component, false);
        }
        return bound;
    }

    /** Stops the user's service (by component, else by class name) on the host; true if it ran. */
    public synchronized boolean stopService(int userId, String className, ComponentName componentName, int flags) {
        boolean stopped = false;
        for (Iterator<ActivityManager.RunningServiceInfo> it = services.iterator(); it.hasNext(); ) {
            ActivityManager.RunningServiceInfo info = it.next();
            if (info.uid == userId && (componentName != null ? componentName.equals(info.service)
                    : info.service.getClassName().equals(className))) {
                it.remove();
                context.stopService(new Intent().setComponent(info.service));
                stopped = true;
            }
        }
        return stopped;
    }

    public synchronized DAParceledListSlice getRunningServices(int flags, int maxNum) {
        return new DAParceledListSlice(new ArrayList<ActivityManager.RunningServiceInfo>(
                services.subList(0, Math.max(0, Math.min(maxNum, services.size())))));
    }

    /** A stable serial for the package's service and tag. */
    public int getServiceSerial(int flags, String packageName, String service, String tag) {
        return number("serial/" + packageName + "/" + service + "/" + tag);
    }

    /** False, with nothing sent, for a user the engine lacks. */
    public boolean sendBroadcastAsUser(int userId, Intent intent) {
        if (packageService.getDAUser(userId) == null) {
            return false;
        }
        context.sendBroadcast(intent);
        return true;
    }

    public void broadcastToSystem(Intent intent, String receiverPermission, boolean serialized, boolean sticky) {
        context.sendBroadcast(intent, receiverPermission);
    }

    /** True when the broadcast is to be kept from pkgName: no receiver of that app in the user takes it. */
    public boolean filterBroadcast(int userId, Intent intent, String pkgName) {
        for (ResolveInfo info : receivers(userId, intent)) {
            if (info.activityInfo != null && info.activityInfo.packageName.equals(pkgName)) {
                return false;
            }
        }
        return true;
    }

    /** True when some app of the user has a receiver for the intent. */
    public boolean canReceiveBroadcast(int userId, Intent intent) {
        return !receivers(userId, intent).isEmpty();
    }

    /** Providers of virtual apps need a sandboxed process, so there is none to hand out. */
    public IBinder getContentProvider(int userId, ProviderInfo providerInfo) {
        log("getContentProvider", userId, providerInfo);
        return null;
    }

    /** The pid's recorded packages are asked of the user's apps, any other pid of the host. */
    public int checkPermission(int userID, String permission, int pid, int uid) {
        ProcessRecord record = findProcessRecordByPid(pid);
        if (record == null) {
            return context.checkPermission(permission, pid, Process.myUid());
        }
        for (String pkg : record.pkgList) {
            if (packageService.checkPermission(userID, permission, pkg) == PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_GRANTED;
            }
        }
        return PackageManager.PERMISSION_DENIED;
    }

    // ---- notifications ----

    /** Keeps the app's notification, replacing the one of the same id and tag, and returns the record. */
    public synchronized DANotificationRecord getNotification(int myUid, String packageName, int id, String tag,
            Notification notification, ComponentName componentName, IBinder token) {
        clearNotification(myUid, packageName, id, tag);
        DANotificationRecord record = new DANotificationRecord();
        record.userId = myUid;
        record.packageName = packageName;
        record.id = id;
        record.tag = tag;
        record.notification = notification;
        record.componentName = componentName;
        record.token = token;
        notifications.add(record);
        return record;
    }

    /** Removes and returns the app's notification of that id and tag, or null. */
    public synchronized DANotificationRecord clearNotification(int userId, String pkg, int id, String tag) {
        for (DANotificationRecord record : notifications) {
            if (record.userId == userId && record.id == id && TextUtils.equals(record.packageName, pkg)
                    && TextUtils.equals(record.tag, tag)) {
                notifications.remove(record);
                return record;
            }
        }
        return null;
    }

    public synchronized void clearNotifications(int userId, String pkg) {
        notifications.removeIf(record -> record.userId == userId && TextUtils.equals(record.packageName, pkg));
    }

    /** No proxy is put in between: the app's own intent is used. */
    public PendingIntent createNotificationProxyIntent(int targetUserId, String packageName, int id, String tag,
            PendingIntent original) {
        return original;
    }

    public int getNotificationIconOverride(String path) {
        log("getNotificationIconOverride", path);
        return 0;
    }

    /** With removeNotification, drops the user's notifications of the service. */
    public synchronized void notifyServiceStopForeground(int myUid, ComponentName componentName, boolean removeNotification) {
        if (removeNotification) {
            notifications.removeIf(record -> record.userId == myUid && componentName != null
                    && componentName.equals(record.componentName));
        }
    }

    // ---- jobs ----

    /** Keeps the job; returns its real id. */
    public int scheduleJob(int userId, String packageName, int jobId, String service, PersistableBundle extras) {
        return jobManager.schedule(userId, packageName, jobId, service, extras);
    }

    /** The (JobId, JobConfig) pair of the job with that real id, or null. */
    public Pair getJobId(int jobId) {
        return jobManager.get(jobId);
    }

    /** Returns the cancelled job's real id, or 0 when the app had no such job. */
    public int cancelJob(int userId, String packageName, int jobId) {
        return jobManager.cancel(userId, packageName, jobId);
    }

    public void cancelJobs(int userId, String pkg) {
        jobManager.cancelAll(userId, pkg);
    }

    /** The (JobId, JobConfig) pairs of that package, of all packages when it is null. */
    public List getAllPendingJobs(int flags, String packageName) {
        return jobManager.pending(packageName);
    }

    // ---- pending intents ----

    public synchronized void setPendingIntentCache(IBinder target, String packageName, int uid) {
        pendingIntents.put(target, new Pair<String, Integer>(packageName, uid));
    }

    public synchronized String getPendingIntentCreator(IBinder target) {
        Pair<String, Integer> creator = pendingIntents.get(target);
        return creator == null ? null : creator.first;
    }

    public synchronized int getPendingIntentType(IBinder target) {
        return pendingIntents.containsKey(target) ? PENDING_INTENT_TYPE_PLUGIN : PENDING_INTENT_TYPE_NONE;
    }

    public synchronized void clearPendingIntentCache(IBinder target) {
        pendingIntents.remove(target);
    }

    // ---- settings and flags ----

    public synchronized void putSettingsProviderValue(int userID, int table, String key, String value) {
        settings.put(userID + "/" + table + "/" + key, value);
    }

    public synchronized String getSettingsProviderValue(int userId, int table, String key) {
        return settings.get(userId + "/" + table + "/" + key);
    }

    public synchronized void setLowMemoryMode(boolean lowMemoryMode) {
        this.lowMemoryMode = lowMemoryMode;
    }

    public synchronized boolean isLowMemoryMode() {
        return lowMemoryMode;
    }

    public synchronized void enableAppProxy(int userId) {
        proxyUsers.add(userId);
    }

    public synchronized void disableAppProxy(int userId) {
        proxyUsers.remove(userId);
    }

    /** The host's Settings.Secure.ANDROID_ID. */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---- downloads and badges ----

    public void notifyDownloadStarted(int userId, long downloadId, String targetFilePath, String pkg) {
        downloadService.reportDownloadStarted(userId, downloadId, pkg, targetFilePath);
    }

    public void notifyDownloadRemoved(long[] ids) {
        downloadService.reportDownloadRemoved(ids);
    }

    public void reportBadgerPackage(int userId, String packageName, String className, int count) {
        otherObserverService.reportBadgerPackage(packageName, className, count);
    }

    // ---- what needs a real engine: logged, neutral answers ----

    /** The theme the activity asks for; the stand-in overrides none. */
    public int getActivityThemeId(int userId, IBinder token, int actTheme, boolean highSpec) {
        return actTheme;
    }

    public int getShortCutBorderId() {
        return 0;
    }

    public void startHiddenForegroundService(int userId) {
        log("startHiddenForegroundService", userId);
    }

    /** No hidden foreground service runs outside a real engine. */
    public PendingIntent getHiddenForegroundServiceIntent(int userId) {
        return null;
    }

    public boolean currentOnTop(int prefTop) {
        log("currentOnTop", prefTop);
        return false;
    }

    public void onMobileAppDownloadAutoCancel(String pkgName) {
        log("onMobileAppDownloadAutoCancel", pkgName);
    }

    public void onNewAccountAdded(String type) {
        log("onNewAccountAdded", type);
    }

    public void onActivityFinish(IBinder target) {
        log("onActivityFinish", target);
    }

    public void onActivityDestroy(IBinder target) {
        log("onActivityDestroy", target);
    }

    public void wakeupApps(boolean general) {
        log("wakeupApps", general);
    }

    public void checkPackageNotResponding(int userId, String packageName) {
        log("checkPackageNotResponding", userId, packageName);
    }

    // ---- helpers ----

    private synchronized void markRunning(int userId, String pkg, Intent intent) {
        Map<String, Intent> apps = running.get(userId);
        if (apps == null) {
            running.put(userId, apps = new LinkedHashMap<String, Intent>());
        }
        boolean started = !apps.containsKey(pkg);
        if (intent != null || started) {
            apps.put(pkg, intent);
        }
        if (started) {
            for (IStatsObserver observer : statsObservers) {
                observer.notifyPackageStarted(userId, pkg);
            }
        }
    }

    /** Drops the user's process records, startup reports and services of pkg (of every app when null). */
    private synchronized void dropProcesses(int userId, String pkg) {
        for (Iterator<ProcessRecord> it = processes.values().iterator(); it.hasNext(); ) {
            ProcessRecord record = it.next();
            if (record.userId == userId && (pkg == null || record.pkgList.contains(pkg))) {
                it.remove();
            }
        }
        String prefix = userId + "/" + (pkg == null ? "" : pkg + "/");
        for (Iterator<String> it = startedActivities.iterator(); it.hasNext(); ) {
            if (it.next().startsWith(prefix)) {
                it.remove();
            }
        }
        for (Iterator<ActivityManager.RunningServiceInfo> it = services.iterator(); it.hasNext(); ) {
            ActivityManager.RunningServiceInfo info = it.next();
            if (info.uid == userId && (pkg == null || pkg.equals(info.service.getPackageName()))) {
                it.remove();
            }
        }
    }

    /** The launched apps of the user, as running or recent task infos. */
    private synchronized DAParceledListSlice tasks(int userId, int maxNum, boolean recent) {
        List<TaskInfo> list = new ArrayList<TaskInfo>();
        Map<String, Intent> apps = running.get(userId);
        if (apps != null) {
            for (Intent intent : apps.values()) {
                if (intent != null && list.size() < maxNum) {
                    TaskInfo task = recent ? new ActivityManager.RecentTaskInfo() : new ActivityManager.RunningTaskInfo();
                    task.baseIntent = intent;
                    task.baseActivity = task.topActivity = intent.getComponent();
                    task.numActivities = 1;
                    task.isRunning = true;
                    list.add(task);
                }
            }
        }
        return new DAParceledListSlice(list);
    }

    /** The service's component: from its info, the intent, or resolved among the user's apps. */
    private ComponentName serviceComponent(int userId, ServiceInfo serviceInfo, Intent service) {
        if (serviceInfo != null) {
            return new ComponentName(serviceInfo.packageName, serviceInfo.name);
        }
        if (service.getComponent() != null) {
            return service.getComponent();
        }
        ResolveInfo info = packageService.resolveService(userId, service, 0);
        return info != null && info.serviceInfo != null
                ? new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name) : null;
    }

    /** Records the user's service (once; a later start or bind updates it); its app runs. An app the user lacks is skipped. */
    private synchronized void recordService(int userId, ComponentName component, boolean started) {
        if (component == null || packageService.getPackage(userId, component.getPackageName()) == null) {
            return;
        }
        ActivityManager.RunningServiceInfo info = null;
        for (ActivityManager.RunningServiceInfo each : services) {
            if (each.uid == userId && each.service.equals(component)) {
                info = each;
            }
        }
        if (info == null) {
            info = new ActivityManager.RunningServiceInfo();
            info.uid = userId;
            info.service = component;
            info.process = component.getPackageName();
            info.activeSince = SystemClock.elapsedRealtime();
            services.add(info);
        }
        info.started |= started;
        info.clientCount += started ? 0 : 1;
        markRunning(userId, component.getPackageName(), null);
    }

    private List<ResolveInfo> receivers(int userId, Intent intent) {
        List<ResolveInfo> list = packageService.queryPluginIntentReceivers(userId, null, intent, null, 0);
        return list == null ? new ArrayList<ResolveInfo>() : list;
    }

    private synchronized int number(String key) {
        Integer value = numbers.get(key);
        if (value == null) {
            numbers.put(key, value = numbers.size() + 1);
        }
        return value;
    }

    private static void log(String call, Object... args) {
        Log.d(TAG, call + " " + Arrays.toString(args));
    }

    public static class ProcessRecord {
        public int pid;
        public int uid;
        public int userId;
        public String processName;
        public Set<String> pkgList;
    }

    public interface IStatsObserver {
        void notifyPackageStarted(int userId, String packageName);

        void notifyPackageStopped(int userId, String packageName);
    }

    public static abstract class StatsObserverBase implements IStatsObserver {
    }
}
