package com.zenralix.doubleagent.service;

/**
 * Stand-in for the engine's record of one virtual user.
 */
public class DAUser {
    public int id;
    public long creationTime;

    public DAUser(int id, long creationTime) {
        this.id = id;
        this.creationTime = creationTime;
    }
}
