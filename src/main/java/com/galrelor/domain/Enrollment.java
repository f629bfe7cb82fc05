/*
 * Parcelable enrollment that adds no fields of its own; its parcel constructor and CREATOR exist
 * so reading it back from a parcel gives an Enrollment, not the parent type.
 */
package com.galrelor.domain;

import android.os.Parcel;

/**
 * An enrollment (workshop) instance of the Connect API (rest/enrollment).
 */
public class Enrollment extends ClassTypeObject {

    protected Enrollment(Parcel in) {
        super(in);
    }

    public static final Creator<Enrollment> CREATOR = new Creator<Enrollment>() {
        public Enrollment createFromParcel(Parcel source) {
            return new Enrollment(source);
        }

        public Enrollment[] newArray(int size) {
            return new Enrollment[size];
        }
    };
}
