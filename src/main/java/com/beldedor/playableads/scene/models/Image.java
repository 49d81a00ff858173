/*
 * Image is a plain parcelable record; writeToParcel and the Parcel constructor keep one fixed
 * order: id, the four doubles for position and size, name, then scaleType.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image placed in a scene or banner, with id, position, size, name and scale type.
 */
public class Image implements Parcelable {
    public int id;
    public double posX;
    public double posY;
    public double width;
    public double height;
    public String name;
    public int scaleType;

    public Image() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so any change to this order must be mirrored in
        // Image(Parcel).
        dest.writeInt(this.id);
        dest.writeDouble(this.posX);
        dest.writeDouble(this.posY);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
        dest.writeString(this.name);
        dest.writeInt(this.scaleType);
    }

    protected Image(Parcel in) {
        this.id = in.readInt();
        this.posX = in.readDouble();
        this.posY = in.readDouble();
        this.width = in.readDouble();
        this.height = in.readDouble();
        this.name = in.readString();
        this.scaleType = in.readInt();
    }

    /**
     * Scene uses this CREATOR through createTypedArrayList to rebuild its image list.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
