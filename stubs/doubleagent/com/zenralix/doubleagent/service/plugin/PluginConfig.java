package com.zenralix.doubleagent.service.plugin;

/**
 * Stand-in for the engine's record of one plugin's configuration; not the real engine: the
 * plugin's name, its entry class, its controller class and the lowest SDK it runs on.
 */
public class PluginConfig {
    public String plugin;
    public String entry;
    public String controller;
    public int minSdk;
}
