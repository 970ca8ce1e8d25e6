/*
 * Lazily created singleton that wraps ActivityManagerService. The constructor obtains the service
 * for a Context and builds one facade per sub-service it exposes: packages, notifications, sync,
 * accounts, observers, badges, downloads, themes and plugins. The getters hand these facades out.
 * The remaining methods forward to the service. Several list-returning calls unwrap the returned
 * holder with getList. Job, notification and process results go through the create methods of
 * DAJobInfo, DANotificationRecord and DAProcessInfo. initialized reports whether getInstance has
 * run, so code can check without building the instance.
 */
package com.zenralix.md.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.SparseArray;

import com.zenralix.doubleagent.service.ActivityManagerService;

import java.util.List;
import java.util.Set;

public class DAActivityManager {

    /**
     * Set on the first getInstance call and never cleared in this class.
     */
    private static DAActivityManager instance;
    //base service
    private ActivityManagerService service;
    //account service
    private DAAccountManager accountManager;
    //content service
    private DAContentService contentService;
    //notification service
    private DANotificationManager notificationManager;
    //other observer
    private DAOtherObserverManager otherObserverManager;
    //package service
    private DAPackageManager packageManager;
    //download
    private DADownloadManager downloadManager;

    /**
     * Built from the service's badge component and returned by getDABadgeManager.
     */
    private DABadgeManager badgeManager;

    //theme
    private DAThemeManager themeManager;

    //plugin
    private DAPluginManager pluginManager;

    /**
     * Builds the instance on the first call only. Later calls ignore their context argument and
     * return the same object.
     */
    public static DAActivityManager getInstance(Context context) {
        if (instance == null) {
            instance = new DAActivityManager(context);
        }
        return instance;
    }

    /**
     * Every sub-facade receives a component taken from the same service object. None of them is
     * rebuilt later, so each getter returns the same facade every time.
     */
    private DAActivityManager(Context context) {
        service = ActivityManagerService.getInstance(context);
        //package
        packageManager = new DAPackageManager(service.getPackageService());
        //notification
        notificationManager = new DANotificationManager(service.getNotificationService());
        //content
        contentService = new DAContentService(service.getContentService());
        //account
        accountManager = new DAAccountManager(service.getAccountService());
        //other observer
        otherObserverManager = new DAOtherObserverManager(service.getOtherObserverService());
        //badger manager
        badgeManager = new DABadgeManager(service.getBadgeService());
        //downLoadManager
        downloadManager = new DADownloadManager(service.getDownloadService());
        //theme
        themeManager = new DAThemeManager(service.getThemeService());
        //plugin
        pluginManager = new DAPluginManager(service.getPluginService());
    }

    public static boolean initialized() {
        return instance != null;
    }

    public DAThemeManager getThemeManager() {
        return themeManager;
    }

    public DAPluginManager getPluginManager() {
        return pluginManager;
    }

    public DAPackageManager getPackageManager() {
        return packageManager;
    }

    public DAContentService getContentService() {
        return contentService;
    }

    public DAAccountManager getAccountManager() {
        return accountManager;
    }

    public DAOtherObserverManager getDAOtherObserverManager() {
        return otherObserverManager;
    }

    /**
     * Resets the underlying service only. The singleton and its sub-facades stay in place and keep
     * pointing at the same service object.
     */
    public void reset() {
        service.reset();
    }

    public Context getContext() {
        return service.getContext();
    }

    public DANotificationManager getNotificationManager() {
        return notificationManager;
    }

    public DABadgeManager getDABadgeManager() {
        return badgeManager;
    }

    public void onMobileAppDownloadAutoCancel(String pkgName) {
        service.onMobileAppDownloadAutoCancel(pkgName);
    }

    public SparseArray getRunningPackagesSnapshot() {
        return service.getRunningPackagesSnapshot();
    }

    public int getActivityThemeId(int userId, IBinder token, int actTheme, boolean highSpec) {
        return service.getActivityThemeId(userId, token, actTheme, highSpec);
    }

    /**
     * There are three stopUser overloads: this plain one, one with a force flag, and one taking a
     * set of user ids. Each returns the service's int result.
     */
    public int stopUser(int userID) {
        return service.stopUser(userID);
    }

