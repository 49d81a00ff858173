/*
 * Stand-in for the repackaged video player library, which no registry serves in this form. Only
 * the members that the SDK calls; the playing itself is handed to android.media.MediaPlayer.
 */
package com.beldedor.playableads.exoplayer2;

public final class PlaybackParameters {
}
