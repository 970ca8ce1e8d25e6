package com.zenralix.doubleagent.service;

import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's job manager, not the real engine: an in-memory store of the jobs that
 * the apps of virtual users schedule. Each job gets a real id, unique across users, by which the
 * engine would schedule it with the host; nothing is handed to the host's JobScheduler here.
 */
public class DAJobManager {

    /** Real id to the job's (JobId, JobConfig), in scheduling order. */
    private final Map<Integer, Pair<JobId, JobConfig>> jobs = new LinkedHashMap<Integer, Pair<JobId, JobConfig>>();
    private int lastRealId;

    /** Keeps the job, replacing the app's job of the same id (whose real id it keeps); returns the real id. */
    synchronized int schedule(int vuid, String packageName, int jobId, String className, PersistableBundle extras) {
        Pair<JobId, JobConfig> old = find(vuid, packageName, jobId);
        JobId id = new JobId();
        id.vuid = vuid;
        id.packageName = packageName;
        id.jobId = jobId;
        JobConfig config = new JobConfig();
        config.realId = old != null ? old.second.realId : ++lastRealId;
        config.className = className;
        config.extras = extras;
        jobs.put(config.realId, new Pair<JobId, JobConfig>(id, config));
        return config.realId;
    }

    /** The job of that real id, or null. */
    synchronized Pair<JobId, JobConfig> get(int realId) {
        return jobs.get(realId);
    }

    /** Drops the app's job; returns its real id, or 0 when there was none. */
    synchronized int cancel(int vuid, String packageName, int jobId) {
        Pair<JobId, JobConfig> job = find(vuid, packageName, jobId);
        return job == null ? 0 : jobs.remove(job.second.realId).second.realId;
    }

    /** Drops every job of the app in that user, of every app when packageName is null. */
    synchronized void cancelAll(int vuid, String packageName) {
        for (Iterator<Pair<JobId, JobConfig>> it = jobs.values().iterator(); it.hasNext(); ) {
            JobId id = it.next().first;
            if (id.vuid == vuid && (packageName == null || packageName.equals(id.packageName))) {
                it.remove();
            }
        }
    }

    /** The (JobId, JobConfig) pairs of that package, or of all packages when it is null. */
    synchronized List<Pair<JobId, JobConfig>> pending(String packageName) {
        List<Pair<JobId, JobConfig>> list = new ArrayList<Pair<JobId, JobConfig>>();
        for (Pair<JobId, JobConfig> job : jobs.values()) {
            if (packageName == null || packageName.equals(job.first.packageName)) {
                list.add(job);
            }
        }
        return list;
    }

    private Pair<JobId, JobConfig> find(int vuid, String packageName, int jobId) {
        for (Pair<JobId, JobConfig> job : jobs.values()) {
            if (job.first.vuid == vuid && job.first.jobId == jobId && TextUtils.equals(packageName, job.first.packageName)) {
                return job;
            }
        }
        return null;
    }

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
