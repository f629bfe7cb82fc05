/*
 * Describes one rule as its name, a key, an operation and a list of string values, and parcels
 * them in that order. The values go through the Parcel's string-array methods.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ItemRule implements Serializable, Parcelable{
    public String Rule;
    public String Key;
    public String Operation;
    public String[] Values;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Rule);
        dest.writeString(this.Key);
        dest.writeString(this.Operation);
        // A null array is written with length -1, and createStringArray turns that back into null.
        // An empty array comes back empty.
        dest.writeStringArray(this.Values);
    }

    public ItemRule() {
    }

    protected ItemRule(Parcel in) {
        this.Rule = in.readString();
        this.Key = in.readString();
        this.Operation = in.readString();
        this.Values = in.createStringArray();
    }

    public static final Parcelable.Creator<ItemRule> CREATOR = new Parcelable.Creator<ItemRule>() {
        @Override
        public ItemRule createFromParcel(Parcel source) {
            return new ItemRule(source);
        }

        @Override
        public ItemRule[] newArray(int size) {
            return new ItemRule[size];
        }
    };
}
