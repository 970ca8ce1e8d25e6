/*
 * Each getter reads the wrapped record's field on every call, and create is the only way to build
 * one, since the constructor is private.
 */
package com.zenralix.md.service;

/**
 * Read-only view over the service-side DAUser.
 */
public class DAUser {

    private com.zenralix.doubleagent.service.DAUser wrapped;

    private DAUser(com.zenralix.doubleagent.service.DAUser wrapped) {
        this.wrapped = wrapped;
    }

    public int getId() {
        return wrapped.id;
    }

    public long getCreationTime() {
        return wrapped.creationTime;
    }

    public static DAUser create(com.zenralix.doubleagent.service.DAUser user) {
        // A null record gives null instead of an empty wrapper, so a wrapper always holds a
        // record.
        return user == null ? null : new DAUser(user);
    }
}
