/*
 * Represents a Perkville perk with its id, status, point value, connect flag, title and type
 * string. isEarn and isRedeem classify it by comparing the type ignoring case. The class can move
 * through Java serialization or an Android Parcel, and CREATOR rebuilds it from a Parcel.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A Perkville perk: a way to earn points, or a reward to redeem points for.
 */
public class Perk implements Serializable, Parcelable {
    private static final long serialVersionUID = 8851196032870406361L;

    /**
     * A type that matches neither constant, or a null type, makes both isEarn and isRedeem return
     * false, so callers need a third branch for that case.
     */
    private static final String TYPE_EARN = "EARN";
    private static final String TYPE_REDEEM = "REDEEM";

    private Integer id;
    private String status;
    private Integer points;
    private boolean canConnect;
    private String title;
    private String type;

    public Perk() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setCanConnect(boolean canConnect) {
        this.canConnect = canConnect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return true if this perk is a way to earn points
     */
    public boolean isEarn() {
        return TYPE_EARN.equalsIgnoreCase(type);
    }

    /**
     * @return true if this perk is a reward to redeem points for
     */
    public boolean isRedeem() {
        return TYPE_REDEEM.equalsIgnoreCase(type);
    }

    @Override
    public String toString() {
        return "Perk[id=" + id + ", status=" + status + ", points=" + points + ", canConnect=" + canConnect
                + ", title=" + title + ", type=" + type + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value, so a null id or null points survive the
        // round trip. readValue with Integer's class loader reverses this in the constructor.
        dest.writeValue(this.id);
        dest.writeString(this.status);
        dest.writeValue(this.points);
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.canConnect ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.type);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, so both methods must change
     * together.
     */
    protected Perk(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readString();
        this.points = (Integer) in.readValue(Integer.class.getClassLoader());
        this.canConnect = in.readByte() != 0;
        this.title = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<Perk> CREATOR = new Parcelable.Creator<Perk>() {
        public Perk createFromParcel(Parcel source) {
            return new Perk(source);
        }

        public Perk[] newArray(int size) {
            return new Perk[size];
        }
    };
}
