/*
 * Carries an amount, an asking price and validation rules as a Parcel, writing the two doubles
 * before the rule array. Unlike the metadata classes it implements only Parcelable, so it cannot
 * be sent through Java serialization.
 */
package com.galrelor.domain.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PriceMetadata implements Parcelable {
    public double Amount;
    public double AskingPrice;
    public ItemMetadataRule[] ValidationRules;

    public PriceMetadata() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.Amount);
        dest.writeDouble(this.AskingPrice);
        dest.writeParcelableArray(this.ValidationRules, 0);
    }

    protected PriceMetadata(Parcel in) {
        this.Amount = in.readDouble();
        this.AskingPrice = in.readDouble();
        Parcelable[] rules = in.readParcelableArray(ItemMetadataRule.class.getClassLoader());
        // Copies the untyped array into ItemMetadataRule[]. A null array stays null.
        this.ValidationRules = rules == null ? null : Arrays.copyOf(rules, rules.length, ItemMetadataRule[].class);
    }

    public static final Parcelable.Creator<PriceMetadata> CREATOR = new Parcelable.Creator<PriceMetadata>() {
        @Override
        public PriceMetadata createFromParcel(Parcel source) {
            return new PriceMetadata(source);
        }

        @Override
        public PriceMetadata[] newArray(int size) {
            return new PriceMetadata[size];
        }
    };
}
