/*
 * Parcelable and Serializable wrapper for a single Date. When parceled, the date is written as its
 * epoch milliseconds, or -1 for null, and the Parcel constructor turns -1 back into null.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class Time implements Serializable, Parcelable {
	private static final long serialVersionUID = -2863915049417561347L;

	private Date dateTime;

	public Time() {
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public String toString() {
		return "Time [dateTime=" + dateTime + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
	}

	protected Time(Parcel in) {
		long tmpDateTime = in.readLong();
		// For example, a written 1500 becomes new Date(1500), and -1 becomes null.
		this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
	}

	/**
	 * Android looks up this field to rebuild a Time from a Parcel.
	 */
	public static final Parcelable.Creator<Time> CREATOR = new Parcelable.Creator<Time>() {
		public Time createFromParcel(Parcel source) {
			return new Time(source);
		}

		public Time[] newArray(int size) {
			return new Time[size];
		}
	};
}
