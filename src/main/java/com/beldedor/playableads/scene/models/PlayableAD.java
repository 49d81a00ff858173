package com.beldedor.playableads.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One ad: banner, background audio, scenes, store and landing details, tracking URLs and timing
 * settings, read by SceneControllerImpl.load.
 */
public class PlayableAD implements Parcelable {
    public Banner banner;
    public Audio audio;
    public List<Scene> scenes;
    public int type;
    public String title;
    public String packageName;
    public String iconUrl;
    public String landingUrl;
    public String category;
    public int orientation;
    public String name;
    public String description;
    public List<String> clickUrls;
    public List<String> impressionUrls;
    public int closeDelay;
    public int skipDelay;
    public int showProgress;
    public int endCardType;

    public PlayableAD() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name so readParcelable can rebuild banner and audio; a
        // null value round-trips as null.
        dest.writeParcelable(this.banner, flags);
        dest.writeParcelable(this.audio, flags);
        dest.writeTypedList(this.scenes);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.packageName);
        dest.writeString(this.iconUrl);
        dest.writeString(this.landingUrl);
        dest.writeString(this.category);
        dest.writeInt(this.orientation);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // A list written as null reads back null through createStringArrayList.
        dest.writeStringList(this.clickUrls);
        dest.writeStringList(this.impressionUrls);
        dest.writeInt(this.closeDelay);
        dest.writeInt(this.skipDelay);
        dest.writeInt(this.showProgress);
        dest.writeInt(this.endCardType);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a new field goes at the
     * same spot on both sides.
     */
    protected PlayableAD(Parcel in) {
        this.banner = in.readParcelable(Banner.class.getClassLoader());
        // A null audio comes back null, and SceneControllerImpl.load then throws on
        // audio.fileName.
        this.audio = in.readParcelable(Audio.class.getClassLoader());
        this.scenes = in.createTypedArrayList(Scene.CREATOR);
        this.type = in.readInt();
        this.title = in.readString();
        this.packageName = in.readString();
        this.iconUrl = in.readString();
        this.landingUrl = in.readString();
        this.category = in.readString();
        this.orientation = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.clickUrls = in.createStringArrayList();
        this.impressionUrls = in.createStringArrayList();
        this.closeDelay = in.readInt();
        this.skipDelay = in.readInt();
        this.showProgress = in.readInt();
        this.endCardType = in.readInt();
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
