package com.zenralix.doubleagent.service;

/**
 * Stand-in for the engine's capabilities record: what the host device offers, and for an action
 * and data asked of a user, the packages of that user that handle them.
 */
public class DACapabilities {
    public int sdkVersion;
    public String[] supportedAbis;
    public String[] handlers;

    public DACapabilities(int sdkVersion, String[] supportedAbis, String[] handlers) {
        this.sdkVersion = sdkVersion;
        this.supportedAbis = supportedAbis;
        this.handlers = handlers;
    }
}
