package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Top-level record with shared sizing values, a channel and the list of ads; values are carried as
 * given.
 */
public class MetaData implements Parcelable {
    public int id;
    public double ratio;
    public double scale;
    public int minWidth;
    public int minHeight;
    public int maxWidth;
    public int maxHeight;
    public List<PlayableAD> ads;
    public String channel;

    public MetaData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeDouble(this.ratio);
        dest.writeDouble(this.scale);
        dest.writeInt(this.minWidth);
        dest.writeInt(this.minHeight);
        dest.writeInt(this.maxWidth);
        dest.writeInt(this.maxHeight);
        // writeTypedList stores no class names, so ads must be read back with PlayableAD.CREATOR,
        // as the constructor does.
        dest.writeTypedList(this.ads);
        dest.writeString(this.channel);
    }

    protected MetaData(Parcel in) {
        this.id = in.readInt();
        this.ratio = in.readDouble();
        this.scale = in.readDouble();
        this.minWidth = in.readInt();
        this.minHeight = in.readInt();
        this.maxWidth = in.readInt();
        this.maxHeight = in.readInt();
        // A list written as null comes back null here, not empty.
        this.ads = in.createTypedArrayList(PlayableAD.CREATOR);
        this.channel = in.readString();
    }

    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel source) {
            return new MetaData(source);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };
}
