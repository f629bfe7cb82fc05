/*
 * Holds one client booking, either a class visit or an appointment, as nullable fields filled
 * through setters and passed between Android components by Parcelable or by Java serialization.
 * Once the numeric id is nonzero, identity rests on it alone. Before that, equals matches on
 * appointment or class ID, and hashCode stays consistent by hashing every zero-id visit to 0.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class Visit implements Serializable, Parcelable {
	
	/**
	 * Visit type codes; getVisitTypeId returns only the first two of these.
	 */
	public static final transient int CLASS_TYPE_ID = 1;
	public static final transient int APPOINTMENT_TYPE_ID = 2;
	public static final transient int ENROLLMENT_TYPE_ID = 6;
	
	private static final long serialVersionUID = 8146059803383104766L;

	/**
	 * Primitive, so an unset id is 0, which equals and hashCode treat as not yet assigned.
	 */
	private long id;
	private Integer classID;
	private Integer AppointmentID;
	private Boolean webSignup;
	private Boolean signedIn;
	private Boolean makeUp;
	private Boolean lateCancelled;
	private String name;
	private Location location;
	private Staff staff;
	private Client client;
	private Date startDateTime;
	private Date endDateTime;
	private Boolean confirmed;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getClassID() {
		return classID;
	}

	public void setClassID(Integer classID) {
		this.classID = classID;
	}

	public Integer getAppointmentID() {
		return AppointmentID;
	}

	public void setAppointmentID(Integer appointmentID) {
		AppointmentID = appointmentID;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Boolean getWebSignup() {
		return webSignup;
	}

	public void setWebSignup(Boolean webSignup) {
		this.webSignup = webSignup;
	}

	public Boolean getSignedIn() {
		return signedIn;
	}

	public void setSignedIn(Boolean signedIn) {
		this.signedIn = signedIn;
	}

	public Boolean getMakeUp() {
		return makeUp;
	}

	public void setMakeUp(Boolean makeUp) {
		this.makeUp = makeUp;
	}

	public Boolean getLateCancelled() {
		return lateCancelled;
	}

	public void setLateCancelled(Boolean lateCancelled) {
		this.lateCancelled = lateCancelled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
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
	 * Defaults to true if not set.
	 * @return true if the class is confirmed
	 */
	public boolean isConfirmed() {
		// Null counts as confirmed; only an explicit false returns false.
		return confirmed == null || Boolean.TRUE.equals(confirmed);
	}

	public void setConfirmed(Boolean confirmed) {
		this.confirmed = confirmed;
	}
	
	public boolean isVisitTimeTBD() {
		// TBD when there is no start, or when start and end are the same instant by Date.equals; a
		// set start with a null end gives false.
		return this.getStartDateTime() == null || this.getStartDateTime().equals(this.getEndDateTime());
	}

	@Override
	public int hashCode() {
		int hashCode;
		// Both branches keep only the low 32 bits of id, so every zero-id visit hashes to 0, as
		// the zero-id path in equals requires.
		try {
			if(this.id == 0) {
				hashCode = (int) this.id;
			} else {
				hashCode = Long.valueOf(this.id).intValue();
			}
		} catch (NumberFormatException e) {
			hashCode = (int) this.id;
		}
		return hashCode;
	}
	
	@Override
	public boolean equals(Object o) {
		Visit otherVisit = (Visit)o;
		// With both ids 0, visits are equal on the same non-null appointment ID or the same
		// non-null class ID; two zero-id visits with both IDs null compare unequal. If either id
		// is nonzero only ids are compared, so id 5 never equals a zero-id visit.
		if(this.id == 0 && otherVisit.getId() == 0) {
			if((this.AppointmentID != null && this.AppointmentID.equals(otherVisit.getAppointmentID())) ||
					(this.classID != null && this.classID.equals(otherVisit.getClassID()))) {
				return true;
			}
		} else {
			return this.id == otherVisit.getId();
		}
		return false;
	}

	@Override
	public String toString() {
		return "Visit [id=" + id + ",classID=" + classID + ",AppointmentID=" + AppointmentID + ", client=" + client
				+ ", webSignup=" + webSignup + ", signedIn=" + signedIn
				+ ", makeUp=" + makeUp + ", LateCancelled=" + lateCancelled + ", Confirmed=" + confirmed +"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format and must stay in step with Visit(Parcel); a new field goes
		// at the same position in both.
		dest.writeLong(this.id);
		dest.writeParcelable(this.client, flags);
		// writeValue is used for boxed fields so that a null value survives the round trip.
		dest.writeValue(this.classID);
		dest.writeValue(this.AppointmentID);
		dest.writeValue(this.webSignup);
		dest.writeValue(this.signedIn);
		dest.writeValue(this.makeUp);
		dest.writeValue(this.lateCancelled);
		dest.writeString(this.name);
		dest.writeParcelable(this.location, flags);
		dest.writeParcelable(this.staff, flags);
		// Dates travel as epoch milliseconds with -1 reserved for null, and the reader maps -1
		// back to null.
		dest.writeLong(this.startDateTime != null ? this.startDateTime.getTime() : -1);
		dest.writeLong(this.endDateTime != null ? this.endDateTime.getTime() : -1);
		dest.writeValue(this.confirmed);
	}

	public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {
		public Visit createFromParcel(Parcel source) {
			return new Visit(source);
		}

		public Visit[] newArray(int size) {
			return new Visit[size];
		}
	};

	public Visit() {
	}

	/**
	 * Reads fields in writeToParcel's order, loading nested parcelables with their own class
	 * loaders.
	 */
	protected Visit(Parcel in) {
		this.id = in.readLong();
		this.client = in.readParcelable(Client.class.getClassLoader());
		this.classID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.AppointmentID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.webSignup = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.signedIn = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.makeUp = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.lateCancelled = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.name = in.readString();
		this.location = in.readParcelable(Location.class.getClassLoader());
		this.staff = in.readParcelable(Staff.class.getClassLoader());
		long tmpStartDateTime = in.readLong();
		this.startDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
		long tmpEndDateTime = in.readLong();
		this.endDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
		this.confirmed = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * @return the corresponding visit type id
	 */
	public int getVisitTypeId() {
		// A positive appointment ID gives appointment (2). A null, zero or negative one gives
		// class (1), so AppointmentID 0 with classID 40 yields 1.
		return (this.AppointmentID != null && this.AppointmentID > 0 ?
				APPOINTMENT_TYPE_ID : CLASS_TYPE_ID);
	}
	
}
