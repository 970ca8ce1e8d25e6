package com.zenralix.doubleagent.service;

/** SKELETON */
public class DAUser {
    public int id;
    public long creationTime;
}
