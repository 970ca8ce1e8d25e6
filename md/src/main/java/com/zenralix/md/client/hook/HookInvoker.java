/*
 * Adapts a HookedMethodHandler to BaseHookHandler. Each beforeInvoke or afterInvoke callback goes
 * to the wrapped handler, and the handler's return value goes back to the base class as is.
 */
package com.zenralix.md.client.hook;

import android.content.Context;

import com.zenralix.doubleagent.BaseHookHandler;

import java.lang.reflect.Method;

// Forwards the internal hook callbacks to the public handler.
class HookInvoker extends BaseHookHandler {
    final HookedMethodHandler handler;

    HookInvoker(HookedMethodHandler handler) {
        this.handler = handler;
    }

    protected boolean beforeInvoke(Object receiver, Method method, Object[] args, Context appContext) {
        return handler.beforeInvoke(receiver,method,args, appContext);
    }

    protected Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return handler.afterInvoke(receiver,method, args, result, appContext);
    }

    /**
     * Re-declared in this package so that HookedMethodHandler, a class in the same package, can
     * call the protected base method; the behaviour stays the base class's.
     */
    @Override
    protected void setFakedResult(Object result) {
        super.setFakedResult(result);
    }
}
