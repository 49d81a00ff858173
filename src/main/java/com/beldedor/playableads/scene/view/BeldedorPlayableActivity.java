/*
 * Built from an intent that holds a SceneViewStuff and a SceneVideoStuff extra. It sets the
 * orientation from the view data, hands a ScenePlayer and a main-thread Handler to a SceneLayout,
 * and reacts to the handler's messages. Every outcome goes out both as a local broadcast under one
 * shared event action and as a Tracker call.
 */
package com.beldedor.playableads.scene.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.beldedor.playableads.exoplayer2.ExoPlayer;
import com.beldedor.playableads.scene.player.ScenePlayer;
import com.beldedor.playableads.scene.player.SceneVideoStuff;
import com.beldedor.playableads.tracking.Tracker;

/**
 * Shows one ad full screen and reports what happens to it as local ad events.
 */
public class BeldedorPlayableActivity extends Activity {
    private SceneLayout sceneLayout;
    private SceneViewStuff viewStuff;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which onCreate calls further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewStuff = getIntent().getParcelableExtra("sceneViewStuff");
        SceneVideoStuff videoStuff = getIntent().getParcelableExtra("sceneVideoStuff");
        // Any orientation other than landscape, including an undefined one, is locked to portrait.
        setRequestedOrientation(viewStuff.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ScenePlayer<ExoPlayer> player = new ScenePlayer<>(this, videoStuff);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries a Boolean reward flag in obj, and a null obj would fail when
                // unboxed. Message 4 is a click, and other codes are ignored.
                if (msg.what == 1) {
                    close((Boolean) msg.obj);
                } else if (msg.what == 4) {
                    sendEvent("com.beldedor.playableads.clicked", null);
                    Tracker.logClick(viewStuff.getClickUrl());
                }
            }
        };
        sceneLayout = new SceneLayout(this, player, handler, viewStuff);
        setContentView(sceneLayout);
        sendEvent("com.beldedor.playableads.played", null);
        Tracker.logShowOk();
    }

    /**
     * Closes the ad: with reward when the end was reached or the ad was watched long enough.
     */
    private void close(boolean reward) {
        // Exactly one of reward or noReward is sent, always followed by close, in that order and
        // before finish.
        if (reward) {
            sendEvent("com.beldedor.playableads.reward", null);
            Tracker.logRewardOk();
        } else {
            sendEvent("com.beldedor.playableads.noReward", "closed before the reward time");
            Tracker.logRewardFailed();
        }
        sendEvent("com.beldedor.playableads.close", null);
        Tracker.logClose();
        finish();
    }

    private void sendEvent(String eventAction, String reason) {
        Intent intent = new Intent("com.beldedor.playableads.event");
        intent.putExtra("eventAction", eventAction);
        // reason is null for every event except noReward.
        intent.putExtra("reason", reason);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a back press before the last frame keeps the ad open.
        if (sceneLayout.isOnLastFrame()) {
            close(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sceneLayout.pause();
        // Set after pausing so that onResume can tell a return from the first start.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming before the first frame would start the close timer early.
        if (paused) {
            sceneLayout.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The layout is released before the activity's own teardown.
        sceneLayout.release();
        super.onDestroy();
    }
}
