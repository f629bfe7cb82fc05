/*
 * Holds a Perkville customer's name, email, ids, status and point balance, and can travel both by
 * Java serialization and as an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and CREATOR is how Android rebuilds instances from a
 * Parcel. isActive derives activity from the status string.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The Perkville customer connected to the client, with his points balance.
 */
public class PKVEntity implements Serializable, Parcelable {
    private static final long serialVersionUID = 1279463315620378052L;

    /**
     * The comparison ignores case, so "active" or "Active" also count as active.
     */
    private static final String STATUS_ACTIVE = "ACTIVE";

    private String status;
    private String firstName;
    private String lastName;
    private int userId;
    private int lastLocation;
    private int balance;
    private String email;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return true if the Perkville membership is active
     */
    public boolean isActive() {
        // Calling equalsIgnoreCase on the constant means a null status returns false instead of
        // throwing.
        return STATUS_ACTIVE.equalsIgnoreCase(status);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLastLocation(int lastLocation) {
        this.lastLocation = lastLocation;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "PKVEntity[status=" + status + ", firstName=" + firstName + ", lastName=" + lastName + ", userId="
                + userId + ", lastLocation=" + lastLocation + ", balance=" + balance + ", email=" + email + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order: status, firstName, lastName, userId, lastLocation,
        // balance, email. The protected constructor reads them back in exactly this order, so
        // adding or reordering a field means changing both, or values land in the wrong fields.
        dest.writeString(this.status);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeInt(this.userId);
        dest.writeInt(this.lastLocation);
        dest.writeInt(this.balance);
        dest.writeString(this.email);
    }

    /**
     * The public no-argument constructor creates an empty instance for setters to fill.
     */
    public PKVEntity() {
    }

    protected PKVEntity(Parcel in) {
        this.status = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.userId = in.readInt();
        this.lastLocation = in.readInt();
        this.balance = in.readInt();
        this.email = in.readString();
    }

    /**
     * Android looks up a public static final field named exactly CREATOR to rebuild Parcelable
     * objects. createFromParcel delegates to the Parcel constructor, and newArray allocates a
     * typed array of the requested size.
     */
    public static final Parcelable.Creator<PKVEntity> CREATOR = new Parcelable.Creator<PKVEntity>() {
        public PKVEntity createFromParcel(Parcel source) {
            return new PKVEntity(source);
        }

        public PKVEntity[] newArray(int size) {
            return new PKVEntity[size];
        }
    };
}
