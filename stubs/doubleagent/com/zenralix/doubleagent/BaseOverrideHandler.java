package com.zenralix.doubleagent;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the engine's base of overriding handlers; not the real engine, which chains them
 * into the overridden calls. The engine side runs a call through chain: beforeChain returning true
 * means the faked result stands and the method is not called.
 */
public class BaseOverrideHandler {

    private Object fakedResult;

    protected boolean beforeChain(Object receiver, Method method, Object[] args, Context appContext) {
        return false;
    }

    protected Object afterChain(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return result;
    }

    protected void setFakedResult(Object result) {
        fakedResult = result;
    }

    /**
     * Runs one overridden call: the faked result when beforeChain returns true, else the method's
     * result as afterChain hands it back. The method's own exception is rethrown as is.
     */
    public Object chain(Object receiver, Method method, Object[] args, Context appContext) throws Throwable {
        fakedResult = null;
        if (beforeChain(receiver, method, args, appContext)) {
            return fakedResult;
        }
        Object result;
        try {
            result = method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return afterChain(receiver, method, args, result, appContext);
    }
}
