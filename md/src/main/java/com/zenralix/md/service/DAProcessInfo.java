/*
 * Wraps activity-service process records as read-only views. create turns a list of records into a
 * list of views. Each getter reads the record's field on every call, so getPackages hands back the
 * record's own set rather than a copy.
 */
package com.zenralix.md.service;

import com.zenralix.doubleagent.service.ActivityManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Read-only view over an ActivityManagerService.ProcessRecord.
 */
public class DAProcessInfo {

    private ActivityManagerService.ProcessRecord wrapped;

    private DAProcessInfo(ActivityManagerService.ProcessRecord wrapped) {
        this.wrapped = wrapped;
    }

    public int getPid() {
        return wrapped.pid;
    }

    public int getUserId() {
        return wrapped.userId;
    }

    public String getProcessName() {
        return wrapped.processName;
    }

    public Set getPackages() {
        return wrapped.pkgList;
    }

    /**
     * A null list gives null; otherwise a new List with one view per record, in order.
     */
    public static List create(List<ActivityManagerService.ProcessRecord> records) {
        if (records == null) {
            return null;
        }
        // The list is sized to the input so it need not grow. A null record in the input still
        // gets a view, and that view's getters throw NullPointerException.
        List<DAProcessInfo> infos = new ArrayList<DAProcessInfo>(records.size());
        for (ActivityManagerService.ProcessRecord record : records) {
            infos.add(new DAProcessInfo(record));
        }
        return infos;
    }
}
