/*
 * A Parcelable record of one scene's visible and audible content, carried in the activity's view
 * data. Images and touch areas are rebuilt through their own CREATORs, so each of those types must
 * write and read its fields in one matching order.
 */
package com.beldedor.playableads.scene.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldedor.playableads.scene.models.Image;
import com.beldedor.playableads.scene.models.TouchableArea;

import java.util.List;

/**
 * What one scene shows: its id, the scene that follows it (or a negative action), its images,
 * touch areas and audio, and whether the banner and the background music are on.
 */
public class SceneViewFrame implements Parcelable {
    public int id;
    /**
     * Another scene's id, or a negative value that stands for an action rather than a scene.
     */
    public int nextId;
    public List<Image> images;
    public List<TouchableArea> touchableAreas;
    public boolean showBanner;
    public boolean playBackgroundMusic;
    public List<AudioFrame> audios;

    public SceneViewFrame() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.nextId);
        // Lists are written with writeTypedList; a null list is written as null and reads back as
        // null.
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.touchableAreas);
        dest.writeByte(this.showBanner ? (byte) 1 : (byte) 0);
        dest.writeByte(this.playBackgroundMusic ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.audios);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them: two ints, two lists, two flag
     * bytes, then the audio list.
     */
    protected SceneViewFrame(Parcel in) {
        this.id = in.readInt();
        this.nextId = in.readInt();
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.touchableAreas = in.createTypedArrayList(TouchableArea.CREATOR);
        this.showBanner = in.readByte() != 0;
        this.playBackgroundMusic = in.readByte() != 0;
        this.audios = in.createTypedArrayList(AudioFrame.CREATOR);
    }

    public static final Creator<SceneViewFrame> CREATOR = new Creator<SceneViewFrame>() {
        @Override
        public SceneViewFrame createFromParcel(Parcel source) {
            return new SceneViewFrame(source);
        }

        @Override
        public SceneViewFrame[] newArray(int size) {
            return new SceneViewFrame[size];
        }
    };
}
