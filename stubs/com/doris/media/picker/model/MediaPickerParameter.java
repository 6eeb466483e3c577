/*
 * Stand-in for the com.doris.media.picker library, which is not served: the parameter of the
 * app's own image picker (activity.PickerMediaActivity), with fluent setters.
 */
package com.doris.media.picker.model;

import android.os.Parcel;

import com.brivitro.overtime.calculator.entity.PickerMediaParameter;

/** Picks images; max and min default to one. */
public class MediaPickerParameter extends PickerMediaParameter {

    public static final Creator<MediaPickerParameter> CREATOR = new Creator<MediaPickerParameter>() {
        @Override
        public MediaPickerParameter createFromParcel(Parcel in) {
            return new MediaPickerParameter(in);
        }

        @Override
        public MediaPickerParameter[] newArray(int size) {
            return new MediaPickerParameter[size];
        }
    };

    private int requestCode;

    public MediaPickerParameter() {
        setType(1);
    }

    protected MediaPickerParameter(Parcel in) {
        super(in);
        requestCode = in.readInt();
    }

    public MediaPickerParameter max(int max) {
        setMax(max);
        return this;
    }

    /** Kept with the parameter; the result is matched by the launcher, not by this code. */
    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(requestCode);
    }
}
