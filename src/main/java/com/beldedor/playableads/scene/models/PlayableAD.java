/*
 * PlayableAD is the full description of one playable ad: banner, background audio, scenes, store
 * and landing data, tracking URL lists and timing values. It is parcelled field by field in a
 * fixed order. SceneControllerImpl.load reads it to build the view and video bundles, using name
 * as the resource folder key.
 */
package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlayableAD implements Parcelable {
    /**
     * Written with writeParcelable, so it may be null, and it is rebuilt through Banner's CREATOR
     * using the class loader.
     */
    public Banner banner;
    public Audio audio;
    public List<Scene> scenes;
    public int adId;
    public String platform;
    public String packageName;
    public String storeId;
    public String landingUrl;
    public String resourceUrl;
    public int orientation;
    /**
     * Also the key passed to ResourcePaths to locate this ad's files on disk.
     */
    public String name;
    public String resourceSize;
    public List<String> clickUrls;
    public List<String> impressionUrls;
    /**
     * closeDelay and skipDelay map to the view bundle's close countdown and timer seconds.
     */
    public int closeDelay;
    public int skipDelay;
    public int minWatchSeconds;
    public int ttl;

    public PlayableAD() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name, which is why the reader passes a class loader.
        dest.writeParcelable(this.banner, flags);
        dest.writeParcelable(this.audio, flags);
        // Each scene is written with Scene.writeToParcel and no class names, and rebuilt with
        // Scene.CREATOR.
        dest.writeTypedList(this.scenes);
        dest.writeInt(this.adId);
        dest.writeString(this.platform);
        dest.writeString(this.packageName);
        dest.writeString(this.storeId);
        dest.writeString(this.landingUrl);
        dest.writeString(this.resourceUrl);
        dest.writeInt(this.orientation);
        dest.writeString(this.name);
        dest.writeString(this.resourceSize);
        // String lists are written with a length prefix; createStringArrayList returns null for a
        // list written as null.
        dest.writeStringList(this.clickUrls);
        dest.writeStringList(this.impressionUrls);
        dest.writeInt(this.closeDelay);
        dest.writeInt(this.skipDelay);
        dest.writeInt(this.minWatchSeconds);
        dest.writeInt(this.ttl);
    }

    /**
     * Must read in exactly the order writeToParcel writes, since Parcel access is positional.
     */
    protected PlayableAD(Parcel in) {
        this.banner = in.readParcelable(Banner.class.getClassLoader());
        this.audio = in.readParcelable(Audio.class.getClassLoader());
        this.scenes = in.createTypedArrayList(Scene.CREATOR);
        this.adId = in.readInt();
        this.platform = in.readString();
        this.packageName = in.readString();
        this.storeId = in.readString();
        this.landingUrl = in.readString();
        this.resourceUrl = in.readString();
        this.orientation = in.readInt();
        this.name = in.readString();
        this.resourceSize = in.readString();
        this.clickUrls = in.createStringArrayList();
        this.impressionUrls = in.createStringArrayList();
        this.closeDelay = in.readInt();
        this.skipDelay = in.readInt();
        this.minWatchSeconds = in.readInt();
        this.ttl = in.readInt();
    }

    public static final Creator<PlayableAD> CREATOR = new Creator<PlayableAD>() {
        @Override
        public PlayableAD createFromParcel(Parcel source) {
            return new PlayableAD(source);
        }

        @Override
        public PlayableAD[] newArray(int size) {
            return new PlayableAD[size];
        }
    };
}
