/*
 * Holds one option's name, value and a string-to-string property map, and parcels all three. The
 * map goes through Java serialization inside the Parcel rather than as parcelled entries.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class ItemOptionItem implements Serializable, Parcelable {

    public String Name;
    public String Value;
    public HashMap<String, String> Properties;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Name);
        dest.writeString(this.Value);
        // A null map is written as null, and readSerializable then returns null.
        dest.writeSerializable((Serializable) this.Properties);
    }

    public ItemOptionItem() {
    }

    protected ItemOptionItem(Parcel in) {
        this.Name = in.readString();
        this.Value = in.readString();
        // The unchecked cast relies on writeToParcel having written a HashMap of strings at this
        // position.
        this.Properties = (HashMap<String, String>) in.readSerializable();
    }

    public static final Parcelable.Creator<ItemOptionItem> CREATOR = new Parcelable.Creator<ItemOptionItem>() {
        @Override
        public ItemOptionItem createFromParcel(Parcel source) {
            return new ItemOptionItem(source);
        }

        @Override
        public ItemOptionItem[] newArray(int size) {
            return new ItemOptionItem[size];
        }
    };
}
