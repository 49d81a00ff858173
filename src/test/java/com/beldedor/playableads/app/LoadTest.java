/*
 * Tests of loading an ad, each run against a fresh AdHost in a temporary folder. A test edits
 * host.config or host.ad, then calls serve with the ad zip body (null for the usual ad), then
 * start. Next, await blocks until the host's events hold the given count of that callback.
 * Assertions count the requests the host's server got, check the ad folder on disk, and search
 * lines logged under the TrackingHelper and PLAYABLE_ADS tags.
 */
package com.beldedor.playableads.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beldedor.playableads.AdHost;
import com.beldedor.playableads.storage.FileUtils;
import com.beldedor.playableads.tracking.Logger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Loading: BeldedorPlayableAds, engine, loader, request queue, ad server stand-in, storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AdHost host;

    @Before
    public void setUp() throws Exception {
        // 60000 is the video length in milliseconds, as ShowTest passes it, so no video ends
        // during these tests.
        host = new AdHost(temp.getRoot(), 60000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Joins TrackingHelper messages one per line, so a tracking event name can be found with
     * contains.
     */
    private String tracked() {
        StringBuilder keys = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingHelper")) keys.append(item.msg).append('\n');
        return keys.toString();
    }

    @Test
    public void initLoadsTheAdAndIsReadyInTheCallback() throws Exception {
        host.serve(null).start().await("loaded", 1);

        // The first event must carry ready=true, which shows isReady already holds inside the
        // loaded callback.
        assertEquals("loaded ready=true", host.events.get(0));
        assertTrue(host.ads.isReady());
        // The trailing space keeps a version that only begins with 1002 from matching.
        assertEquals(1, host.requests("POST /video_ads?__pkg=com.beldedor.playableads&__sdk_ver=1002 ", 1));
        String request = host.server.getRequests().get(0);
        assertTrue(request, request.contains("__app_key=key1") && request.contains("__battery_level=0.5"));
        for (String file : AdHost.FILES) assertTrue(file, new File(host.resourceDir("ad1"), file).isFile());
        assertTrue(tracked().contains("_NEW_PA_LOAD {"));
        assertTrue(tracked().contains("_NEW_PA_LOADOK {"));
    }

    @Test
    public void serverErrorIsRetriedThenFails() throws Exception {
        // With nothing served, the host answers HTTP 500. The config request goes out four times,
        // one try and three retries, before the failed callback.
        host.start().await("failed", 1);
        assertEquals(4, host.requests("POST /video_ads", 4));
        assertTrue(tracked().contains("HTTP 500"));
        assertFalse(host.ads.isReady());
    }

    @Test
    public void configWithoutAdsFailsAndTheNextLoadWorks() throws Exception {
        JSONArray ads = host.config.getJSONArray("ads");
        host.config.put("ads", new JSONArray());
        host.serve(null).start().await("failed", 1);

        host.config.put("ads", ads);
        // The same SDK object must still reach loaded ready=true after its earlier failure, once
        // the ads are back.
        host.serve(null).ads.load();
        host.await("loaded ready=true", 1);
    }

    @Test
    public void resourceOfAnotherSizeFails() throws Exception {
        host.ad.put("resourceSize", "12");
        host.serve(null).start().await("failed", 1);
        assertFalse(host.ads.isReady());
    }

    @Test
    public void brokenZipFailsAndItsFolderIsRemoved() throws Exception {
        // A body that is not a zip is fetched once and not retried, and the folder made for it is
        // removed.
        host.serve("not a zip".getBytes("UTF-8")).start().await("failed", 1);
        assertEquals(1, host.requests("GET /ad1.zip", 1));
        assertFalse(host.resourceDir("ad1").exists());
    }

    @Test
    public void adNameWithPathSeparatorFailsWithoutDownload() throws Exception {
        host.ad.put("name", "../ad1");
        host.serve(null).start().await("failed", 1);
        assertEquals(0, host.requests("GET /ad1.zip", 0));
    }

    @Test
    public void gzipWrappedZipLoadsLikeAPlainOne() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(AdHost.zip());
        }
        host.serve(gzip.toByteArray()).start().await("loaded ready=true", 1);
        for (String file : AdHost.FILES) assertTrue(file, new File(host.resourceDir("ad1"), file).isFile());
        assertFalse(new File(host.resourceDir("ad1"), "decrypt").exists());
    }

    @Test
    public void adOnDiskIsReadyWithoutDownload() throws Exception {
        // serve comes first so ad1.zip can be read from host.folder. Unpacking it into
        // BeldedorPlayableAds/resources/ad1 under the files dir makes start report ready with no
        // zip request.
        host.serve(null);
        File zip = new File(host.folder, "ad1.zip");
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "BeldedorPlayableAds/resources/ad1");
        assertTrue(dir.mkdirs());
        assertEquals(FileUtils.UNZIP_OK, FileUtils.unzip(zip.getPath(), dir.getPath()));

        host.start().await("loaded ready=true", 1);
        assertEquals(0, host.requests("GET /ad1.zip", 0));
    }

    @Test
    public void adPastItsTtlIsDeletedAndLoadedAgain() throws Exception {
        // Trace: within 9000 ms of loading, the zip was fetched once. 2000 ms later, 11000 in all,
        // the expired ad has loaded again and been fetched a second time.
        host.ad.put("ttl", 5);
        host.serve(null).start().await("loaded", 1);
        AdHost.idle(9000);
        assertEquals(1, host.requests("GET /ad1.zip", 1));

        AdHost.idle(2000);
        host.await("loaded ready=true", 2);
        assertEquals(2, host.requests("GET /ad1.zip", 2));
    }

    @Test
    public void preloadingDeletesOtherAdsFolders() throws Exception {
        // show leads to a second load, which must delete old_ad and keep ad1.
        host.serve(null).start();
        File stale = host.resourceDir("old_ad");
        assertTrue(stale.mkdirs());
        host.show();
        host.await("loaded", 2);
        assertFalse(stale.exists());
        assertTrue(host.resourceDir("ad1").isDirectory());
    }

    @Test
    public void destroyingTheHostReleasesTheSdk() throws Exception {
        host.serve(null).start().await("loaded", 1);
        BeldedorPlayableAds first = host.ads;
        // Reads playableADEngine.pendingScene.viewStuff by reflection before the destroy, so its
        // frames can be checked after it.
        Object stuff = AdHost.field(AdHost.field(AdHost.field(first, "playableADEngine"), "pendingScene"), "viewStuff");
        host.host.pause().stop().destroy();
        first.show("p1");
        assertNull(shadowOf(host.host.get()).getNextStartedActivity());
        assertTrue("the ad waiting to be shown is released", AdHost.<List<?>>field(stuff, "frames").isEmpty());

        // A fresh start must build a new SDK object rather than reuse the released one.
        host.start().await("loaded ready=true", 2);
        assertNotSame(first, host.ads);
    }

    @Test
    public void debugAndLogLevelTwoSwitchLogLinesOn() throws Exception {
        // With both switches off, log_level alone decides. Level 2 logs the config download line
        // but not the preparing line, which appears only after setDebug(true), on the load that
        // follows show.
        Logger.setVerbose(false);
        Logger.setDebug(false);
        host.config.put("log_level", 2);
        host.serve(null).start().await("loaded", 1);
        assertTrue(logLines().contains("广告配置json下载成功"));
        assertFalse(logLines().contains("开始准备广告"));

        host.ads.setDebug(true);
        host.show();
        host.await("loaded", 2);
        assertTrue(logLines().contains("开始准备广告"));
    }

    private static String logLines() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PLAYABLE_ADS")) lines.append(item.msg).append('\n');
        return lines.toString();
    }
}
