package com.zenralix.doubleagent.service;

import android.os.PersistableBundle;

/** SKELETON */
public class DAJobManager {
    public static class JobId {
        public int vuid;
        public String packageName;
        public int jobId;
    }

    public static class JobConfig {
        public int realId;
        public String className;
        public PersistableBundle extras;
    }
}
