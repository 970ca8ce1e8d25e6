package com.zenralix.md.client;

/**
 * Read-only view over the engine's capabilities record. Getters read its fields on every call, and
 * arrays are returned as held, not copied.
 */
public class DACapabilities {

    private com.zenralix.doubleagent.service.DACapabilities wrapped;

    private DACapabilities(com.zenralix.doubleagent.service.DACapabilities wrapped) {
        this.wrapped = wrapped;
    }

    public int getSdkVersion() {
        return wrapped.sdkVersion;
    }

    public String[] getSupportedAbis() {
        return wrapped.supportedAbis;
    }

    /**
     * Packages of the user that handle the asked action and data; empty for the general record.
     */
    public String[] getHandlers() {
        return wrapped.handlers;
    }

    /**
     * A null input gives null; otherwise a new wrapper around the same object.
     */
    public static DACapabilities create(com.zenralix.doubleagent.service.DACapabilities capabilities) {
        return capabilities == null ? null : new DACapabilities(capabilities);
    }
}
