/*
 * Travels as the sceneVideoStuff intent extra. ScenePlayer reads the frame list through the
 * package-private getter, and getFrameTime maps a scene id to its position in that same list.
 */
package com.beldedor.playableads.scene.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The scene videos of one ad, in scene order, with their timeline. Only the frames travel in a
 * parcel; the timeline is built again from them.
 */
public class SceneVideoStuff implements Parcelable {
    private List<SceneVideoFrame> videoFrames;
    private SceneVideoTimeLine timeLine;

    public SceneVideoStuff() {
    }

    public void setVideoFrames(List<SceneVideoFrame> videoFrames) {
        this.videoFrames = videoFrames;
    }

    /**
     * Package-private so that ScenePlayer can queue the videos.
     */
    List<SceneVideoFrame> getVideoFrames() {
        return videoFrames;
    }

    public void setTimeLine(SceneVideoTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    /**
     * The position of the scene with this id in the video sequence, -1 when it has no video.
     */
    public int getFrameTime(int id) {
        // Needs a timeline, so an instance made with the no-argument constructor must get
        // setTimeLine first.
        return timeLine.getPosition(id);
    }

    public void release() {
        // Clears the list in place. A timeline built on the same list, as the parcel constructor
        // builds it, then maps every id to -1.
        videoFrames.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.videoFrames);
    }

    protected SceneVideoStuff(Parcel in) {
        this.videoFrames = in.createTypedArrayList(SceneVideoFrame.CREATOR);
        // The timeline shares this list rather than copying it.
        this.timeLine = new SceneVideoTimeLine(videoFrames);
    }

    public static final Creator<SceneVideoStuff> CREATOR = new Creator<SceneVideoStuff>() {
        @Override
        public SceneVideoStuff createFromParcel(Parcel source) {
            return new SceneVideoStuff(source);
        }

        @Override
        public SceneVideoStuff[] newArray(int size) {
            return new SceneVideoStuff[size];
        }
    };
}
