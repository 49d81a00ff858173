/*
 * Stand-in for the repackaged video player library, which no registry serves in this form. Only
 * the members that the SDK calls; the playing itself is handed to android.media.MediaPlayer.
 */
package com.beldedor.playableads.exoplayer2;

import com.beldedor.playableads.exoplayer2.source.TrackGroupArray;
import com.beldedor.playableads.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {

    int STATE_ENDED = 4;

    interface EventListener {
        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /**
     * Whether playback is wanted.
     */
    boolean getPlayWhenReady();
}
