package com.zenralix.doubleagent.service;

import java.util.List;

/** SKELETON */
public class DAParceledListSlice {
    public List getList() {
        return null;
    }
}
