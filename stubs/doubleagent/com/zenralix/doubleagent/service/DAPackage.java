package com.zenralix.doubleagent.service;

import java.util.Map;
import java.util.Set;

/** SKELETON */
public class DAPackage {
    public String packageName;
    public long installTime;
    public Map componentStatus;
    public Set disabledStaticComponents;
    public boolean customLibraries;
    public boolean customDex;
    public boolean plugin;
    public String installer;
    public int notificationState;
    public boolean stopped;
    public boolean phantom;
    public boolean native64Bit;
}
