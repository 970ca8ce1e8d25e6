/*
 * Checks three things. Plugin and client registrations end up in the engine's
 * PluginResourceManager. The plugin and theme config views read the service-side fields.
 * Configuration and WhiteLists expose the engine's own collections rather than copies. setUp drops
 * the singletons first, so PluginResourceManager.getInstance builds a new manager for each test.
 */
package com.zenralix.md;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;

import com.zenralix.doubleagent.GlobalConfig;
import com.zenralix.doubleagent.WhiteListConfig;
import com.zenralix.doubleagent.client.PluginResourceManager;
import com.zenralix.md.config.*;
import com.zenralix.md.plugin.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginConfigurationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        EngineTestSupport.resetSingletons();
    }

    @Test
    public void pluginRegistrationsReachTheEngineAndConfigViewsReadIt() {
        DAPlugin plugin = new DAPlugin();
        plugin.attachContext(ctx, "/p");
        DAPluginClient client = new DAPluginClient();
        client.attachContext(ctx, "/c");
        assertSame(ctx, plugin.getContext());
        assertEquals("/c", client.getRootDir());
        client.setThemeResourceCookie(7);
        SparseIntArray table = new SparseIntArray();
        table.put(1, 2);
        client.registerIdentifierMapping(table);
        client.registerIdentifierMapping(3, 4);
        client.registerFileMapping("/merged", "/local");
        // The table is changed after the identifier registration, but id 1 still maps to 2. The
        // color mapping registered after the change sees the new value 6.
        table.put(1, 6);
        client.registerColorMapping(table);
        PluginResourceManager rm = PluginResourceManager.getInstance();
        assertEquals(7, rm.getThemeResourceCookie());
        assertEquals(2, rm.getMappedIdentifier(1));
        assertEquals(4, rm.getMappedIdentifier(3));
        // An id with no mapping comes back unchanged, so 9 maps to 9.
        assertEquals(9, rm.getMappedIdentifier(9));
        assertEquals("/local", rm.getMappedFile("/merged"));
        assertEquals(6, rm.getMappedColor(1));

        // Each service-side object gets only one field set, which is enough to show that the view
        // reads that field.
        var pc = new com.zenralix.doubleagent.service.plugin.PluginConfig();
        pc.minSdk = 21;
        var tc = new com.zenralix.doubleagent.service.plugin.ThemeConfig();
        tc.targetLastModified = 5;
        assertEquals(21, PluginConfig.create(pc).getMinSDK());
        assertEquals(5, ThemeConfig.create(tc).getTargetLastModified());
    }

    @Test
    public void configurationAndWhiteListsShowTheEngineCollections() {
        assertEquals(GlobalConfig.MANAGE_NOTIFICATIONS, Configuration.manageNotifications());
        // The element is added through Configuration and then removed from GlobalConfig, and the
        // removal succeeds. So the getter returns the engine's collection itself. Removing the
        // element also leaves the shared static collection as it was for later tests.
        Configuration.getShareMediaTypes().add("x/y");
        assertTrue(GlobalConfig.SHARE_MEDIA_TYPES.remove("x/y"));
        assertTrue(WhiteLists.SYSTEM_PROTECT_BROADCAST_ACTIONS.contains(Intent.ACTION_BOOT_COMPLETED));
        // GMS counts as a core app and FACEBOOK does not. An entry put into WHITE_LIST_APPS makes
        // a package core until it is removed through WhiteListConfig, so both names refer to one
        // map.
        assertTrue(WhiteLists.isCoreApp(WhiteLists.GMS));
        assertFalse(WhiteLists.isCoreApp(WhiteLists.FACEBOOK));
        WhiteLists.WHITE_LIST_APPS.put("com.y", "Y");
        assertTrue(WhiteLists.isCoreApp("com.y"));
        WhiteListConfig.WHITE_LIST_APPS.remove("com.y");
        assertFalse(WhiteLists.isCoreApp("com.y"));
    }
}
