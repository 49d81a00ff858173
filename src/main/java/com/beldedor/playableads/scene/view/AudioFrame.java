/*
 * A Parcelable pair of a file path and a looping flag, carried inside SceneViewFrame's audio list.
 */
package com.beldedor.playableads.scene.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio file that a scene plays, or the ad's background music.
 */
public class AudioFrame implements Parcelable {
    public String path;
    public boolean looping;

    public AudioFrame() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // The flag goes as one byte after the string, and the parcel constructor reads them in the
        // same order.
        dest.writeByte(this.looping ? (byte) 1 : (byte) 0);
    }

    protected AudioFrame(Parcel in) {
        this.path = in.readString();
        this.looping = in.readByte() != 0;
    }

    /**
     * Used by SceneViewFrame's parcel constructor to rebuild the audio list.
     */
    public static final Creator<AudioFrame> CREATOR = new Creator<AudioFrame>() {
        @Override
        public AudioFrame createFromParcel(Parcel source) {
            return new AudioFrame(source);
        }

        @Override
        public AudioFrame[] newArray(int size) {
            return new AudioFrame[size];
        }
    };
}
