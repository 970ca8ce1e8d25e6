/*
 * Adapts an OverrideMethodHandler to BaseOverrideHandler. The beforeChain and afterChain callbacks
 * go to the wrapped handler, and its return values pass back to the base class unchanged.
 */
package com.zenralix.md.client.hook;

import android.content.Context;

import com.zenralix.doubleagent.BaseOverrideHandler;

import java.lang.reflect.Method;

// Forwards the internal chain callbacks to the public handler.
class OverrideInvoker extends BaseOverrideHandler {

    final OverrideMethodHandler handler;

    OverrideInvoker(OverrideMethodHandler handler) {
        this.handler = handler;
    }

    /**
     * Re-declared here so OverrideMethodHandler, in the same package, can reach the protected base
     * method.
     */
    @Override
    protected void setFakedResult(Object result) {
        super.setFakedResult(result);
    }

    protected boolean beforeChain(Object receiver, Method method, Object[] args, Context appContext) {
        return handler.beforeChain(receiver,method,args,appContext);
    }

    protected Object afterChain(Object receiver, Method method, Object[] args, Object result, Context appContext) {
        return handler.afterChain(receiver,method,args,result,appContext);
    }
}
