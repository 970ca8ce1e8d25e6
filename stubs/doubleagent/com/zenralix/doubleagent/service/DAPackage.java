package com.zenralix.doubleagent.service;

import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the engine's record of one app installed in a virtual user: the PackageInfo read
 * from its APK and the state the engine keeps for it.
 */
public class DAPackage {
    public String packageName;
    public long installTime;
    /** Component class name to the PackageManager COMPONENT_ENABLED_STATE_* set for it. */
    public Map componentStatus = new HashMap();
    public Set disabledStaticComponents = new HashSet();
    public boolean customLibraries;
    public boolean customDex;
    public boolean plugin;
    public String installer;
    public int notificationState;
    public boolean stopped;
    public boolean phantom;
    public boolean native64Bit;
    /** What the APK declares; for a phantom package, only its name, signatures and permissions. */
    public PackageInfo packageInfo;
    /** The path the package was installed from. */
    public String sourcePath;
}
