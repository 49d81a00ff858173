/*
 * Holds the images and touchable areas of an ad's banner and is packed into and rebuilt from an
 * Android Parcel, writing and reading the two lists in the same order.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Banner implements Parcelable {
    public List<Image> images;
    public List<TouchableArea> touchableAreas;

    public Banner() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element with its class name, so reading needs a class loader that
        // can resolve Image and TouchableArea.
        dest.writeList(this.images);
        dest.writeList(this.touchableAreas);
    }

    protected Banner(Parcel in) {
        // Reading always yields non-null lists, even if null lists were written, because readList
        // fills lists created here.
        this.images = new ArrayList<Image>();
        in.readList(this.images, Image.class.getClassLoader());
        this.touchableAreas = new ArrayList<TouchableArea>();
        in.readList(this.touchableAreas, TouchableArea.class.getClassLoader());
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
