/*
 * Scene describes one step of a playable ad: the video and audio files to play, whether to loop,
 * whether the banner and background music are on, its images and touchable areas, and a nextId.
 * SceneControllerImpl.load turns each Scene into one view frame and, when its video file exists,
 * one video frame, where a negative nextId sets negativeNextId.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Scene implements Parcelable {
    public int id;
    public int nextId;
    public boolean loop;
    public String videoName;
    public String audioName;
    public boolean bgmPlaying;
    public boolean bannerShowing;
    public List<TouchableArea> touchableAreas;
    public List<Image> images;

    public Scene() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.nextId);
        // Booleans are stored as single bytes, 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte(this.loop ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoName);
        dest.writeString(this.audioName);
        dest.writeByte(this.bgmPlaying ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bannerShowing ? (byte) 1 : (byte) 0);
        // touchableAreas uses writeList with per-element class names, while images use
        // writeTypedList, so each must be read back with its matching call, as Scene(Parcel) does.
        dest.writeList(this.touchableAreas);
        dest.writeTypedList(this.images);
    }

    protected Scene(Parcel in) {
        this.id = in.readInt();
        this.nextId = in.readInt();
        this.loop = in.readByte() != 0;
        this.videoName = in.readString();
        this.audioName = in.readString();
        this.bgmPlaying = in.readByte() != 0;
        this.bannerShowing = in.readByte() != 0;
        // touchableAreas comes back non-null even if null was written, whereas images can come
        // back null.
        this.touchableAreas = new ArrayList<TouchableArea>();
        in.readList(this.touchableAreas, TouchableArea.class.getClassLoader());
        this.images = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