    /**
     * Takes an array of download ids, while notifyDownloadStarted reports a single id together
     * with its file path and package.
     */
    public void notifyDownloadRemoved(long[] ids) {
        service.notifyDownloadRemoved(ids);
    }

    /**
     * startActivityAsUser and launchPackageAsUser each have an overload that adds a Bundle option.
     * Both versions forward to the service unchanged.
     */
    public void startActivityAsUser(int userId, Intent intent) {
        service.startActivityAsUser(userId, intent);
    }

    public void handlePackageUpdate(int userID, String packageName) {
        service.handlePackageUpdate(userID, packageName);
    }

    public void launchPackageAsUser(int userId, String pkgName) {
        service.launchPackageAsUser(userId, pkgName);
    }

    public boolean isPackageRunning(int userId, String pkgName) {
        return service.isPackageRunning(userId, pkgName);
    }

    public boolean stopService(int userId, String className, ComponentName componentName, int flags) {
        return service.stopService(userId, className, componentName, flags);
    }

    public void startActivityAsUser(int userId, Intent intent, Bundle option) {
        service.startActivityAsUser(userId, intent, option);
    }

    public void launchPackageAsUser(int userId, String pkgName, Bundle option) {
        service.launchPackageAsUser(userId, pkgName, option);
    }

    public void startHiddenForegroundService(int userId) {
        service.startHiddenForegroundService(userId);
    }

    /**
     * The service's job record is turned into a DAJobInfo by its create method. The argument is a
     * job id, not a user id.
     */
    public DAJobInfo getJobId(int jobId) {
        return DAJobInfo.create(service.getJobId(jobId));
    }

    public int cancelJob(int userId, String packageName, int jobId) {
        return service.cancelJob(userId, packageName, jobId);
    }

    /**
     * The String parameter named service shadows the field, so the call goes through this.service.
     * The same pattern appears in bindServiceAsUser, startServiceAsUser and getServiceSerial.
     */
    public int scheduleJob(int userId, String packageName, int jobId, String service, PersistableBundle extras) {
        return this.service.scheduleJob(userId, packageName, jobId, service, extras);
    }

    /**
     * Passes what the observer's getTransport returns, not the observer itself.
     * unregisterStatsObserver unwraps its argument the same way.
     */
    public void registerStatsObserver(DAPackageStatsObserver statsObserver) {
        service.registerStatsObserver(statsObserver.getTransport());
    }

    public int getShortCutBorderId() {
        return service.getShortCutBorderId();
    }

    public boolean bindServiceAsUser(int userId, Intent service, ServiceConnection serviceConnection, int flags) {
        return this.service.bindServiceAsUser(userId, service, serviceConnection, flags);
    }

    public boolean filterBroadcast(int userId, Intent intent, String pkgName) {
        return service.filterBroadcast(userId, intent, pkgName);
    }

    public boolean canReceiveBroadcast(int userId, Intent intent) {
        return service.canReceiveBroadcast(userId, intent);
    }

    /**
     * setLowMemoryMode and isLowMemoryMode go through the service each time; this class keeps no
     * copy of the mode.
     */
    public void setLowMemoryMode(boolean lowMemoryMode) {
        service.setLowMemoryMode(lowMemoryMode);
    }

    /**
     * The service returns a holder whose getList gives the tasks. maxNum and flags are forwarded
     * without checks.
     */
    public List getRecentTasks(int userId, int maxNum, int flags) {
        return service.getRecentTasks(userId, maxNum, flags).getList();
    }

    public void cancelJobs(int userId, String pkg) {
        service.cancelJobs(userId, pkg);
    }

    /**
     * The record the service returns is wrapped by DANotificationRecord.create, in the same way as
     * getNotification's result.
     */
    public DANotificationRecord clearNotification(int userId, String pkg, int id, String tag) {
        return DANotificationRecord.create(service.clearNotification(userId, pkg, id, tag));
    }

    public List getRunningAppProcesss(int targetUserId) {
        return service.getRunningAppProcesses(targetUserId).getList();
    }

    /**
     * Process details for one pid come back as a list built by DAProcessInfo.create.
     */
    public List getRunningProcessInfo(int targetUserId, int pid) {
        return DAProcessInfo.create(service.getRunningProcessInfo(targetUserId, pid));
    }

