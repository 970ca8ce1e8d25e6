package com.zenralix.doubleagent.service.plugin;

/** SKELETON */
public class PluginConfig {
    public String plugin;
    public String entry;
    public String controller;
    public int minSdk;
}
