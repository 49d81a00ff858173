/*
 * Builds one surface and one player and queues each scene's video on it in the order of the frame
 * list. A sequence position therefore equals the frame's index in SceneVideoStuff's list.
 */
package com.beldedor.playableads.scene.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.beldedor.playableads.exoplayer2.SimpleExoPlayer;

/**
 * Plays an ad's scene videos in scene order. A scene with negativeNextId never runs into the next
 * scene's video: with loop its video repeats, otherwise playback holds at its end.
 */
public class ScenePlayer<P> {
    private final SurfaceView videoView;
    private final SimpleExoPlayer player;

    public ScenePlayer(Context context, SceneVideoStuff videoStuff) {
        videoView = new SurfaceView(context);
        player = new SimpleExoPlayer(videoView.getHolder());
        for (SceneVideoFrame frame : videoStuff.getVideoFrames()) {
            // End mode per frame: with negativeNextId false the video runs on into the next one;
            // with it true, loop picks repeat and otherwise hold.
            int endMode = !frame.negativeNextId ? SimpleExoPlayer.END_NEXT
                    : frame.loop ? SimpleExoPlayer.END_REPEAT : SimpleExoPlayer.END_HOLD;
            player.addMediaItem(frame.videoPath, endMode);
        }
    }

    public View getVideoView() {
        return videoView;
    }

    @SuppressWarnings("unchecked")
    public P getPlayer() {
        // Unchecked: P is whatever type the caller declares, and a wrong P fails only where the
        // result is used.
        return (P) player;
    }

    public void start() {
        // start and stop only toggle play-when-ready, so stop keeps the current position.
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Moves playback to the video at this position of the sequence (see getFrameTime).
     */
    public void seekTo(int position) {
        player.seekTo(position);
    }
}
