/*
 * Holds the setup of one scene ad: asset base path, background audio, banner, video timing,
 * ordered frames, click and tracking URLs, and close and timing settings, and carries it between
 * components as a Parcelable. Public setters fill it in; package-private getters serve
 * SceneLayout. Frame order matters, since the first element is the opening frame and the last is
 * the end frame. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.beldedor.playableads.scene.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldedor.playableads.scene.models.Banner;
import com.beldedor.playableads.scene.player.SceneVideoStuff;

import java.util.List;

public class SceneViewStuff implements Parcelable {
    private String basePath;
    private AudioFrame audio;
    private Banner banner;
    private SceneVideoStuff video;
    /**
     * Ordered list; getFirstFrame and getLastFrame read its ends and findFrame searches it by id.
     */
    private List<SceneViewFrame> frames;
    private String clickUrl;
    private List<String> impressionUrls;
    private List<String> clickUrls;
    /**
     * All three durations are in seconds: delay before the close button appears, total time before
     * the scene jumps to its last frame, and minimum time before a close is allowed.
     */
    private int orientation, closeCountdown, timerSeconds, minWatchSeconds;

    List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void setImpressionUrls(List<String> urls) {
        this.impressionUrls = urls;
    }

    List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setAudio(AudioFrame audioFrame) {
        this.audio = audioFrame;
    }

    String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    AudioFrame getAudio() {
        return audio;
    }

    public void setFrames(List<SceneViewFrame> frames) {
        this.frames = frames;
    }

    public void setVideo(SceneVideoStuff video) {
        this.video = video;
    }

    /**
     * Delegates to the video settings; SceneLayout treats -1 as meaning the frame has no video
     * position.
     */
    int getFrameTime(int id) {
        return video.getFrameTime(id);
    }

    /**
     * Returns null for a missing or empty list.
     */
    SceneViewFrame getFirstFrame() {
        if (frames == null || frames.size() == 0) {
            return null;
        }
        return frames.get(0);
    }

    SceneViewFrame getLastFrame() {
        if (frames != null && frames.size() != 0) {
            return frames.get(frames.size() - 1);
        }
        return null;
    }

    /**
     * Linear search that returns the first frame with the id, so among duplicate ids the earlier
     * one wins; null when none match.
     */
    SceneViewFrame findFrame(int id) {
        for (int i = 0; i < frames.size(); i++) {
            SceneViewFrame frame = frames.get(i);
            if (frame.id == id) {
                return frame;
            }
        }
        return null;
    }

    /**
     * After this, getFirstFrame and getLastFrame return null.
     */
    public void release() {
        frames.clear();
    }

    int getCloseCountdown() {
        return closeCountdown;
    }

    public void setCloseCountdown(int closeCountdown) {
        this.closeCountdown = closeCountdown;
    }

    int getTimerSeconds() {
        return timerSeconds;
    }

    public void setTimerSeconds(int timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    int getMinWatchSeconds() {
        return minWatchSeconds;
    }

    public void setMinWatchSeconds(int minWatchSeconds) {
        this.minWatchSeconds = minWatchSeconds;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    Banner getBanner() {
        return banner;
    }

    public SceneViewStuff() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; it must match the constructor below exactly.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.basePath);
        dest.writeParcelable(this.audio, flags);
        dest.writeParcelable(this.banner, flags);
        dest.writeParcelable(this.video, flags);
        dest.writeTypedList(this.frames);
        dest.writeString(this.clickUrl);
        dest.writeInt(this.orientation);
        dest.writeInt(this.closeCountdown);
        dest.writeInt(this.timerSeconds);
        dest.writeInt(this.minWatchSeconds);
        dest.writeStringList(this.impressionUrls);
        dest.writeStringList(this.clickUrls);
    }

    protected SceneViewStuff(Parcel in) {
        this.basePath = in.readString();
        this.audio = in.readParcelable(AudioFrame.class.getClassLoader());
        this.banner = in.readParcelable(Banner.class.getClassLoader());
        this.video = in.readParcelable(SceneVideoStuff.class.getClassLoader());
        // A list written as null by writeTypedList or writeStringList is read back as null.
        this.frames = in.createTypedArrayList(SceneViewFrame.CREATOR);
        this.clickUrl = in.readString();
        this.orientation = in.readInt();
        this.closeCountdown = in.readInt();
        this.timerSeconds = in.readInt();
        this.minWatchSeconds = in.readInt();
        this.impressionUrls = in.createStringArrayList();
        this.clickUrls = in.createStringArrayList();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SceneViewStuff> CREATOR = new Creator<SceneViewStuff>() {
        public SceneViewStuff createFromParcel(Parcel source) {
            return new SceneViewStuff(source);
        }

        public SceneViewStuff[] newArray(int size) {
            return new SceneViewStuff[size];
        }
    };
}
