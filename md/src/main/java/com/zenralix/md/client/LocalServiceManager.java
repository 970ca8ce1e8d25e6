/*
 * Gives this package one shared entry point to the plugin service manager, passing every call with
 * its arguments unchanged to the PluginServiceManager instance and returning that object's result.
 * The single LocalServiceManager is created on the first getInstance call, and its private
 * constructor captures the delegate then. All later calls therefore reach that same delegate
 * object. The class keeps no state of its own beyond that reference.
 */
package com.zenralix.md.client;

import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;

import com.zenralix.doubleagent.client.PluginServiceManager;

import java.util.List;

public class LocalServiceManager {

    /**
     * Null until the first getInstance call creates it; every later call returns this same object.
     */
    private static LocalServiceManager instance;

    public static LocalServiceManager getInstance() {
        if(null == instance) {
            instance = new LocalServiceManager();
        }
        return instance;
    }

    /**
     * Set once in the constructor from PluginServiceManager.getInstance() and never reassigned
     * afterwards.
     */
    private PluginServiceManager delegate;

    private LocalServiceManager() {
        delegate = PluginServiceManager.getInstance();
    }


    public List getRunningServicesInCurrentProcess() {
        return delegate.getRunningServicesInCurrentProcess();
    }

    public IServiceConnection getProxyServiceConnection(IServiceConnection connection) {
        return delegate.getProxyServiceConnection(connection);
    }

    public void updateTrimMemory(int level) {
        delegate.updateTrimMemory(level);
    }

    public void forceStop() {
        delegate.forceStop();
    }

    public IServiceConnection releaseServiceConnection(IServiceConnection connection) {
        return delegate.releaseServiceConnection(connection);
    }

    public void updateServiceNotification(ComponentName cn, boolean removeNotification, int id, Notification notification, boolean showNotification) {
        delegate.updateServiceNotification(cn,removeNotification,id,notification,showNotification);
    }

    public int getBindServiceFlags(ComponentName cn) {
        return delegate.getBindServiceFlags(cn);
    }

    public void updateConfiguration(Configuration config) {
        delegate.updateConfiguration(config);
    }

    public boolean doUnbindService(ComponentName cn, Intent intent) {
        return delegate.doUnbindService(cn,intent);
    }

    public void setServiceProxy(Service service) {
        delegate.setServiceProxy(service);
    }

    /**
     * Despite its capitalised name, this passes straight to the delegate's setBindServiceFlags,
     * the setter paired with getBindServiceFlags.
     */
    public void SetBindServiceFlags(ComponentName service, int flags) {
        delegate.setBindServiceFlags(service, flags);
    }

    /**
     * The onlyExisted flag reaches the delegate unchanged, and the returned record is the
     * delegate's own nested ServiceRecord type.
     */
    public PluginServiceManager.ServiceRecord getServiceRecord(ComponentName cn, boolean onlyExisted) {
        return delegate.getServiceRecord(cn, onlyExisted);
    }

    public void updateLowMemory() {
        delegate.updateLowMemory();
    }

    public boolean stopServiceInCurrentProcess(ComponentName cn, int startId) {
        return delegate.stopServiceInCurrentProcess(cn,startId);
    }

    public int getServiceSerial(String key) {
        return delegate.getServiceSerial(key);
    }
}
