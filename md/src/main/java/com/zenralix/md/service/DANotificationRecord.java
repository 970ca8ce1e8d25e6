/*
 * Read-only wrapper exposing the id and tag of the service record of the same simple name, which
 * is why that type is written fully qualified. create maps a null record to null.
 */
package com.zenralix.md.service;

public class DANotificationRecord {

    private com.zenralix.doubleagent.service.DANotificationRecord wrapped;

    private DANotificationRecord(com.zenralix.doubleagent.service.DANotificationRecord record) {
        this.wrapped = record;
    }

    public int getId() {
        return wrapped.id;
    }

    public String getTag() {
        return wrapped.tag;
    }

    public static DANotificationRecord create(com.zenralix.doubleagent.service.DANotificationRecord record) {
        return record == null ? null : new DANotificationRecord(record);
    }
}
