/*
 * Tests LocalServiceManager, the per-process table of service records, bind flags, serial counters
 * and proxied connections. It also checks how configuration, memory and stop events are passed on
 * to running services. Svc appends each callback it receives to the static list heard. setUp
 * clears that list along with the singletons, so each test sees only its own events.
 */
package com.zenralix.md.client;

import static org.junit.Assert.*;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.os.IBinder;

import com.zenralix.md.EngineTestSupport;
import com.zenralix.md.service.DAActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceManagerTest {

    static final List<String> heard = new ArrayList<>();

    public static class Svc extends Service {
        public IBinder onBind(Intent intent) { return null; }
        public void onConfigurationChanged(Configuration c) { heard.add("config"); }
        public void onTrimMemory(int level) { heard.add("trim" + level); }
        public void onLowMemory() { heard.add("low"); }
        public void onDestroy() { heard.add("destroy"); }
    }

    private LocalServiceManager lsm;

    @Before
    public void setUp() throws Exception {
        EngineTestSupport.resetSingletons();
        DAActivityManager.getInstance(RuntimeEnvironment.getApplication());
        lsm = LocalServiceManager.getInstance();
        heard.clear();
    }

    @Test
    public void recordsFlagsSerialsAndConnections() {
        ComponentName cn = new ComponentName("com.a", "com.a.S");
        // With true the call only looks a record up, giving null for an unknown component. With
        // false it creates one, and later lookups return that same record.
        assertNull(lsm.getServiceRecord(cn, true));
        assertSame(lsm.getServiceRecord(cn, false), lsm.getServiceRecord(cn, true));
        lsm.SetBindServiceFlags(cn, 5);
        assertEquals(5, lsm.getBindServiceFlags(cn));
        // A component whose flags were never set reads as 0.
        assertEquals(0, lsm.getBindServiceFlags(new ComponentName("com.a", "com.a.T")));
        // Serials count up from 1, separately for each key.
        assertEquals(1, lsm.getServiceSerial("k"));
        assertEquals(2, lsm.getServiceSerial("k"));
        assertEquals(1, lsm.getServiceSerial("j"));

        IServiceConnection conn = new IServiceConnection.Default();
        // A proxy is made once per connection, and the same proxy is returned by release. A second
        // release finds nothing and returns null.
        IServiceConnection proxy = lsm.getProxyServiceConnection(conn);
        assertSame(proxy, lsm.getProxyServiceConnection(conn));
        assertSame(proxy, lsm.releaseServiceConnection(conn));
        assertNull(lsm.releaseServiceConnection(conn));
    }

    @Test
    public void servicesHearEventsAndEndWhenStopped() {
        Service a = Robolectric.buildService(Svc.class).get();
        lsm.setServiceProxy(a);
        ComponentName cn = new ComponentName(a, Svc.class);
        // setServiceProxy registered the record. With startId set to 2, a stop with id 1 is
        // refused, and a stop with id 2 ends the service and drops its record.
        lsm.getServiceRecord(cn, true).startId = 2;
        assertEquals(1, lsm.getRunningServicesInCurrentProcess().size());
        lsm.updateConfiguration(new Configuration());
        lsm.updateTrimMemory(20);
        lsm.updateLowMemory();
        assertFalse(lsm.stopServiceInCurrentProcess(cn, 1));
        assertTrue(lsm.stopServiceInCurrentProcess(cn, 2));
        assertNull(lsm.getServiceRecord(cn, true));
        // The service is registered again so that forceStop has something to destroy. This
        // produces the second "destroy" in heard.
        lsm.setServiceProxy(a);
        lsm.forceStop();
        assertTrue(lsm.getRunningServicesInCurrentProcess().isEmpty());
        // Events are recorded in call order. The stop and the force stop each call onDestroy once.
        assertEquals("[config, trim20, low, destroy, destroy]", heard.toString());
    }
}
