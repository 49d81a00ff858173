/*
 * Bundles the top-level settings and the list of PlayableAD entries, and moves them through an
 * Android Parcel. The ads list is written with writeTypedList and rebuilt with PlayableAD.CREATOR,
 * so each ad passes in turn through its own writeToParcel and Parcel constructor. Reading follows
 * the writing order field by field.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The ad server's reply: ad type, screen ratios, product and channel ids, code, log level, the
 * list of ads and the config version; values are carried as given.
 */
public class MetaData implements Parcelable {
    public int adType;
    public double screenRatioH;
    public double screenRatioW;
    public int productId;
    public int channelId;
    public int code;
    public int logLevel;
    public List<PlayableAD> ads;
    public String version;

    public MetaData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.adType);
        dest.writeDouble(this.screenRatioH);
        dest.writeDouble(this.screenRatioW);
        dest.writeInt(this.productId);
        dest.writeInt(this.channelId);
        dest.writeInt(this.code);
        dest.writeInt(this.logLevel);
        // writeTypedList omits per-element class names, so the reader must know the element type;
        // a null list is written as a marker.
        dest.writeTypedList(this.ads);
        dest.writeString(this.version);
    }

    protected MetaData(Parcel in) {
        this.adType = in.readInt();
        this.screenRatioH = in.readDouble();
        this.screenRatioW = in.readDouble();
        this.productId = in.readInt();
        this.channelId = in.readInt();
        this.code = in.readInt();
        this.logLevel = in.readInt();
        // PlayableAD.CREATOR rebuilds each element, and the list comes back null if null was
        // written.
        this.ads = in.createTypedArrayList(PlayableAD.CREATOR);
        this.version = in.readString();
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
