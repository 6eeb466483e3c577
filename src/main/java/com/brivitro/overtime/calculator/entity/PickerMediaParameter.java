/*
 * Tells the media picker what to offer and can be passed as a Parcelable. The Parcel constructor
 * reads type, max and min in the same order writeToParcel writes them. The setters accept any
 * value, so keeping min at or below max is up to the caller.
 */
package com.brivitro.overtime.calculator.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the media picker offers: the media type (1 images, 2 videos, anything else audio) and how
 * many items may be chosen. By default it picks exactly one image.
 */
public class PickerMediaParameter implements Parcelable {

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    private int type = 1;
    private int max = 1;
    private int min = 1;

    public PickerMediaParameter() {
    }

    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        max = in.readInt();
        min = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(max);
        dest.writeInt(min);
    }
}
