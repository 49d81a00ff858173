/*
 * Runs one ad from first request to close inside a single test. The ad server's base URL goes into
 * the playableads.api system property before the SDK is created. The host screen and a sticky
 * battery broadcast are then set up, and the SDK is initialised with a listener that shows the ad
 * on its first load success. The test pumps the main looper until show starts an activity, builds
 * that activity itself, moves the clock through the scenes, presses back and prints the tracking
 * log.
 */
package com.beldedor.playableads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.beldedor.adserver.AdServer;
import com.beldedor.playableads.app.BeldedorPlayableAds;
import com.beldedor.playableads.app.PlayableEventListener;
import com.beldedor.playableads.scene.view.BeldedorPlayableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/**
 * The host app's part, on Robolectric: it serves the sample ad from the ad server stand-in, loads
 * it through the SDK, shows it when it is loaded, plays it to its last scene and closes it there.
 * Run it with: mvn -q test -Dtest=ExampleHostApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {

    /** The app's own screen. */
    public static class HostActivity extends Activity {
    }

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(new File("stubs/sample-ad"));
        // Set before getInstance and init so that the SDK's requests go to the local server.
        System.setProperty("playableads.api", server.getBaseUrl());
        // What a phone has and Robolectric lacks: a battery status, and media that plays 3 s.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Sticky, so any later registration for the battery action receives this 80 of 100 at
        // once.
        host.sendStickyBroadcast(battery);
        // Every media source reports a 3000 ms length, which the scene idles below are measured
        // against.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        final BeldedorPlayableAds ads = BeldedorPlayableAds.getInstance(host);
        ads.setDebug(true);
        ads.init("example-aff-key");
        ads.addEventListener(new PlayableEventListener() {
            // Keeps a second show from happening if load success is reported again.
            private boolean shown;

            public void onAdLoadSuccess() {
                System.out.println("host: onAdLoadSuccess");
                // Shows only when the SDK reports an ad ready; the flag is set before show, so a
                // callback that comes back in during show cannot show twice.
                if (!shown && ads.isReady()) {
                    shown = true;
                    ads.show("example-placement");
                }
            }

            public void onAdLoadFailed() {
                System.out.println("host: onAdLoadFailed");
            }

            public void onAdClicked() {
                System.out.println("host: onAdClicked");
            }

            public void onAdClosed() {
                System.out.println("host: onAdClosed");
            }

            public void onAdDisplayed() {
                System.out.println("host: onAdDisplayed");
            }

            public void onAdReward() {
                System.out.println("host: onAdReward");
            }

            public void onAdDontReward(String why) {
                System.out.println("host: onAdDontReward " + why);
            }
        });

        // Robolectric records the started activity; the host builds it, as the system would.
        Intent started = null;
        // Up to 400 rounds of 50 ms, about 20 s, of idling the main looper and sleeping so that
        // the background network threads can finish.
        for (int i = 0; i < 400 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (started == null) throw new AssertionError("the ad was not shown");
        // Robolectric records started activities rather than launching them, so the recorded
        // intent and its parcelled scene extras are built and taken through create, start and
        // resume here.
        ActivityController<BeldedorPlayableActivity> ad = Robolectric.buildActivity(BeldedorPlayableActivity.class, started).setup();
        for (int scene = 1; scene <= 2; scene++) {
            // Each round idles 3100 ms, just past the 3000 ms media length, so two rounds let two
            // videos finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
        // The activity closes with a reward only on its last frame; a back press before that is
        // ignored.
        ad.get().onBackPressed();
        // Runs the close work posted by the back press before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        ad.pause().stop().destroy();

        System.out.println("tracking events:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingHelper")) {
            // Prints each message only up to its first space.
            System.out.println("  " + item.msg.substring(0, item.msg.indexOf(' ')));
        }
        server.stop();
    }
}
