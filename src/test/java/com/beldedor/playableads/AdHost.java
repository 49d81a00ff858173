/*
 * Shared test fixture. The constructor starts an AdServer on a folder and points the SDK at it,
 * and serve writes the config, the zip and the ping files into that folder. start creates the host
 * screen and initialises the SDK with a listener that records each callback, and show opens the ad
 * activity. Tests then drive time with idle, touches with swipe, and waiting with await and
 * requests; stop tears down both the screen and the server.
 */
package com.beldedor.playableads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beldedor.adserver.AdServer;
import com.beldedor.playableads.app.BeldedorPlayableAds;
import com.beldedor.playableads.app.PlayableEventListener;
import com.beldedor.playableads.scene.view.BeldedorPlayableActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host app's part in the tests: an ad served by the ad server stand-in, the app's screen, the
 * SDK started on it, and the callbacks it heard.
 */
public final class AdHost {
    /**
     * The entry names of the default resource zip, each entry holding its own name as bytes.
     */
    public static final String[] FILES = {"img1.png", "img2.png", "v1.mp4", "v2.mp4", "bgm.mp3"};
    /**
     * Written with single quotes and turned into JSON by the replace at the end. It holds one ad
     * with three scenes. Scene 1 plays v1.mp4 with background music, one image and a full-screen
     * area with three gestures. Scene 2 plays v2.mp4 with the banner. Scene 3 has no video and a
     * full-screen area with two gestures.
     */
    private static final String CONFIG = ("{'log_level':0,'ver':'3','ads':[{'name':'ad1','adId':5,'orientation':1,"
            + "'resourceUrl':'{server}/ad1.zip','redirectUrl':'https://example.com/app',"
            + "'impressionLogUrl':['{server}/imp'],'clickLogUrl':['{server}/clk'],"
            + "'minTimes':3,'maxTimes':20,'rewardTimes':8,'ttl':3600,'backgroundMusic':{'source':'bgm.mp3'},"
            + "'banner':{'images':[{'image':'img2.png','x':0,'y':0.9,'w':1,'h':0.1}]},'scenes':["
            + "{'identity':1,'nextScene':2,'video':'v1.mp4','isBgmPlaying':true,"
            + "'images':[{'image':'img1.png','x':0.25,'y':0.5,'w':0.5,'h':0.25}],'touchableArea':[{'x':0,'y':0,'w':1,"
            + "'h':1,'gestures':[{'type':0,'nextScene':-4},{'type':1,'nextScene':2},{'type':2,'nextScene':-3}]}]},"
            + "{'identity':2,'nextScene':3,'video':'v2.mp4','isBannerShowing':true},"
            + "{'identity':3,'nextScene':-3,'touchableArea':[{'x':0,'y':0,'w':1,'h':1,"
            + "'gestures':[{'type':0,'nextScene':-1},{'type':1,'nextScene':-2}]}]}]}]}").replace('\'', '"');

    public static class HostActivity extends Activity {
    }

    public final File folder;
    public final AdServer server;
    public final JSONObject config;
    public final JSONObject ad;
    /**
     * Copy-on-write, so await can iterate the list while listener callbacks add entries.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public ActivityController<HostActivity> host;
    public BeldedorPlayableAds ads;

    /** Video and audio play for videoMs under Robolectric. */
    public AdHost(File folder, final int videoMs) throws Exception {
        this.folder = folder;
        server = new AdServer(folder);
        // Set before start creates the SDK, so that the SDK's requests reach this server.
        System.setProperty("playableads.api", server.getBaseUrl());
        config = new JSONObject(CONFIG);
        ad = config.getJSONArray("ads").getJSONObject(0);
        // Global to ShadowMediaPlayer: every media source created afterwards reports videoMs as
        // its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoMs, 0));
    }

