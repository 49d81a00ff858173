package com.beldedor.playableads.scene.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video of one scene: layer is the scene's id and index its position among the scenes.
 * negativeDelay keeps playback from running into the next scene's video; with autoPlay the video
 * repeats instead.
 */
public class SceneVideoFrame implements Parcelable {
    public boolean autoPlay;
    public int index;
    public boolean negativeDelay;
    public String videoPath;
    public int layer;
    public String adName;

    public SceneVideoFrame() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
        dest.writeByte(this.negativeDelay ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoPath);
        dest.writeInt(this.layer);
        dest.writeString(this.adName);
    }

    protected SceneVideoFrame(Parcel in) {
        this.autoPlay = in.readByte() != 0;
        this.index = in.readInt();
        this.negativeDelay = in.readByte() != 0;
        this.videoPath = in.readString();
        this.layer = in.readInt();
        this.adName = in.readString();
    }

    public static final Creator<SceneVideoFrame> CREATOR = new Creator<SceneVideoFrame>() {
        @Override
        public SceneVideoFrame createFromParcel(Parcel source) {
            return new SceneVideoFrame(source);
        }

        @Override
        public SceneVideoFrame[] newArray(int size) {
            return new SceneVideoFrame[size];
        }
    };
}
