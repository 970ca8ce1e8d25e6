package com.zenralix.doubleagent;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the engine's base of hooked-method handlers; not the real engine, which installs
 * the hooks. The engine side runs a hooked call through invoke: beforeInvoke returning true means
 * the faked result stands and the method is not called.
 */
public class BaseHookHandler {

    private Object fakedResult;

    protected boolean beforeInvoke(Object receiver, Method method, Object[] args, Context appContext) {
        return false;
    }

    protected Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return result;
    }

    protected void setFakedResult(Object result) {
        fakedResult = result;
    }

    /**
     * Runs one hooked call: the faked result when beforeInvoke returns true, else the method's
     * result as afterInvoke hands it back. The method's own exception is rethrown as is.
     */
    public Object invoke(Object receiver, Method method, Object[] args, Context appContext) throws Throwable {
        fakedResult = null;
        if (beforeInvoke(receiver, method, args, appContext)) {
            return fakedResult;
        }
        Object result;
        try {
            result = method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return afterInvoke(receiver, method, args, result, appContext);
    }
}
