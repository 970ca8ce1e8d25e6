/*
 * Public base for chain callbacks, built like HookedMethodHandler. Each instance owns one
 * OverrideInvoker, constructed with this handler, which calls back into the methods below.
 */
package com.zenralix.md.client.hook;

import android.content.Context;

import java.lang.reflect.Method;

public class OverrideMethodHandler {

    private OverrideInvoker invoker;

    public OverrideMethodHandler() {
        invoker = new OverrideInvoker(this);
    }

    protected void setFakedResult(Object result) {
        invoker.setFakedResult(result);
    }

    /**
     * Default returns false; afterChain below returns its result unchanged until a subclass
     * overrides them.
     */
    protected boolean beforeChain(Object receiver, Method method, Object[] args, Context appContext) {
        return false;
    }

    protected Object afterChain(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return result;
    }

    OverrideInvoker getInvoker() {
        return invoker;
    }
}
