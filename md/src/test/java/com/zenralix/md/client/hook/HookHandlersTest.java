/*
 * Tests the two hook handler bases. When beforeInvoke or beforeChain returns true, the invoker
 * returns the faked result without calling the real method. When it returns false, the real
 * List.add runs, and afterInvoke or afterChain builds the return value from its result. The list's
 * size shows how many real calls happened.
 */
package com.zenralix.md.client.hook;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HookHandlersTest {

    @Test
    public void trueFromBeforeGivesTheFakedResultElseAfterSeesTheCall() throws Throwable {
        List<Object> list = new ArrayList<>();
        Method add = List.class.getMethod("add", Object.class);
        Object[] fake = {"fake"};
        Object[] x = {"x"};
        HookedMethodHandler h = new HookedMethodHandler() {
            protected boolean beforeInvoke(Object r, Method m, Object[] a, Context c) {
                setFakedResult("faked");
                // An identity comparison picks the path, so only the fake array short-circuits.
                // The faked result is set on both paths but used only when true is returned.
                return a == fake;
            }

            protected Object afterInvoke(Object r, Method m, Object[] a, Object result, Context c) {
                return "after:" + result;
            }
        };
        OverrideMethodHandler o = new OverrideMethodHandler() {
            protected boolean beforeChain(Object r, Method m, Object[] a, Context c) {
                setFakedResult("chained");
                return a == fake;
            }

            protected Object afterChain(Object r, Method m, Object[] a, Object result, Context c) {
                return "chain:" + result;
            }
        };
        assertEquals("faked", h.getInvoker().invoke(list, add, fake, null));
        assertEquals("chained", o.getInvoker().chain(list, add, fake, null));
        assertTrue(list.isEmpty());
        // Only the two calls with x reach List.add. Each real result, true, is passed through the
        // after hook, and the list ends with 2 elements.
        assertEquals("after:true", h.getInvoker().invoke(list, add, x, null));
        assertEquals("chain:true", o.getInvoker().chain(list, add, x, null));
        assertEquals(2, list.size());
    }
}
