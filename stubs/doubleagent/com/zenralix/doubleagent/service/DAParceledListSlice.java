package com.zenralix.doubleagent.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's list slice: the real engine sends lists across binder in slices; here
 * it is a plain in-memory list that a service fills and a caller reads.
 */
public class DAParceledListSlice {

    private final List list;

    public DAParceledListSlice() {
        this(new ArrayList());
    }

    public DAParceledListSlice(List list) {
        this.list = list;
    }

    /**
     * The held list itself, never null; a service fills it as an out parameter.
     */
    public List getList() {
        return list;
    }
}
