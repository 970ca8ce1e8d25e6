package com.zenralix.doubleagent.service;

/** SKELETON */
public class DANotificationRecord {
    public int id;
    public String tag;
}
