/*
 * Holds a staff member that Gson fills from the annotated JSON keys, code can also build directly,
 * and Android can parcel. By implementing getName from NameableInterface, a multiple-choice dialog
 * can list it. It keeps two names: name as the service sends it, and getFullName joining first and
 * last.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.weldaza.fma.views.fragments.dialogs.MultipleChoiceDialogFragment;

/**
 * A staff member (instructor) of the Connect API.
 */
public class Staff implements Parcelable, MultipleChoiceDialogFragment.NameableInterface {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("IsMasked")
    private boolean masked;

    /**
     * Masked is not a parameter, so staff built here stay unmasked (false).
     */
    public Staff(int id, String name, String firstName, String lastName, String imageUrl) {
        this.id = id;
        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Joins with one space and no null check, so a missing last name gives e.g. "Ana null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return true when the studio hides who teaches
     */
    public boolean isMasked() {
        return masked;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, name, first name, last name, image, then
     * the masked byte; any change must be made in both methods.
     */
    protected Staff(Parcel in) {
        id = in.readInt();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        imageUrl = in.readString();
        masked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(imageUrl);
        // Written as 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (masked ? 1 : 0));
    }

    public static final Creator<Staff> CREATOR = new Creator<Staff>() {
        public Staff createFromParcel(Parcel source) {
            return new Staff(source);
        }

        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };
}
