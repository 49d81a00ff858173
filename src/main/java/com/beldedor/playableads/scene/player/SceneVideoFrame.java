/*
 * A Parcelable value that carries one scene's video settings into BeldedorPlayableActivity inside
 * SceneVideoStuff. Its fields are public and are set directly.
 */
package com.beldedor.playableads.scene.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video of one scene: id is the scene's id and index its position among the scenes.
 * negativeNextId keeps playback from running into the next scene's video; with loop the video
 * repeats instead.
 */
public class SceneVideoFrame implements Parcelable {
    public boolean loop;
    public int index;
    public boolean negativeNextId;
    public String videoPath;
    public int id;
    public String adName;

    public SceneVideoFrame() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 or 0; any nonzero byte reads back as true.
        dest.writeByte(this.loop ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
        dest.writeByte(this.negativeNextId ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoPath);
        dest.writeInt(this.id);
        dest.writeString(this.adName);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same place in both.
     */
    protected SceneVideoFrame(Parcel in) {
        this.loop = in.readByte() != 0;
        this.index = in.readInt();
        this.negativeNextId = in.readByte() != 0;
        this.videoPath = in.readString();
        this.id = in.readInt();
        this.adName = in.readString();
    }

    /**
     * Used by Parcel.createTypedArrayList in SceneVideoStuff to rebuild the frame list.
     */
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
