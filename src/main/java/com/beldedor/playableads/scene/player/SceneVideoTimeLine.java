/*
 * Maps a scene id to the index of its frame in the list it was given, holding that list itself
 * rather than a copy.
 */
package com.beldedor.playableads.scene.player;

import java.util.List;

/**
 * Where each scene's video stands in the sequence of scene videos.
 */
public class SceneVideoTimeLine {
    private final List<SceneVideoFrame> frames;

    public SceneVideoTimeLine(List<SceneVideoFrame> frames) {
        this.frames = frames;
    }

    /**
     * The position of the video of the scene with this id, or -1 when that scene has no video.
     */
    int getPosition(int id) {
        // Linear scan in which the first frame with the id wins: with ids 1 and 2, id 2 gives 1
        // and id 3 gives -1.
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
}
