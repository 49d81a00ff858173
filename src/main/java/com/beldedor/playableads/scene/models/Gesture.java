package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gesture of a touchable area: a type code and the id of the scene it leads to.
 */
public class Gesture implements Parcelable {
    public int type;
    public int nextId;

    public Gesture() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gesture(Parcel) reads in this same order; swapping either side corrupts every later
        // field.
        dest.writeInt(this.type);
        dest.writeInt(this.nextId);
    }

    protected Gesture(Parcel in) {
        this.type = in.readInt();
        this.nextId = in.readInt();
    }

    public static final Creator<Gesture> CREATOR = new Creator<Gesture>() {
        @Override
        public Gesture createFromParcel(Parcel source) {
            return new Gesture(source);
        }

        @Override
        public Gesture[] newArray(int size) {
            return new Gesture[size];
        }
    };
}
