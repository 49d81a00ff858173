/*
 * TouchableArea is a parcelable rectangle plus the gestures attached to it; the Parcel constructor
 * reads the id, four doubles and the gesture list in the same order writeToParcel wrote them.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A rectangle with an id, given by position and size, with its list of gestures.
 */
public class TouchableArea implements Parcelable {

    public int id;
    public double posX;
    public double posY;
    public double width;
    public double height;
    /**
     * Each Gesture carries a type code and a nextId; the list may be empty.
     */
    public List<Gesture> gestures;

    public TouchableArea() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeDouble(this.posX);
        dest.writeDouble(this.posY);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
        // Gestures use writeTypedList, so Gesture.CREATOR must be used to read them, and a null
        // list reads back as null.
        dest.writeTypedList(this.gestures);
    }

    protected TouchableArea(Parcel in) {
        this.id = in.readInt();
        this.posX = in.readDouble();
        this.posY = in.readDouble();
        this.width = in.readDouble();
        this.height = in.readDouble();
        this.gestures = in.createTypedArrayList(Gesture.CREATOR);
    }

    /**
     * Banner and Scene rebuild their area lists with readList and TouchableArea's class loader,
     * which finds this CREATOR.
     */
    public static final Creator<TouchableArea> CREATOR = new Creator<TouchableArea>() {
        @Override
        public TouchableArea createFromParcel(Parcel source) {
            return new TouchableArea(source);
        }

        @Override
        public TouchableArea[] newArray(int size) {
            return new TouchableArea[size];
        }
    };
}
