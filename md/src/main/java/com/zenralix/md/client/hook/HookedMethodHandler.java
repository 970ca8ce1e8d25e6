/*
 * Public base for hook callbacks. Each instance builds its own HookInvoker in the constructor, and
 * that invoker routes BaseHookHandler calls back to the methods here.
 */
package com.zenralix.md.client.hook;

import android.content.Context;

import java.lang.reflect.Method;

public class HookedMethodHandler {

    private HookInvoker invoker;

    public HookedMethodHandler() {
        invoker = new HookInvoker(this);
    }

    /**
     * Default returns false and does nothing; subclasses override it, and afterInvoke below.
     */
    protected boolean beforeInvoke(Object receiver, Method method, Object[] args, Context appContext) {
        return false;
    }

    protected Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return result;
    }

    protected void setFakedResult(Object result) {
        invoker.setFakedResult(result);
    }

    HookInvoker getInvoker() {
        return invoker;
    }


}
