/*
 * Link from a catalog item to another record by type and reference id, usable both as Serializable
 * and as Parcelable.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ItemLink implements Serializable, Parcelable {
    public String LinkType;
    public String ReferenceId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.LinkType);
        dest.writeString(this.ReferenceId);
    }

    public ItemLink() {
    }

    /**
     * Reads LinkType then ReferenceId, the same order writeToParcel writes them, so the two must
     * change together; either value may be null.
     */
    protected ItemLink(Parcel in) {
        this.LinkType = in.readString();
        this.ReferenceId = in.readString();
    }

    public static final Parcelable.Creator<ItemLink> CREATOR = new Parcelable.Creator<ItemLink>() {
        public ItemLink createFromParcel(Parcel source) {
            return new ItemLink(source);
        }

        public ItemLink[] newArray(int size) {
            return new ItemLink[size];
        }
    };
}
