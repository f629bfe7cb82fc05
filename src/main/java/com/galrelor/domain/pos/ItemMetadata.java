/*
 * Holds one metadata entry with its rules and carries it between Android components as a Parcel,
 * or through Java serialization. writeToParcel and the Parcel constructor must handle the fields
 * in the same order, and Android rebuilds instances through CREATOR.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class ItemMetadata implements Serializable, Parcelable {
    public String Key;
    public String Value;
    public String Type;
    public boolean Edited;
    public String Label;
    public ItemMetadataRule[] Rules;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Key);
        dest.writeString(this.Value);
        dest.writeString(this.Type);
        // The flag travels as byte 1 or 0, and the constructor reads any non-zero byte as true.
        dest.writeByte(this.Edited ? (byte) 1 : (byte) 0);
        dest.writeString(this.Label);
        dest.writeParcelableArray(this.Rules, 0);
    }

    public ItemMetadata() {
    }

    protected ItemMetadata(Parcel in) {
        this.Key = in.readString();
        this.Value = in.readString();
        this.Type = in.readString();
        this.Edited = in.readByte() != 0;
        this.Label = in.readString();
        // readParcelableArray yields a plain Parcelable[]. Copying it into ItemMetadataRule[]
        // gives the typed array, and a null Rules array comes back as null.
        Parcelable[] rules = in.readParcelableArray(ItemMetadataRule.class.getClassLoader());
        this.Rules = rules == null ? null : Arrays.copyOf(rules, rules.length, ItemMetadataRule[].class);
    }

    public static final Parcelable.Creator<ItemMetadata> CREATOR = new Parcelable.Creator<ItemMetadata>() {
        @Override
        public ItemMetadata createFromParcel(Parcel source) {
            return new ItemMetadata(source);
        }

        @Override
        public ItemMetadata[] newArray(int size) {
            return new ItemMetadata[size];
        }
    };
}
