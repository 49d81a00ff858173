/*
 * Carries an ad's background audio through an Android Parcel; writeToParcel and the Parcel
 * constructor must keep the same field order, a string and then two ints, or the values are read
 * into the wrong fields.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Background audio settings for an ad, parcelled as a file name, a source id and a loop count.
 */
public class Audio implements Parcelable {
    public String fileName;
    public int sourceId;
    public int loops;

    public Audio() {

    }

    @Override
    public int describeContents() {
        // 0 marks that no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeInt(this.sourceId);
        dest.writeInt(this.loops);
    }

    protected Audio(Parcel in) {
        this.fileName = in.readString();
        this.sourceId = in.readInt();
        this.loops = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild an Audio from a parcel.
     */
    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
