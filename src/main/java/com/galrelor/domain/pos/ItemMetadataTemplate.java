/*
 * Groups an id, a name, a template type and an array of ItemMetadata entries, and parcels them in
 * one fixed order. Each entry is parcelled through its own writeToParcel and rebuilt through
 * ItemMetadata.CREATOR.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class ItemMetadataTemplate implements Serializable, Parcelable {

    public String Id;
    public String Name;
    public String TemplateType;
    public ItemMetadata[] Metadata;

    public ItemMetadataTemplate() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.TemplateType);
        // Writes each ItemMetadata with its class name, so the reader needs ItemMetadata's class
        // loader to rebuild it.
        dest.writeParcelableArray(this.Metadata, 0);
    }

    protected ItemMetadataTemplate(Parcel in) {
        this.Id = in.readString();
        this.Name = in.readString();
        this.TemplateType = in.readString();
        Parcelable[] metadata = in.readParcelableArray(ItemMetadata.class.getClassLoader());
        // Converts the untyped Parcelable[] into ItemMetadata[]. A null array stays null rather
        // than becoming empty.
        this.Metadata = metadata == null ? null : Arrays.copyOf(metadata, metadata.length, ItemMetadata[].class);
    }

    public static final Parcelable.Creator<ItemMetadataTemplate> CREATOR = new Parcelable.Creator<ItemMetadataTemplate>() {
        @Override
        public ItemMetadataTemplate createFromParcel(Parcel source) {
            return new ItemMetadataTemplate(source);
        }

        @Override
        public ItemMetadataTemplate[] newArray(int size) {
            return new ItemMetadataTemplate[size];
        }
    };
}
