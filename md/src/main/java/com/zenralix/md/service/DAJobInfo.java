/*
 * Read-only view of a job stored as a pair: a DAJobManager.JobId supplies vuid, package name and
 * job id, and a DAJobManager.JobConfig supplies real id, class name and extras. Because the
 * constructor is private, create is the only way to obtain one.
 */
package com.zenralix.md.service;

import android.os.PersistableBundle;
import android.util.Pair;

import com.zenralix.doubleagent.service.DAJobManager;

public class DAJobInfo {

    private DAJobManager.JobId jobId;
    private DAJobManager.JobConfig jobConfig;

    private DAJobInfo(DAJobManager.JobId jobId, DAJobManager.JobConfig jobConfig) {
        this.jobId = jobId;
        this.jobConfig = jobConfig;
    }

    public int getVuid() {
        return this.jobId.vuid;
    }

    public String getPackageName() {
        return this.jobId.packageName;
    }

    public int getJobId() {
        return this.jobId.jobId;
    }

    public int getRealId() {
        return  this.jobConfig.realId;
    }

    public String getClassName() {
        return this.jobConfig.className;
    }

    public PersistableBundle getExtras() {
        return jobConfig.extras;
    }

    /**
     * A null pair yields null; elements of the wrong type throw ClassCastException here, while
     * null elements only fail later when a getter dereferences them.
     */
    public static DAJobInfo create(Pair pair){
        return pair == null ? null : new DAJobInfo((DAJobManager.JobId) pair.first , (DAJobManager.JobConfig) pair.second);
    }
}
