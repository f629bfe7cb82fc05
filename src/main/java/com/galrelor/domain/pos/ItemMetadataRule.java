/*
 * Pairs a rule string with a value and parcels them as two strings, Rule then Value. The
 * constructor must read them in that order. ItemMetadata and PriceMetadata carry arrays of these.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ItemMetadataRule implements Serializable, Parcelable {
    public String Rule;
    public String Value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Rule);
        dest.writeString(this.Value);
    }

    public ItemMetadataRule() {
    }

    /**
     * Reads the strings in the order writeToParcel wrote them. Swapping the two reads would
     * exchange Rule and Value.
     */
    protected ItemMetadataRule(Parcel in) {
        this.Rule = in.readString();
        this.Value = in.readString();
    }

    public static final Parcelable.Creator<ItemMetadataRule> CREATOR = new Parcelable.Creator<ItemMetadataRule>() {
        @Override
        public ItemMetadataRule createFromParcel(Parcel source) {
            return new ItemMetadataRule(source);
        }

        @Override
        public ItemMetadataRule[] newArray(int size) {
            return new ItemMetadataRule[size];
        }
    };
}
