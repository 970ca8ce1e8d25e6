package com.zenralix.doubleagent.service;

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
import android.util.Pair;
import android.util.SparseArray;
import java.util.List;
import java.util.Set;
import com.zenralix.doubleagent.service.account.AccountManagerService;
import com.zenralix.doubleagent.service.account.SyncManagerService;

/** SKELETON */
public class ActivityManagerService {

    public void reset() {
            }
    public Context getContext() {
        return null;
    }
    public void onMobileAppDownloadAutoCancel(String pkgName) {
            }
    public SparseArray getRunningPackagesSnapshot() {
        return null;
    }
    public int getActivityThemeId(int userId, IBinder token, int actTheme, boolean highSpec) {
        return 0;
    }
    public int stopUser(int userID) {
        return 0;
    }
    public void notifyDownloadRemoved(long[] ids) {
            }
    public void startActivityAsUser(int userId, Intent intent) {
            }
    public void handlePackageUpdate(int userID, String packageName) {
            }
    public void launchPackageAsUser(int userId, String pkgName) {
            }
    public boolean isPackageRunning(int userId, String pkgName) {
        return false;
    }
    public boolean stopService(int userId, String className, ComponentName componentName, int flags) {
        return false;
    }
    public void startActivityAsUser(int userId, Intent intent, Bundle option) {
            }
    public void launchPackageAsUser(int userId, String pkgName, Bundle option) {
            }
    public void startHiddenForegroundService(int userId) {
            }
    public Pair getJobId(int jobId) {
        return null;
    }
    public int cancelJob(int userId, String packageName, int jobId) {
        return 0;
    }
    public int scheduleJob(int userId, String packageName, int jobId, String service, PersistableBundle extras) {
        return 0;
    }
    public void registerStatsObserver(IStatsObserver statsObserver) {
            }
    public int getShortCutBorderId() {
        return 0;
    }
    public boolean bindServiceAsUser(int userId, Intent service, ServiceConnection serviceConnection, int flags) {
        return false;
    }
    public boolean filterBroadcast(int userId, Intent intent, String pkgName) {
        return false;
    }
    public boolean canReceiveBroadcast(int userId, Intent intent) {
        return false;
    }
    public void setLowMemoryMode(boolean lowMemoryMode) {
            }
    public DAParceledListSlice getRecentTasks(int userId, int maxNum, int flags) {
        return null;
    }
    public void cancelJobs(int userId, String pkg) {
            }
    public DANotificationRecord clearNotification(int userId, String pkg, int id, String tag) {
        return null;
    }
    public DAParceledListSlice getRunningAppProcesses(int targetUserId) {
        return null;
    }
    public List getRunningProcessInfo(int targetUserId, int pid) {
        return null;
    }
    public int getNotificationIconOverride(String path) {
        return 0;
    }
    public void broadcastToSystem(Intent intent, String receiverPermission, boolean serialized, boolean sticky) {
            }
    public void reportBadgerPackage(int userId, String packageName, String className, int count) {
            }
    public void clearPendingIntentCache(IBinder target) {
            }
    public void reportAppCrash(int userId, String packageName, String processName, int pid) {
            }
    public int stopUser(int userID, boolean force) {
        return 0;
    }
    public Set getRunningPackages(int userId) {
        return null;
    }
    public IBinder getContentProvider(int userId, ProviderInfo providerInfo) {
        return null;
    }
    public PendingIntent createNotificationProxyIntent(int targetUserId, String packageName, int id, String tag, PendingIntent original) {
        return null;
    }
    public ActivityManagerService.ProcessRecord findProcessRecordByPid(int pid) {
        return null;
    }
    public int checkPermission(int userID, String permission, int pid, int uid) {
        return 0;
    }
    public void unregisterStatsObserver(IStatsObserver statsObserver) {
            }
    public String getPendingIntentCreator(IBinder target) {
        return null;
    }
    public int stopUser(int userID, Set badUserIds) {
        return 0;
    }
    public void reportAppProcessStart(int userId, int pid, int uid, String processName, boolean runAsSystem) {
            }
    public boolean isProcessHasStartedActivity(int userId, String pkgName, String activityName) {
        return false;
    }
    public void onNewAccountAdded(String type) {
            }
    public boolean sendBroadcastAsUser(int userId, Intent intent) {
        return false;
    }
    public int forceStopPackage(int userId, String pkg) {
        return 0;
    }
    public void reportPackageStart(String packageName) {
            }
    public DAParceledListSlice getRunningTasks(int userId, int maxNum) {
        return null;
    }
    public int getPendingIntentType(IBinder target) {
        return 0;
    }
    public void startPhantomPackage(int userId, String pkgName) {
            }
    public void startServiceAsUser(int userID, Intent service) {
            }
    public boolean isGMSStarted(int userID) {
        return false;
    }
    public void onActivityFinish(IBinder target) {
            }
    public String getDeviceId() {
        return null;
    }
    public PendingIntent getHiddenForegroundServiceIntent(int userId) {
        return null;
    }
    public int getServiceSerial(int flags, String packageName, String service, String tag) {
        return 0;
    }
    public void notifyServiceStopForeground(int myUid, ComponentName componentName, boolean removeNotification) {
            }
    public void stopPhantomPackage(int userId, String pkgName) {
            }
    public void onActivityDestroy(IBinder target) {
            }
    public void wakeupApps(boolean general) {
            }
    public String[] getPidPackages(int pid) {
        return null;
    }
    public DAParceledListSlice getRunningServices(int flags, int maxNum) {
        return null;
    }
    public List getAllPendingJobs(int flags, String packageName) {
        return null;
    }
    public DANotificationRecord getNotification(int myUid, String packageName, int id, String tag, Notification notification, ComponentName componentName, IBinder token) {
        return null;
    }
    public int getProcessVPid(int myUid, String packageName, String processName, boolean mainProcess, String processTag) {
        return 0;
    }
    public void setPendingIntentCache(IBinder target, String packageName, int uid) {
            }
    public boolean currentOnTop(int prefTop) {
        return false;
    }
    public void clearNotifications(int userId, String pkg) {
            }
    public void notifyDownloadStarted(int userId, long downloadId, String targetFilePath, String pkg) {
            }
    public boolean isLowMemoryMode() {
        return false;
    }
    public void checkPackageNotResponding(int userId, String packageName) {
            }
    public void enableAppProxy(int userId) {
            }
    public void disableAppProxy(int userId) {
            }
    public void putSettingsProviderValue(int userID, int table, String key, String value) {
            }
    public boolean bindServiceAsUser(int userID, ServiceInfo serviceInfo, Intent service, ServiceConnection connection, int flags) {
        return false;
    }
    public void reportFirstActivity(int userID, int pid, String packageName, String activity) {
            }
    public void startServiceAsUser(int userID, ServiceInfo serviceInfo, Intent service) {
            }
    public String getSettingsProviderValue(int userId, int table, String key) {
        return null;
    }

    public static ActivityManagerService getInstance(Context context) {
        return null;
    }

    /** The instance built by getInstance(Context), or null before it; for the client side. */
    public static ActivityManagerService getInstance() {
        return null;
    }

    public PackageManagerService getPackageService() {
        return null;
    }

    public NotificationService getNotificationService() {
        return null;
    }

    public SyncManagerService getContentService() {
        return null;
    }

    public AccountManagerService getAccountService() {
        return null;
    }

    public OtherObserverService getOtherObserverService() {
        return null;
    }

    public BadgeService getBadgeService() {
        return null;
    }

    public DownloadService getDownloadService() {
        return null;
    }

    public ThemeService getThemeService() {
        return null;
    }

    public PluginService getPluginService() {
        return null;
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
