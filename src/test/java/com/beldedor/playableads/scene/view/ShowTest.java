/*
 * Tests of showing a loaded ad. Each test has an AdHost serve and start, opens
 * BeldedorPlayableActivity through host.show, and keeps its SceneLayout. Private state such as
 * currentFrame, imageContainer, the player and named views is read by reflection. Time moves on
 * with idle(ms), and touches go through swipe, where 0, 0 is a tap and 200 is a move along x or y.
 * Checks cover scene ids, view visibility, the media player's source, impression and click
 * requests, and the events the host heard.
 */
package com.beldedor.playableads.scene.view;

import static com.beldedor.playableads.AdHost.field;
import static com.beldedor.playableads.AdHost.idle;
import static com.beldedor.playableads.AdHost.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldedor.playableads.AdHost;
import com.beldedor.playableads.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Showing: scene controller, BeldedorPlayableActivity, SceneLayout, scene player.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AdHost host;
    /**
     * Kept so tests can pause and resume the activity.
     */
    private ActivityController<BeldedorPlayableActivity> activity;
    private SceneLayout layout;

    private void show(int videoMs) throws Exception {
        show(new AdHost(temp.getRoot(), videoMs));
    }

    /**
     * Takes a prepared host, so a test can edit host.ad before serve.
     */
    private void show(AdHost prepared) throws Exception {
        host = prepared.serve(null).start();
        activity = host.show();
        layout = (SceneLayout) AdHost.content(activity.get());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Gives the id of the frame the layout shows, read from its private currentFrame.
     */
    private int scene() {
        return AdHost.<SceneViewFrame>field(layout, "currentFrame").id;
    }

    private View view(String name) {
        return field(layout, name);
    }

    /** The last touch area of the scene shown. */
    private View area() {
        // The image comes first and the touch area last: on scene 1 the container holds two
        // children, and child 0 is laid out as the image.
        ViewGroup container = field(layout, "imageContainer");
        return container.getChildAt(container.getChildCount() - 1);
    }

    private MediaPlayer assertPlaying(String video) {
        // Walks layout.player.player.mediaPlayer and compares its source with the video's path
        // under ad1's folder. The player is returned for isPlaying checks.
        MediaPlayer media = field(field(field(layout, "player"), "player"), "mediaPlayer");
        assertEquals(DataSource.toDataSource(host.resourceDir("ad1") + "/" + video), shadowOf(media).getDataSource());
        return media;
    }

    /** What the host heard, but the loads. */
    private List<String> heard() {
        List<String> heard = new ArrayList<>();
        // Loaded events are dropped because showing also starts the next load, whose event would
        // fall among these.
        for (String event : host.events) if (!event.startsWith("loaded")) heard.add(event);
        return heard;
    }

    @Test
    public void showOpensTheAdWithItsFirstSceneAndPingsImpressions() throws Exception {
        show(60000);
        assertEquals(Arrays.asList("displayed"), heard());
        assertEquals(1, host.requests("GET /imp", 1));
        assertEquals(0, host.requests("GET /clk", 0));
        assertEquals(1, scene());
        ViewGroup container = field(layout, "imageContainer");
        assertEquals(2, container.getChildCount());
        RelativeLayout.LayoutParams image = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // Margins and width are fractions of the layout size: a quarter of the width, half the
        // height and half the width.
        assertEquals(layout.getWidth() / 4, image.leftMargin);
        assertEquals(layout.getHeight() / 2, image.topMargin);
        assertEquals(layout.getWidth() / 2, image.width);
        // The banner is hidden on scene 1; videoEndMovesToTheNextScene shows it visible on scene
        // 2.
        assertEquals(View.GONE, AdHost.<List<View>>field(layout, "bannerViews").get(0).getVisibility());
        assertEquals(View.VISIBLE, view("soundButton").getVisibility());
        assertEquals("2", ((TextView) view("countdownText")).getText().toString());
        assertPlaying("v1.mp4");
    }

    @Test
    public void videoEndMovesToTheNextScene() throws Exception {
        // Trace: the 4000 ms video ends before 4100 ms, moving to scene 2 and v2.mp4. Another 4000
        // ms reaches scene 3, the last one.
        show(4000);
        idle(4100);
        assertEquals(2, scene());
        assertPlaying("v2.mp4");
        assertEquals(View.VISIBLE, AdHost.<List<View>>field(layout, "bannerViews").get(0).getVisibility());
        idle(4000);
        assertEquals(3, scene());
        assertTrue(layout.isOnLastFrame());
    }

    /** A first scene whose nextScene is negative (stay), with loop or not. */
    private void showStayingScene(boolean loop) throws Exception {
        AdHost prepared = new AdHost(temp.getRoot(), 4000);
        // nextScene -3 and the loop flag go on scene 1. 9000 ms spans two 4000 ms videos, yet
        // scene 1 must stay.
        prepared.ad.getJSONArray("scenes").getJSONObject(0).put("nextScene", -3).put("loop", loop);
        show(prepared);
        idle(9000);
        assertEquals(1, scene());
    }

    @Test
    public void negativeNextSceneHoldsAtTheVideoEnd() throws Exception {
        showStayingScene(false);
        // Without loop the player is left stopped; the next test shows it keeps playing with loop.
        assertFalse(assertPlaying("v1.mp4").isPlaying());
    }

    @Test
    public void negativeNextSceneWithLoopRepeatsItsVideo() throws Exception {
        showStayingScene(true);
        assertTrue(assertPlaying("v1.mp4").isPlaying());
    }

    @Test
    public void swipeToASceneMovesVideoAndLayout() throws Exception {
        show(60000);
        swipe(area(), 200, 0);
        assertEquals(2, scene());
        assertPlaying("v2.mp4");
    }

    @Test
    public void tapShowsInfoAndVerticalSwipeStays() throws Exception {
        show(60000);
        // A tap opens infoLayout and its confirm button hides it. A vertical move of 200 changes
        // no scene.
        swipe(area(), 0, 0);
        View info = view("infoLayout");
        assertEquals(View.VISIBLE, info.getVisibility());
        info.findViewById(R.id.confirm).performClick();
        assertEquals(View.GONE, info.getVisibility());

        swipe(area(), 0, 200);
        assertEquals(1, scene());
    }

    @Test
    public void countdownThenCloseButtonThenLastSceneAfterMaxTimes() throws Exception {
        show(60000);
        // Trace: at 3000 ms the countdown is gone and the close button shows, yet back does not
        // finish. At 20000 ms the ad is on scene 3, the close button is hidden again, and back
        // finishes.
        assertEquals(View.GONE, view("closeButton").getVisibility());
        idle(3000);
        assertEquals(View.GONE, view("countdownText").getVisibility());
        assertEquals(View.VISIBLE, view("closeButton").getVisibility());
        activity.get().onBackPressed();
        assertFalse(activity.get().isFinishing());

        idle(17000);
        assertEquals(3, scene());
        assertEquals(View.GONE, view("closeButton").getVisibility());
        activity.get().onBackPressed();
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void linkGestureOpensTheLandingUrlAndCloseGestureRewards() throws Exception {
        // A resolver for the landing URL lets the started activity be read back. After 20000 ms,
        // on the last scene, a tap opens the URL and pings the click once, and a horizontal move
        // closes with a reward.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        show(60000);
        idle(20000);
        swipe(area(), 0, 0);
        assertEquals("https://example.com/app", shadowOf(activity.get()).getNextStartedActivity().getDataString());
        assertEquals(1, host.requests("GET /clk", 1));
        assertEquals(1, host.requests("GET /imp", 1));

        swipe(area(), 200, 0);
        // idle(0) runs the callbacks already posted to the main looper, so the reward and closed
        // events arrive.
        idle(0);
        assertEquals(Arrays.asList("displayed", "clicked", "reward", "closed"), heard());
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void closeAfterRewardTimesRewards() throws Exception {
        show(60000);
        // Closing after 8000 ms earns the reward; at 3000 ms, as the next test shows, it does not.
        idle(8000);
        view("closeButton").performClick();
        idle(0);
        assertEquals(Arrays.asList("displayed", "reward", "closed"), heard());
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void earlyCloseAsksFirstThenGivesNoReward() throws Exception {
        show(60000);
        idle(3000);
        // An early close first shows exitLayout. Its cancel button hides it and keeps the ad; only
        // its close button ends the ad, with noReward and a reason.
        view("closeButton").performClick();
        View exit = view("exitLayout");
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, exit.getVisibility());
        assertFalse(activity.get().isFinishing());

        view("closeButton").performClick();
        exit.findViewById(R.id.close).performClick();
        idle(0);
        assertEquals(Arrays.asList("displayed", "noReward closed before the reward time", "closed"), heard());
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void soundButtonMutesAndUnmutesMusic() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Trace: volume starts at 6. The first click sets 0 and the soundoff icon; the second sets
        // 5 and the soundon icon.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        show(60000);
        view("soundButton").performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.playable_ads_soundoff, shadowOf(((android.widget.ImageView) view("soundButton")).getDrawable()).getCreatedFromResId());
        view("soundButton").performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.playable_ads_soundon, shadowOf(((android.widget.ImageView) view("soundButton")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void musicThatCannotBePreparedIsLeftOut() throws Exception {
        // Calling a player in a state that it does not allow fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        File music = new File(RuntimeEnvironment.getApplication().getFilesDir(), "BeldedorPlayableAds/resources/ad1/bgm.mp3");
        // Setting bgm.mp3 as a player's source throws. At 4100 ms the switch to scene 2 must still
        // go on with v2.mp4, and must make no call on that player that its state forbids.
        ShadowMediaPlayer.addException(DataSource.toDataSource(music.getPath()), new IOException("unreadable"));
        show(4000);
        idle(4100);
        assertEquals(2, scene());
        assertPlaying("v2.mp4");
    }

    @Test
    public void pauseStopsTheCountdownAndResumeGoesOn() throws Exception {
        show(60000);
        // Trace: 5000 ms while paused leave the close button hidden, and 3000 ms after resume show
        // it, so paused time does not count toward the countdown.
        activity.pause();
        idle(5000);
        assertEquals(View.GONE, view("closeButton").getVisibility());
        activity.resume();
        idle(3000);
        assertEquals(View.VISIBLE, view("closeButton").getVisibility());
    }
}
