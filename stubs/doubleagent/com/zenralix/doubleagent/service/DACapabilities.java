package com.zenralix.doubleagent.service;

/** SKELETON */
public class DACapabilities {
    public int sdkVersion;
    public String[] supportedAbis;
    public String[] handlers;
}
