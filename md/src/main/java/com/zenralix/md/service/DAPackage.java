/*
 * Read-only wrapper over the service-side DAPackage record, exposing its install details,
 * component state and flags through getters; create turns a null record into null. Getters return
 * the wrapped fields directly, so reference-type results are the record's own objects, and
 * getWrapped hands out the underlying record itself.
 */
package com.zenralix.md.service;

import java.util.Map;
import java.util.Set;

public class DAPackage {

    private com.zenralix.doubleagent.service.DAPackage wrapped;

    private DAPackage(com.zenralix.doubleagent.service.DAPackage wrapped) {
        this.wrapped = wrapped;
    }

    public String getPackageName() {
        return wrapped.packageName;
    }

    public long getInstallTime() {
        return wrapped.installTime;
    }

    /**
     * Returns the record's own map rather than a copy, so changes made by the caller alter the
     * wrapped record.
     */
    public Map getComponentStatus() {
        return wrapped.componentStatus;
    }

    /**
     * Reads the disabledStaticComponents field; like the map above, the returned set is shared
     * with the record.
     */
    public Set getDisableStaticComponents() {
        return wrapped.disabledStaticComponents;
    }

    public boolean isCustomLibraries() {
        return  wrapped.customLibraries;
    }

    public boolean isCustomDex() {
        return wrapped.customDex;
    }

    public boolean isPlugin() {
        return wrapped.plugin;
    }

    public String getInstaller() {
        return wrapped.installer;
    }

    public int getNotificationState() {
        return wrapped.notificationState;
    }

    public boolean isStopped() {
        return wrapped.stopped;
    }

    public boolean isPhantom() {
        return wrapped.phantom;
    }

    public boolean isNative64Bit() {
        return wrapped.native64Bit;
    }

    /**
     * Changes made through the returned record are visible through this wrapper's getters.
     */
    public com.zenralix.doubleagent.service.DAPackage getWrapped() {
        return wrapped;
    }

    public static DAPackage create(com.zenralix.doubleagent.service.DAPackage dap) {
        return dap == null ? null : new DAPackage(dap);
    }
}
