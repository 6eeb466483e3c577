/*
 * Describes one media file and can be passed as a Parcelable. Equality and hashing use only path,
 * so the same file counts once in sets and list lookups even when its flag or duration differ.
 */
package com.brivitro.overtime.calculator.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One file from the device's media store. Two models are equal when they name the same path.
 */
public class MediaModel implements Parcelable {

    /** An image; the picker grid hides the duration. */
    public static final int FLAG_IMAGE = 0;
    /** An audio file; the picker grid shows a fixed audio icon. */
    public static final int FLAG_AUDIO = 1;
    /** A video; the picker grid shows its thumbnail and duration. */
    public static final int FLAG_VIDEO = 2;

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            // The arguments follow the constructor order of path, flag and duration, which is also
            // the order writeToParcel writes them.
            return new MediaModel(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    /**
     * All three fields are final, so a model never changes after it is built.
     */
    private final String path;
    private final int flag;
    private final String duration;

    /**
     * @param duration the play time as shown to the user, e.g. "03:25"; empty for images
     */
    public MediaModel(String path, int flag, String duration) {
        this.path = path;
        this.flag = flag;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        // Objects.equals also makes two models with null paths equal.
        return Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // This must stay in step with equals; hashing anything besides path would break HashSet
        // and HashMap lookups.
        return Objects.hashCode(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(flag);
        dest.writeString(duration);
    }
}
