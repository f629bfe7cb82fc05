/*
 * Bookable slot joining a staff member, a session type, start and end dates, the latest bookable
 * time and a location. It can be Java-serialized or passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Dates travel
 * as epoch milliseconds, with -1 standing for null. Android rebuilds instances through CREATOR.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A bookable appointment slot: a staff member offering a session type at a location.
 */
public class ScheduleItem implements Serializable, Parcelable, Cloneable {
	private static final long serialVersionUID = -3923787473612590766L;

	private Integer id;
	private Staff staff;
	private SessionType sessionType;
	private Date startDateTime;
	private Date endDateTime;
	private Date bookableEndDateTime;
	private Location location;

	public ScheduleItem() {
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	public SessionType getSessionType() {
		return sessionType;
	}

	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	/**
	 * @return the latest time at which this slot can start
	 */
	public Date getBookableEndDateTime() {
		return bookableEndDateTime;
	}

	public void setBookableEndDateTime(Date bookableEndDateTime) {
		this.bookableEndDateTime = bookableEndDateTime;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @return a copy of this item, sharing its staff, session type and location
	 */
	@Override
	public ScheduleItem clone() {
		try {
			// Object.clone copies fields shallowly, so the three Date objects are shared too:
			// changing a Date through the copy also changes it in the original.
			return (ScheduleItem) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot be reached because the class implements Cloneable; wrapping the
			// exception lets clone drop the checked exception.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return "ScheduleItem [id=" + id + ", staff=" + staff + ", sessionType=" + sessionType + ", startDateTime="
				+ startDateTime + ", endDateTime=" + endDateTime + ", bookableEndDateTime=" + bookableEndDateTime
				+ ", location=" + location + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue writes a type tag with the value, so a null id survives the round trip and
		// readValue restores it.
		dest.writeValue(this.id);
		dest.writeParcelable(this.staff, flags);
		// SessionType is not Parcelable, so it is written with Java serialization.
		dest.writeSerializable(this.sessionType);
		// Each Date is flattened to its epoch milliseconds, with -1 standing for null; for
		// example, new Date(1000) is written as 1000.
		dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
		dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
		dest.writeLong(this.bookableEndDateTime != null ? this.bookableEndDateTime.getTime() : -1);
		dest.writeParcelable(this.location, flags);
	}

	protected ScheduleItem(Parcel in) {
		// Reads must follow writeToParcel's order exactly, because moving one field shifts every
		// field read after it.
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.staff = in.readParcelable(Staff.class.getClassLoader());
		this.sessionType = (SessionType) in.readSerializable();
		long tmpStartDateTime = in.readLong();
		// This reverses the -1 null marker used when writing.
		this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
		long tmpEndDateTime = in.readLong();
		this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
		long tmpBookableEndDateTime = in.readLong();
		this.bookableEndDateTime = tmpBookableEndDateTime == -1 ? null : new Date(tmpBookableEndDateTime);
		this.location = in.readParcelable(Location.class.getClassLoader());
	}

	/**
	 * Android looks up this static field by name to rebuild ScheduleItem objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
		public ScheduleItem createFromParcel(Parcel source) {
			return new ScheduleItem(source);
		}

		public ScheduleItem[] newArray(int size) {
			return new ScheduleItem[size];
		}
	};
}
