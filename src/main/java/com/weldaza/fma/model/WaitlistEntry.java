/*
 * Holds one waiting-list record for a class, pairing a client's name and list position with the
 * class's schedule, trainer and location details. Fields are plain nullable values set one at a
 * time. The start and end date-time getters fall back to ClassDate when their own field is null.
 * writeToParcel and the Parcel constructor share a fixed field order that acts as the wire format,
 * so both must change together. Boxed numbers and the Boolean go through writeValue and strings
 * through writeString so that nulls survive. The six Date fields become epoch milliseconds, with
 * -1 meaning null.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * A class representing an entry in a client's waiting list for a class.
 */
public class WaitlistEntry implements Serializable, Parcelable {

	private static final long serialVersionUID = 1708609408737586315L;
	
	/**
	 * Boxed Long, so an entry without an ID stays null, and writeValue carries that null through a
	 * Parcel.
	 */
	private Long ID;
	/**
	 * Stored as supplied; nothing here checks its range or its order against other entries.
	 */
	private Integer Position;
	private Integer ClassID;
	/**
	 * ClientID is a String while ClassID and the other IDs are Integer, so they are parcelled with
	 * different calls.
	 */
	private String ClientID;
	private String RSSID;
	private String FirstName;
	private String LastName;
	private Integer ClassScheduleID;
	private Integer ClassDescriptionID;
	private String ClassName;
	private String ClassDescription;
	private Integer SessionTypeID;
	/**
	 * ClassDate is also the fallback for the start and end date-time getters below.
	 */
	private Date ClassDate;
	private Date StartTime;
	private Date EndTime;
	private Date StartDateTime;
	private Date EndDateTime;
	private Integer TrainerID;
	private String TrFirstName;
	private String TrLastName;
	private String Bio;
	private Date EnrollmentDateForward;
	/**
	 * Kept as raw text rather than a Date, so it is parcelled as a string and never parsed here.
	 */
	private String RequestDateTime;
	private String Web;
	private Integer LocationID;
	private String LocationName;
	private Boolean Confirmed;
	
