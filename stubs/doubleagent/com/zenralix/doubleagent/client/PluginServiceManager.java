package com.zenralix.doubleagent.client;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's client-side service manager; not the real engine. Services run in the
 * current process: each is kept in a ServiceRecord under its ComponentName, hears the process's
 * configuration and memory events, and is destroyed when stopped.
 */
public class PluginServiceManager {

    private static PluginServiceManager instance;

    private final Map<ComponentName, ServiceRecord> records = new LinkedHashMap<>();
    private final Map<String, Integer> serials = new HashMap<>();
    /** Connection to the proxy handed out for it. */
    private final Map<IServiceConnection, IServiceConnection> proxies = new HashMap<>();

    public static PluginServiceManager getInstance() {
        if (instance == null) {
            instance = new PluginServiceManager();
        }
        return instance;
    }

    /** Each recorded service that runs, as the platform describes a running service. */
    public List getRunningServicesInCurrentProcess() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ServiceRecord record : records.values()) {
            if (record.service != null) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = record.name;
                info.pid = Process.myPid();
                info.process = record.service.getPackageName();
                info.started = record.startId > 0;
                info.foreground = record.foreground;
                list.add(info);
            }
        }
        return list;
    }

    /** The proxy kept for this connection; the connection itself stands as its proxy. */
    public IServiceConnection getProxyServiceConnection(IServiceConnection connection) {
        IServiceConnection proxy = proxies.get(connection);
        if (proxy == null) {
            proxy = connection;
            proxies.put(connection, proxy);
        }
        return proxy;
    }

    public void updateTrimMemory(int level) {
        for (Service service : services()) {
            service.onTrimMemory(level);
        }
    }

    /** Destroys every service of the process and forgets the connections. */
    public void forceStop() {
        for (Service service : services()) {
            service.onDestroy();
        }
        records.clear();
        proxies.clear();
    }

    /** Gives back the proxy kept for this connection and drops it; null when none was kept. */
    public IServiceConnection releaseServiceConnection(IServiceConnection connection) {
        return proxies.remove(connection);
    }

    public void updateServiceNotification(ComponentName cn, boolean removeNotification, int id, Notification notification, boolean showNotification) {
        ServiceRecord record = getServiceRecord(cn, false);
        record.notificationId = id;
        record.notification = removeNotification ? null : notification;
        record.foreground = showNotification;
    }

    public int getBindServiceFlags(ComponentName cn) {
        ServiceRecord record = getServiceRecord(cn, true);
        return record == null ? 0 : record.bindFlags;
    }

    public void updateConfiguration(Configuration config) {
        for (Service service : services()) {
            service.onConfigurationChanged(config);
        }
    }

    /** Unbinds a running service: it hears onUnbind and its bind flags clear. */
    public boolean doUnbindService(ComponentName cn, Intent intent) {
        ServiceRecord record = getServiceRecord(cn, true);
        if (record == null || record.service == null) {
            return false;
        }
        record.service.onUnbind(intent);
        record.bindFlags = 0;
        return true;
    }

    public void setServiceProxy(Service service) {
        getServiceRecord(new ComponentName(service, service.getClass()), false).service = service;
    }

    public void setBindServiceFlags(ComponentName service, int flags) {
        getServiceRecord(service, false).bindFlags = flags;
    }

    /** The record of this service; when none exists, onlyExisted gives null, else a new record. */
    public PluginServiceManager.ServiceRecord getServiceRecord(ComponentName cn, boolean onlyExisted) {
        ServiceRecord record = records.get(cn);
        if (record == null && !onlyExisted) {
            record = new ServiceRecord(cn);
            records.put(cn, record);
        }
        return record;
    }

    public void updateLowMemory() {
        for (Service service : services()) {
            service.onLowMemory();
        }
    }

    /**
     * As Service.stopSelfResult: a negative startId, or the last start id, destroys the service
     * and drops its record; another id leaves it running.
     */
    public boolean stopServiceInCurrentProcess(ComponentName cn, int startId) {
        ServiceRecord record = getServiceRecord(cn, true);
        if (record == null || (startId >= 0 && startId != record.startId)) {
            return false;
        }
        records.remove(cn);
        if (record.service != null) {
            record.service.onDestroy();
        }
        return true;
    }

    /** 1 on a key's first call, then one more on each call. */
    public int getServiceSerial(String key) {
        int serial = serials.getOrDefault(key, 0) + 1;
        serials.put(key, serial);
        return serial;
    }

    private List<Service> services() {
        List<Service> list = new ArrayList<>();
        for (ServiceRecord record : records.values()) {
            if (record.service != null) {
                list.add(record.service);
            }
        }
        return list;
    }

    /** One service of the process: the Service once set, its bind flags, last start id, notification. */
    public static class ServiceRecord {
        public final ComponentName name;
        public Service service;
        public int bindFlags;
        public int startId;
        public int notificationId;
        public Notification notification;
        public boolean foreground;

        public ServiceRecord(ComponentName name) {
            this.name = name;
        }
    }
}
