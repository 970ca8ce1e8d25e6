package com.zenralix.doubleagent.client;

import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import java.util.List;

/** SKELETON */
public class PluginServiceManager {

    public List getRunningServicesInCurrentProcess() {
        return null;
    }
    public IServiceConnection getProxyServiceConnection(IServiceConnection connection) {
        return null;
    }
    public void updateTrimMemory(int level) {
            }
    public void forceStop() {
            }
    public IServiceConnection releaseServiceConnection(IServiceConnection connection) {
        return null;
    }
    public void updateServiceNotification(ComponentName cn, boolean removeNotification, int id, Notification notification, boolean showNotification) {
            }
    public int getBindServiceFlags(ComponentName cn) {
        return 0;
    }
    public void updateConfiguration(Configuration config) {
            }
    public boolean doUnbindService(ComponentName cn, Intent intent) {
        return false;
    }
    public void setServiceProxy(Service service) {
            }
    public void setBindServiceFlags(ComponentName service, int flags) {
            }
    public PluginServiceManager.ServiceRecord getServiceRecord(ComponentName cn, boolean onlyExisted) {
        return null;
    }
    public void updateLowMemory() {
            }
    public boolean stopServiceInCurrentProcess(ComponentName cn, int startId) {
        return false;
    }
    public int getServiceSerial(String key) {
        return 0;
    }

    public static PluginServiceManager getInstance() {
        return null;
    }

    public static class ServiceRecord {
    }
}