	public Long getID() {
		return ID;
	}
	public void setID(Long iD) {
		ID = iD;
	}
	public Integer getPosition() {
		return Position;
	}
	public void setPosition(Integer position) {
		Position = position;
	}
	public Integer getClassID() {
		return ClassID;
	}
	public void setClassID(Integer classID) {
		ClassID = classID;
	}
	public String getClientID() {
		return ClientID;
	}
	public void setClientID(String clientID) {
		ClientID = clientID;
	}
	public String getRSSID() {
		return RSSID;
	}
	public void setRSSID(String rSSID) {
		RSSID = rSSID;
	}
	public String getFirstName() {
		return FirstName;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public String getLastName() {
		return LastName;
	}
	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public Integer getClassScheduleID() {
		return ClassScheduleID;
	}
	public void setClassScheduleID(Integer classScheduleID) {
		ClassScheduleID = classScheduleID;
	}
	public Integer getClassDescriptionID() {
		return ClassDescriptionID;
	}
	public void setClassDescriptionID(Integer classDescriptionID) {
		ClassDescriptionID = classDescriptionID;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	public String getClassDescription() {
		return ClassDescription;
	}
	public void setClassDescription(String classDescription) {
		ClassDescription = classDescription;
	}
	public Integer getSessionTypeID() {
		return SessionTypeID;
	}
	public void setSessionTypeID(Integer sessionTypeID) {
		SessionTypeID = sessionTypeID;
	}
	public Date getClassDate() {
		return ClassDate;
	}
	public void setClassDate(Date classDate) {
		ClassDate = classDate;
	}
	public Date getStartTime() {
		return StartTime;
	}
	public void setStartTime(Date startTime) {
		StartTime = startTime;
	}
	public Date getEndTime() {
		return EndTime;
	}
	public void setEndTime(Date endTime) {
		EndTime = endTime;
	}
	
	public Date getStartDateTime() {
		// Returns StartDateTime when set, otherwise ClassDate, and null only when both are null.
		// With StartDateTime null and ClassDate set, callers get ClassDate.
		return (this.StartDateTime == null && this.ClassDate != null) ? this.ClassDate : this.StartDateTime;
	}
	public void setStartDateTime(Date startDateTime) {
		StartDateTime = startDateTime;
	}
	public Date getEndDateTime() {
		// Same fallback as getStartDateTime, so with only ClassDate set both getters return the
		// same Date object.
		return (this.EndDateTime == null && this.ClassDate != null) ? this.ClassDate : this.EndDateTime;
	}
	public void setEndDateTime(Date endDateTime) {
		EndDateTime = endDateTime;
	}
	public Integer getTrainerID() {
		return TrainerID;
	}
	public void setTrainerID(Integer trainerID) {
		TrainerID = trainerID;
	}
	public String getTrFirstName() {
		return TrFirstName;
	}
	public void setTrFirstName(String trFirstName) {
		TrFirstName = trFirstName;
	}
	public String getTrLastName() {
		return TrLastName;
	}
	public void setTrLastName(String trLastName) {
		TrLastName = trLastName;
	}
	public String getBio() {
		return Bio;
	}
	public void setBio(String bio) {
		Bio = bio;
	}
	public Date getEnrollmentDateForward() {
		return EnrollmentDateForward;
	}
	public void setEnrollmentDateForward(Date enrollmentDateForward) {
		EnrollmentDateForward = enrollmentDateForward;
	}
	public String getRequestDateTime() {
		return RequestDateTime;
	}
	public void setRequestDateTime(String requestDateTime) {
		RequestDateTime = requestDateTime;
	}
	public String getWeb() {
		return Web;
	}
	public void setWeb(String web) {
		Web = web;
	}
	public Integer getLocationID() {
		return LocationID;
	}
	public void setLocationID(Integer locationID) {
		LocationID = locationID;
	}
	public String getLocationName() {
		return LocationName;
	}
	public void setLocationName(String locationName) {
		LocationName = locationName;
	}
	public Boolean getConfirmed() {
		// Returns the raw value, null when unset; unlike Visit.isConfirmed, no default is applied.
		return Confirmed;
	}
	public void setConfirmed(Boolean confirmed) {
		Confirmed = confirmed;
	}
	
	@Override
	public String toString() {
		// Prints the stored StartDateTime and EndDateTime fields, not the ClassDate fallback that
		// the getters apply.
		return "WaitlistEntry [ID=" + ID + ", Position=" + Position
				+ ", ClassID=" + ClassID + ", ClientID=" + ClientID
				+ ", RSSID=" + RSSID + ", FirstName=" + FirstName
				+ ", LastName=" + LastName + ", ClassScheduleID="
				+ ClassScheduleID + ", ClassDescriptionID="
				+ ClassDescriptionID + ", ClassName=" + ClassName
				+ ", ClassDescription=" + ClassDescription + ", SessionTypeID="
				+ SessionTypeID + ", ClassDate=" + ClassDate + ", StartTime="
				+ StartTime + ", EndTime=" + EndTime + ", StartDateTime="
				+ StartDateTime + ", EndDateTime=" + EndDateTime
				+ ", TrainerID=" + TrainerID + ", TrFirstName=" + TrFirstName
				+ ", TrLastName=" + TrLastName + ", Bio=" + Bio
				+ ", EnrollmentDateForward=" + EnrollmentDateForward
				+ ", RequestDateTime=" + RequestDateTime + ", Web=" + Web
				+ ", LocationID=" + LocationID + ", LocationName="
				+ LocationName + ", Confirmed=" + Confirmed + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match WaitlistEntry(Parcel) field by field; a mismatch shifts every later read and
		// yields wrong values or cast failures.
		dest.writeValue(this.ID);
		dest.writeValue(this.Position);
		dest.writeValue(this.ClassID);
		dest.writeString(this.ClientID);
		dest.writeString(this.RSSID);
		dest.writeString(this.FirstName);
		dest.writeString(this.LastName);
		dest.writeValue(this.ClassScheduleID);
		dest.writeValue(this.ClassDescriptionID);
		dest.writeString(this.ClassName);
		dest.writeString(this.ClassDescription);
		dest.writeValue(this.SessionTypeID);
		// Each Date is written as its epoch milliseconds, or -1 when null, and the reader turns -1
		// back into null.
		dest.writeLong(this.ClassDate != null ? this.ClassDate.getTime() : -1);
		dest.writeLong(this.StartTime != null ? this.StartTime.getTime() : -1);
		dest.writeLong(this.EndTime != null ? this.EndTime.getTime() : -1);
		dest.writeLong(this.StartDateTime != null ? this.StartDateTime.getTime() : -1);
		dest.writeLong(this.EndDateTime != null ? this.EndDateTime.getTime() : -1);
		dest.writeValue(this.TrainerID);
		dest.writeString(this.TrFirstName);
		dest.writeString(this.TrLastName);
		dest.writeString(this.Bio);
		// EnrollmentDateForward sits between Bio and RequestDateTime in the stream, not beside the
		// other dates, and the reader keeps that position.
		dest.writeLong(this.EnrollmentDateForward != null ? this.EnrollmentDateForward.getTime() : -1);
		dest.writeString(this.RequestDateTime);
		dest.writeString(this.Web);
		dest.writeValue(this.LocationID);
		dest.writeString(this.LocationName);
		dest.writeValue(this.Confirmed);
	}

	/**
	 * Android uses this to rebuild entries from a Parcel through the protected constructor and to
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<WaitlistEntry> CREATOR = new Parcelable.Creator<WaitlistEntry>() {
		public WaitlistEntry createFromParcel(Parcel source) {
			return new WaitlistEntry(source);
		}

		public WaitlistEntry[] newArray(int size) {
			return new WaitlistEntry[size];
		}
	};

	/**
	 * Leaves every field null so values can be filled in through setters.
	 */
	public WaitlistEntry() {
	}

	protected WaitlistEntry(Parcel in) {
		// readValue returns Object, so each boxed field is cast to its type; a null written by
		// writeValue comes back as null.
		this.ID = (Long) in.readValue(Long.class.getClassLoader());
		this.Position = (Integer) in.readValue(Integer.class.getClassLoader());
		this.ClassID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.ClientID = in.readString();
		this.RSSID = in.readString();
		this.FirstName = in.readString();
		this.LastName = in.readString();
		this.ClassScheduleID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.ClassDescriptionID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.ClassName = in.readString();
		this.ClassDescription = in.readString();
		this.SessionTypeID = (Integer) in.readValue(Integer.class.getClassLoader());
		long tmpClassDate = in.readLong();
		this.ClassDate = tmpClassDate == -1 ? null : new Date(tmpClassDate);
		long tmpStartTime = in.readLong();
		this.StartTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
		long tmpEndTime = in.readLong();
		this.EndTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
		// Raw StartDateTime and EndDateTime are restored without the ClassDate fallback, so the
		// getters still apply it after unparcelling.
		long tmpStartDateTime = in.readLong();
		this.StartDateTime = tmpStartDateTime == -1 ? null : new Date(tmpStartDateTime);
		long tmpEndDateTime = in.readLong();
		this.EndDateTime = tmpEndDateTime == -1 ? null : new Date(tmpEndDateTime);
		this.TrainerID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.TrFirstName = in.readString();
		this.TrLastName = in.readString();
		this.Bio = in.readString();
		long tmpEnrollmentDateForward = in.readLong();
		this.EnrollmentDateForward = tmpEnrollmentDateForward == -1 ? null : new Date(tmpEnrollmentDateForward);
		this.RequestDateTime = in.readString();
		this.Web = in.readString();
		this.LocationID = (Integer) in.readValue(Integer.class.getClassLoader());
		this.LocationName = in.readString();
		this.Confirmed = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}
}
