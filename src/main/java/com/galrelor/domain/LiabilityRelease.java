/*
 * Holds a studio's liability release text and whether consumer mode requires it. Gson fills it
 * from the annotated JSON keys, and it travels between Android components as a Parcelable. The
 * parcel constructor and writeToParcel must handle the two fields in the same order.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The liability release text of a studio (Settings/LiabilityRelease).
 */
public class LiabilityRelease implements Parcelable {
    @SerializedName("Text")
    private String text;
    @SerializedName("RequireInConsumerMode")
    private boolean requireInConsumerMode;

    public String getText() {
        return text;
    }

    public boolean isRequireInConsumerMode() {
        return requireInConsumerMode;
    }

    /**
     * Reads in writeToParcel's order, text then flag; if the orders differ, the values are read
     * from the wrong positions.
     */
    protected LiabilityRelease(Parcel in) {
        text = in.readString();
        requireInConsumerMode = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // The boolean goes as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (requireInConsumerMode ? 1 : 0));
    }

    public static final Creator<LiabilityRelease> CREATOR = new Creator<LiabilityRelease>() {
        public LiabilityRelease createFromParcel(Parcel source) {
            return new LiabilityRelease(source);
        }

        public LiabilityRelease[] newArray(int size) {
            return new LiabilityRelease[size];
        }
    };
}
