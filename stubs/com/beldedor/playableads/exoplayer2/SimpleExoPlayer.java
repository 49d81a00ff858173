/*
 * Stand-in for the repackaged video player library, which no registry serves in this form. Only
 * the members that the SDK calls; the playing itself is handed to android.media.MediaPlayer.
 */
package com.beldedor.playableads.exoplayer2;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a list of media files one after another. Moving to the next item, or a seek, is reported
 * as a position discontinuity, and the end of the last item as STATE_ENDED. An item may instead
 * repeat, or hold at its end after reporting STATE_ENDED.
 */
public final class SimpleExoPlayer implements ExoPlayer {
    public static final int END_NEXT = 0;
    public static final int END_REPEAT = 1;
    public static final int END_HOLD = 2;

    private final List<String> paths = new ArrayList<>();
    private final List<Integer> endModes = new ArrayList<>();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final SurfaceHolder display;
    private MediaPlayer mediaPlayer;
    private int current;
    private int position;
    private boolean playWhenReady;

    public SimpleExoPlayer(SurfaceHolder display) {
        this.display = display;
    }

    public void addMediaItem(String path, int endMode) {
        paths.add(path);
        endModes.add(endMode);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Starts or resumes the current item; false frees the media player and keeps the position.
     */
    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (play) {
            if (mediaPlayer == null) open();
            if (mediaPlayer != null) mediaPlayer.start();
        } else if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
            closeMedia();
        }
    }

    /**
     * Moves to the start of the item at index.
     */
    public void seekTo(int index) {
        if (index < 0 || index >= paths.size()) return;
        moveTo(index);
    }

    private void moveTo(int index) {
        closeMedia();
        current = index;
        position = 0;
        setPlayWhenReady(playWhenReady);
        for (EventListener listener : listeners) listener.onPositionDiscontinuity();
    }

    private void open() {
        if (current >= paths.size()) return;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(paths.get(current));
            player.setDisplay(display);
            player.prepare();
        } catch (IOException e) {
            player.release();
            for (EventListener listener : listeners) listener.onPlayerError(new ExoPlaybackException());
            return;
        }
        player.setLooping(endModes.get(current) == END_REPEAT);
        player.seekTo(position);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onItemEnded();
            }
        });
        mediaPlayer = player;
    }

    private void onItemEnded() {
        if (endModes.get(current) == END_NEXT && current + 1 < paths.size()) {
            moveTo(current + 1);
        } else {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, STATE_ENDED);
        }
    }

    private void closeMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
