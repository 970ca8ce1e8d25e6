package com.zenralix.doubleagent;

import android.content.Context;

import java.lang.reflect.Method;

/** SKELETON */
public class BaseHookHandler {

    protected boolean beforeInvoke(Object receiver, Method method, Object[] args, Context appContext) {
        return false;
    }

    protected Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return result;
    }

    protected void setFakedResult(Object result) {
    }
}
