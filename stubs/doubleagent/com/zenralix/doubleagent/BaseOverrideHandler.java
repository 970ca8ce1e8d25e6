package com.zenralix.doubleagent;

import android.content.Context;

import java.lang.reflect.Method;

/** SKELETON */
public class BaseOverrideHandler {

    protected boolean beforeChain(Object receiver, Method method, Object[] args, Context appContext) {
        return false;
    }

    protected Object afterChain(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return result;
    }

    protected void setFakedResult(Object result) {
    }
}
