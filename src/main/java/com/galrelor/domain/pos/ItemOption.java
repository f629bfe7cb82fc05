/*
 * Ties a metadata type string to an array of ItemOptionItem choices and parcels both, string
 * first. The explicit serialVersionUID keeps serialized forms readable as long as it stays
 * unchanged.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class ItemOption implements Serializable, Parcelable{

    private static final long serialVersionUID = -8626225588437483930L;
    public String MetadataType;
    public ItemOptionItem[] Items;

    public ItemOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.MetadataType);
        dest.writeParcelableArray(this.Items, 0);
    }

    protected ItemOption(Parcel in) {
        this.MetadataType = in.readString();
        Parcelable[] items = in.readParcelableArray(ItemOptionItem.class.getClassLoader());
        // The typed copy lets callers use Items as ItemOptionItem[]. A null array is kept as null.
        this.Items = items == null ? null : Arrays.copyOf(items, items.length, ItemOptionItem[].class);
    }

    public static final Parcelable.Creator<ItemOption> CREATOR = new Parcelable.Creator<ItemOption>() {
        @Override
        public ItemOption createFromParcel(Parcel source) {
            return new ItemOption(source);
        }

        @Override
        public ItemOption[] newArray(int size) {
            return new ItemOption[size];
        }
    };
}