    /**
     * Looks up an icon id for a path string through the service and returns its int as given.
     */
    public int getNotificationIconOverride(String path) {
        return service.getNotificationIconOverride(path);
    }

    public void broadcastToSystem(Intent intent, String receiverPermission, boolean serialized, boolean sticky) {
        service.broadcastToSystem(intent, receiverPermission, serialized, sticky);
    }

    public void reportBadgerPackage(int userId, String packageName, String className, int count) {
        service.reportBadgerPackage(userId, packageName, className, count);
    }

    public void clearPendingIntentCache(IBinder target) {
        service.clearPendingIntentCache(target);
    }

    public void reportAppCrash(int userId, String packageName, String processName, int pid) {
        service.reportAppCrash(userId, packageName, processName, pid);
    }

    public int stopUser(int userID, boolean force) {
        return service.stopUser(userID, force);
    }

    /**
     * Returns the service's Set as given, while getRunningPackagesSnapshot returns a SparseArray
     * instead.
     */
    public Set getRunningPackages(int userId) {
        return service.getRunningPackages(userId);
    }

    public IBinder getContentProvider(int userId, ProviderInfo providerInfo) {
        return service.getContentProvider(userId, providerInfo);
    }

    /**
     * Hands the original PendingIntent to the service along with the target user, package,
     * notification id and tag, and returns the PendingIntent the service produces.
     */
    public PendingIntent createNotificationProxyIntent(int targetUserId, String packageName, int id, String tag,
                                                       PendingIntent original) {
        return service.createNotificationProxyIntent(targetUserId, packageName, id, tag, original);
    }

    /**
     * Exposes the service's own ProcessRecord type, so callers of this method depend on
     * ActivityManagerService directly.
     */
    public ActivityManagerService.ProcessRecord findProcessRecordByPid(int pid) {
        return service.findProcessRecordByPid(pid);
    }

    /**
     * Arguments come in the order userID, permission, pid, uid. This differs from the platform's
     * Context.checkPermission(permission, pid, uid).
     */
    public int checkPermission(int userID, String permission, int pid, int uid) {
        return service.checkPermission(userID, permission, pid, uid);
    }

    public void unregisterStatsObserver(DAPackageStatsObserver statsObserver) {
        service.unregisterStatsObserver(statsObserver.getTransport());
    }

    public String getPendingIntentCreator(IBinder target) {
        return service.getPendingIntentCreator(target);
    }

    public int stopUser(int userID, Set badUserIds) {
        return service.stopUser(userID, badUserIds);
    }

    public void reportAppProcessStart(int userId, int pid, int uid, String processName, boolean runAsSystem) {
        service.reportAppProcessStart(userId, pid, uid, processName, runAsSystem);
    }

    public boolean isProcessHasStartedActivity(int userId, String pkgName, String activityName) {
        return service.isProcessHasStartedActivity(userId, pkgName, activityName);
    }

    public void onNewAccountAdded(String type) {
        service.onNewAccountAdded(type);
    }

    public boolean sendBroadcastAsUser(int userId, Intent intent) {
        return service.sendBroadcastAsUser(userId, intent);
    }

    public int forceStopPackage(int userId, String pkg) {
        return service.forceStopPackage(userId, pkg);
    }

    public void reportPackageStart(String packageName) {
        service.reportPackageStart(packageName);
    }

    public List getRunningTasks(int userId, int maxNum) {
        return service.getRunningTasks(userId, maxNum).getList();
    }

    public int getPendingIntentType(IBinder target) {
        return service.getPendingIntentType(target);
    }

    /**
     * startPhantomPackage and stopPhantomPackage form a pair keyed by user id and package name.
     */
    public void startPhantomPackage(int userId, String pkgName) {
        service.startPhantomPackage(userId, pkgName);
    }

    public void startServiceAsUser(int userID, Intent service) {
        this.service.startServiceAsUser(userID, service);
    }

    public boolean isGMSStarted(int userID) {
        return service.isGMSStarted(userID);
    }

    public void onActivityFinish(IBinder target) {
        service.onActivityFinish(target);
    }

    public String getDeviceId() {
        return service.getDeviceId();
    }

