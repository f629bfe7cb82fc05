package com.galrelor.domain;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A class as the class searches of the Connect API return it (rest/class?...).
 */
public class FavoriteClass extends ClassTypeObject {
    @SerializedName("IsCrossRegional")
    private boolean crossRegional;

    /**
     * @return true when the class is at another site of the studio's region, whose payment status is asked apart
     */
    public boolean isCrossRegional() {
        return crossRegional;
    }

    protected FavoriteClass(Parcel in) {
        super(in);
        crossRegional = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (crossRegional ? 1 : 0));
    }

    public static final Creator<FavoriteClass> CREATOR = new Creator<FavoriteClass>() {
        public FavoriteClass createFromParcel(Parcel source) {
            return new FavoriteClass(source);
        }

        public FavoriteClass[] newArray(int size) {
            return new FavoriteClass[size];
        }
    };
}
