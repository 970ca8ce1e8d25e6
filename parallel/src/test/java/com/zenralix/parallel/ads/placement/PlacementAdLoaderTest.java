/*
 * Drives placement ad loading against a policy file written into the app's files directory.
 * PlacementAdLoader reads page policies through PlacementManager and tries the page's ad sources
 * in order, reporting each source to its own callback and the outcome to one listener. Repeat
 * loads are served from a cache. setUp clears static state so each test sees only its own file,
 * and waitFor pumps the main looper while background work finishes.
 */
package com.zenralix.parallel.ads.placement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenralix.parallel.*;
import com.zenralix.parallel.utility.BitmapDiskCache;
import com.zenralix.parallel.utility.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlacementAdLoaderTest {
    /**
     * An expire time far enough ahead that a policy written with it never counts as expired in
     * these tests.
     */
    private static final String LATER = "20991231235959";
    /**
     * Page 5 lists sources 5 then 6, refresh interval 40, order 3, rope, topic and foreground
     * info, and one AdInfo whose tx placement id is g1.
     */
    private static final String PAGE5 = "{pageId:5,enable:true,adRefreshInterval:40,order:3,info:{ropeUrl:'r',topicId:'t',"
            + "foreground:'f'},ads:[{adSources:[5,6],adWaitTime:[100,200],baiduPlacementId:'',txPlacementId:'g1'}]}";
    private final List<String> calls = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps static fields between tests. Nulling every static non-final field of
        // these classes forces their singletons and caches to rebuild from the policy each test
        // writes.
        for (Class<?> c : new Class<?>[]{PlacementManager.class, AdCache.class, PreferenceStore.class,
                BitmapDiskCache.class, ImageCacheManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private void write(int id, String expire, String placements) throws Exception {
        // Overwrites the policy file. A manager that has already loaded it sees the change only
        // after loadPolicy or its own refresh.
        Files.write(new File(app.getFilesDir(), "ad_policy.json").toPath(), ("{policyId:" + id + ",expireTime:" + expire
                + ",bdAppId:'b',txAppId:'t',placements:[" + placements + "]}").getBytes());
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Runs up to 500 rounds, each moving fake time 100 ms and sleeping 10 ms of real time so
        // background threads can post back. The final assert turns a timeout into a failure rather
        // than a hang.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Object load(PlacementAdLoader loader) throws Exception {
        // A single slot takes either the ad list or the AdException, whichever the listener
        // receives.
        Object[] r = new Object[1];
        AdLoadRequest request = new AdLoadRequest(2, new AdLoadRequest.AdLoadListener() {
            public void onSuccess(List<Ad> ads) { r[0] = ads; }
            public void onError(AdException e) { r[0] = e; }
        });
        // The callbacks for sources 5 and 6 log each source's outcome into calls, which records
        // the order in which the sources were tried.
        for (int s = 5; s < 7; s++) {
            int source = s;
            request.setCallback(s, new AdLoadCallback() {
                public void onLoaded(List<? extends Ad> ads) { calls.add(source + "ok"); }
                public void onFailed(AdException e) { calls.add(source + "fail"); }
            });
        }
        loader.load(request);
        waitFor(() -> r[0] != null);
        return r[0];
    }

    private Ad first(PlacementAdLoader loader) throws Exception {
        return ((List<Ad>) load(loader)).get(0);
    }

    private AdException error(int page) throws Exception {
        return (AdException) load(new PlacementAdLoader(app, page));
    }

    @Test
    public void loadsPageAdsInSourceOrderThenFromCache() throws Exception {
        write(7, LATER, PAGE5 + ",{pageId:8,enable:true,ads:[{adSources:[6],txPlacementId:'g'},"
                + "{adSources:[6]},{adSources:[6]}]}");
        PlacementAdLoader loader = new PlacementAdLoader(app, 5);
        List<Ad> ads = (List<Ad>) load(loader);
        // Source 5 is tried first and fails; source 6 then fills the request for 2 ads.
        assertEquals(Arrays.asList("5fail", "6ok"), calls);
        assertEquals(2, ads.size());
        Ad ad = ads.get(0);
        assertEquals(6, ad.getAdSource());
        assertEquals("g1", ad.getTitle());
        assertEquals(5, ad.getExtras().getInt("pageId"));
        assertEquals(7, ad.getExtras().getInt("policyId"));
        assertTrue(loader.hasCache());
        calls.clear();
        // A new loader for the same page returns the very same cached ad. Source 5 is still tried
        // first, so only 5fail is logged.
        assertSame(ad, first(new PlacementAdLoader(app, 5)));
        assertEquals(Arrays.asList("5fail"), calls);
        loader.refresh();
        assertFalse(loader.hasCache());
        // The first AdInfo fills the count; each later one still takes one cached ad.
        assertEquals(4, ((List<Ad>) load(new PlacementAdLoader(app, 8))).size());
    }

    @Test
    public void failuresReachListenerWithTheirCodes() throws Exception {
        // Page 3 has no enable flag, page 4 names only source 9, page 6 has an empty tx placement
        // id, page 9 has null sources, and page 99 is absent.
        write(7, LATER, PAGE5 + ",{pageId:3,ads:[]},{pageId:4,enable:true,ads:[{adSources:[9]}]},"
                + "{pageId:6,enable:true,ads:[{adSources:[6],txPlacementId:''}]},{pageId:9,enable:true,ads:[{adSources:null}]}");
        assertEquals("placement policy disable", error(3).getMessage());
        assertEquals("placement policy null", error(99).getMessage());
        assertEquals(20000, error(4).getCode());
        assertEquals(30000, error(6).getCode());
        assertNotNull(error(9));
        // With no active network, even page 5, which loads in the other tests, fails with code
        // 10000.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(10000, error(5).getCode());
    }

    @Test
    public void gettersReadPolicyAndFallBack() throws Exception {
        // Before any file is written, the manager already has a policy for page 2.
        assertNotNull(PlacementManager.getInstance(app).getPolicy().getPlacementPolicy(2));
        write(7, LATER, PAGE5 + ",{pageId:3}");
        // The manager was loaded by the previous call, so it reads the new file only after
        // loadPolicy.
        PlacementManager.getInstance(app).loadPolicy();
        PlacementAdLoader l = new PlacementAdLoader(app, 5);
        assertTrue(l.isEnable());
        // adRefreshInterval 40 comes back as 40000. Page 3 has no interval and gets 20000, and an
        // absent page gets 30000.
        assertEquals(40000, l.getRefreshInterval());
        assertEquals(Arrays.asList(100L, 200L), l.getAdWaitTime());
        assertEquals(3, l.getOrder());
        assertEquals("r", l.getRopeUrl());
        assertEquals("t", l.getTopicId());
        assertEquals("f", l.getForegroundInfo());
        assertEquals(20000, new PlacementAdLoader(app, 3).getRefreshInterval());
        // An absent page falls back to these defaults: disabled, order 1, null wait times, null
        // rope url and topic, and an empty foreground string.
        l = new PlacementAdLoader(app, 99);
        assertFalse(l.isEnable());
        assertEquals(30000, l.getRefreshInterval());
        assertNull(l.getAdWaitTime());
        assertEquals(1, l.getOrder());
        assertNull(l.getRopeUrl());
        assertNull(l.getTopicId());
        assertEquals("", l.getForegroundInfo());
    }

    @Test
    public void expiredPolicyIsKeptForTheLoadWhileTheManagerRefreshes() throws Exception {
        // The loader is built while the expired policy 1 is on file, and the file is then replaced
        // by policy 7.
        write(1, "20000101000000", PAGE5);
        PlacementAdLoader loader = new PlacementAdLoader(app, 5);
        write(7, LATER, PAGE5);
        // The first load still answers from policy 1 while the manager refreshes. The load after
        // the refresh uses policy 7.
        assertEquals(1, first(loader).getExtras().getInt("policyId"));
        waitFor(() -> !PlacementManager.getInstance(app).getPolicy().isExpired());
        assertEquals(7, first(loader).getExtras().getInt("policyId"));
    }

    private Bitmap splash(String url) throws Exception {
        // Writes a page 2 policy whose info holds startUp only when a url is given, then reloads
        // it before the splash loader asks.
        write(7, LATER, "{pageId:2,enable:true,expireTime:" + LATER + ",info:{" + (url != null ? "startUp:'" + url + "'" : "") + "}}");
        PlacementManager.getInstance(app).loadPolicy();
        return new SplashPlacementLoader(app).getSplashBitmap();
    }

    @Test
    public void splashImageIsFetchedKeptAndReplaced() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes a free loopback port, and every path is answered with the same 3x2 PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        String a = base + "/a.png", b = base + "/b.png";
        BitmapDiskCache disk = BitmapDiskCache.getInstance();
        try {
            // The first request for url a returns null and starts the download. Once the image is
            // on disk, Splash_Url holds a and later requests return the 3-pixel-wide bitmap.
            assertNull(splash(a));
            waitFor(() -> disk.get(a) != null);
            assertEquals(a, PreferenceStore.getInstance().getString("Splash_Url"));
            assertEquals(3, splash(a).getWidth());
            // Switching to url b downloads b and drops a from the disk cache.
            splash(b);
            waitFor(() -> disk.get(b) != null);
            assertNull(disk.get(a));
            // With no url in the policy, the stored b image (height 2) is still returned, and
            // Splash_Url keeps b.
            assertEquals(2, splash(null).getHeight());
            assertEquals(b, PreferenceStore.getInstance().getString("Splash_Url"));
        } finally {
            server.stop(0);
        }
    }
}