    public DADownloadManager getDownLoadManager() {
        return downloadManager;
    }

    public PendingIntent getHiddenForegroundServiceIntent(int userId) {
        return service.getHiddenForegroundServiceIntent(userId);
    }

    public int getServiceSerial(int flags, String packageName, String service, String tag) {
        return this.service.getServiceSerial(flags, packageName, service, tag);
    }

    public void notifyServiceStopForeground(int myUid, ComponentName componentName, boolean removeNotification) {
        service.notifyServiceStopForeground(myUid, componentName, removeNotification);
    }

    public void stopPhantomPackage(int userId, String pkgName) {
        service.stopPhantomPackage(userId, pkgName);
    }

    public void onActivityDestroy(IBinder target) {
        service.onActivityDestroy(target);
    }

    public void wakeupApps(boolean general) {
        service.wakeupApps(general);
    }

    public String[] getPidPackages(int pid) {
        return service.getPidPackages(pid);
    }

    public List getRunningServices(int flags, int maxNum) {
        return service.getRunningServices(flags, maxNum).getList();
    }

    /**
     * Returns the service's list directly, without the getList step used by the other list
     * methods.
     */
    public List getAllPendingJobs(int flags, String packageName) {
        return service.getAllPendingJobs(flags, packageName);
    }

    /**
     * Takes the caller's uid, package, id, tag and the Notification with its component and token,
     * and wraps whatever record the service returns.
     */
    public DANotificationRecord getNotification(int myUid, String packageName, int id, String tag,
                                                Notification notification, ComponentName componentName, IBinder token) {
        return DANotificationRecord.create(service.getNotification(myUid, packageName, id, tag, notification, componentName, token));
    }

    public int getProcessVPid(int myUid, String packageName, String processName, boolean mainProcess, String processTag) {
        return service.getProcessVPid(myUid, packageName, processName, mainProcess, processTag);
    }

    /**
     * Keyed by the IBinder target, like clearPendingIntentCache, getPendingIntentCreator and
     * getPendingIntentType, so callers pass the same binder to each.
     */
    public void setPendingIntentCache(IBinder target, String packageName, int uid) {
        service.setPendingIntentCache(target, packageName, uid);
    }

    public boolean currentOnTop(int prefTop) {
        return service.currentOnTop(prefTop);
    }

    public void clearNotifications(int userId, String pkg) {
        service.clearNotifications(userId, pkg);
    }

    public void notifyDownloadStarted(int userId, long downloadId, String targetFilePath, String pkg) {
        service.notifyDownloadStarted(userId, downloadId, targetFilePath, pkg);
    }

    public boolean isLowMemoryMode() {
        return service.isLowMemoryMode();
    }

    public void checkPackageNotResponding(int userId, String packageName) {
        service.checkPackageNotResponding(userId, packageName);
    }

    /**
     * enableAppProxy and disableAppProxy take only a user id and are forwarded as they are.
     */
    public void enableAppProxy(int userId) {
        service.enableAppProxy(userId);
    }

    public void disableAppProxy(int userId) {
        service.disableAppProxy(userId);
    }

    /**
     * Settings values are addressed by user, table number and key, and getSettingsProviderValue
     * reads with the same three.
     */
    public void putSettingsProviderValue(int userID, int table, String key, String value) {
        service.putSettingsProviderValue(userID, table, key, value);
    }

    /**
     * Same as the other bindServiceAsUser, but also forwards a ServiceInfo. startServiceAsUser has
     * the same pair of overloads.
     */
    public boolean bindServiceAsUser(int userID, ServiceInfo serviceInfo, Intent service, ServiceConnection connection, int flags) {
        return this.service.bindServiceAsUser(userID, serviceInfo, service, connection, flags);
    }

    public void reportFirstActivity(int userID, int pid, String packageName, String activity) {
        service.reportFirstActivity(userID, pid, packageName, activity);
    }

    public void startServiceAsUser(final int userID, final ServiceInfo serviceInfo, final Intent service) {
        this.service.startServiceAsUser(userID, serviceInfo, service);
    }

    public String getSettingsProviderValue(int userId, int table, String key) {
        return service.getSettingsProviderValue(userId, table, key);
    }
}