    /** Serves the config and this resource (null: a zip of FILES) with pings that answer 200. */
    public AdHost serve(byte[] resource) throws Exception {
        if (resource == null) resource = zip();
        Files.write(new File(folder, "ad1.zip").toPath(), resource);
        // Added only when absent, so a test can set its own resourceSize on ad before serve;
        // otherwise it is the resource's byte length as a string.
        if (!ad.has("resourceSize")) ad.put("resourceSize", String.valueOf(resource.length));
        Files.write(new File(folder, "config.json").toPath(), config.toString().getBytes("UTF-8"));
        // Empty files for the impression and click URLs in the config.
        new File(folder, "imp").createNewFile();
        new File(folder, "clk").createNewFile();
        return this;
    }

    public static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's directory, so the bytes are read only after
        // the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : FILES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    /** The app's screen, and the SDK started on it as a host app starts it. */
    public AdHost start() {
        host = Robolectric.buildActivity(HostActivity.class).setup();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Battery at 50 of 100, sent sticky so a later registration receives it at once.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
        host.get().sendStickyBroadcast(battery);
        ads = BeldedorPlayableAds.getInstance(host.get());
        ads.init("key1");
        ads.addEventListener(new PlayableEventListener() {
            public void onAdLoadSuccess() {
                // Records whether the ad was ready at load time, so await can wait for "loaded
                // ready=true" in particular.
                events.add("loaded ready=" + ads.isReady());
            }

            public void onAdLoadFailed() {
                events.add("failed");
            }

            public void onAdClicked() {
                events.add("clicked");
            }

            public void onAdClosed() {
                events.add("closed");
            }

            public void onAdDisplayed() {
                events.add("displayed");
            }

            public void onAdReward() {
                events.add("reward");
            }

            public void onAdDontReward(String why) {
                events.add("noReward " + why);
            }
        });
        return this;
    }

    public File resourceDir(String name) {
        // The folder under the host's files directory where the tests look for the unpacked
        // resources of the ad with this name.
        return new File(host.get().getFilesDir(), "BeldedorPlayableAds/resources/" + name);
    }

    /** Runs the main looper until the callbacks heard hold event count times, for 10 s at most. */
    public void await(String event, int count) throws InterruptedException {
        // 200 rounds of 50 ms. Entries are counted by prefix, so "loaded" matches both ready=true
        // and ready=false.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            // Recounted from scratch each round, since events only grows.
            for (String e : events) if (e.startsWith(event)) seen++;
            if (seen >= count) return;
            Thread.sleep(50);
        }
        fail("no " + count + " x " + event + " in " + events);
    }

    /** How many requests the server got whose line starts so, once expected came or 5 s passed. */
    public int requests(String start, int expected) throws InterruptedException {
        int n = 0;
        // Up to 50 checks 100 ms apart, recounting the server's request lines each time.
        for (int i = 0; i < 50; i++) {
            n = 0;
            for (String line : server.getRequests()) if (line.startsWith(start)) n++;
            if (n >= expected) break;
            Thread.sleep(100);
        }
        // A last pause gives late requests time to arrive before the next step, but n stays the
        // count from the final check.
        Thread.sleep(200);
        return n;
    }

    public ActivityController<BeldedorPlayableActivity> show() throws InterruptedException {
        await("loaded ready=true", 1);
        ads.show("p1");
        // Robolectric records the activity instead of launching it, so it is built here from the
        // recorded intent.
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        ActivityController<BeldedorPlayableActivity> activity =
                Robolectric.buildActivity(BeldedorPlayableActivity.class, started).setup();
        // Runs whatever the activity posted for the current time without moving the clock.
        idle(0);
        return activity;
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void stop() {
        // The host is torn down only if start ran; the server is stopped either way.
        if (host != null) host.pause().stop().destroy();
        server.stop();
    }

    /** A touch on view that moves by dx, dy before it is lifted. */
    public static void swipe(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down at 5,5 and up at 5+dx, 5+dy, with the same time and no move in between; for example
        // swipe(v, 100, 0) lifts at 105,5.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        idle(0);
    }

    public static ViewGroup content(Activity activity) {
        // The first child of the content frame is the view the activity passed to setContentView.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Looks only at fields declared on the owner's own class, not inherited ones; a
            // failure becomes an AssertionError that fails the test.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
