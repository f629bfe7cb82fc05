/*
 * Models one studio location, as held in the locations answer, so it can cross Android component
 * boundaries either as a Parcel or through Java serialization. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel carries no field
 * names. CREATOR is what Android calls to rebuild an instance. Several fields have setters only,
 * so they are filled by parsing and read back only through the Parcel or, in part, through
 * toString.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Mindbody (SOAP) studio location.
 */
public class Location implements Serializable, Parcelable {
	/**
	 * Pinning the id keeps Java-serialized copies readable across builds; a computed id would
	 * change whenever the class does.
	 */
	private static final long serialVersionUID = -1193457096658823147L;

	/**
	 * Boxed types let every numeric and boolean field stay null when the answer omits it, and
	 * writeValue/readValue carry that null through a Parcel.
	 */
	private Integer id;
	private Integer siteId;
	private String businessDescription;
	private Integer facilitySquareFeet;
	private Integer treatmentRooms;
	private Boolean hasClasses;
	private String name;
	private String address;
	private String address2;
	private String phone;
	private String city;
	private String stateProvCode;
	private String postalCode;
	private Double latitude;
	private Double longitude;
	private String description;

	/**
	 * Needed besides the Parcel constructor, because declaring that constructor removes the
	 * default one.
	 */
	public Location() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public void setBusinessDescription(String businessDescription) {
		this.businessDescription = businessDescription;
	}

	public void setFacilitySquareFeet(Integer facilitySquareFeet) {
		this.facilitySquareFeet = facilitySquareFeet;
	}

	public void setTreatmentRooms(Integer treatmentRooms) {
		this.treatmentRooms = treatmentRooms;
	}

	public void setHasClasses(Boolean hasClasses) {
		this.hasClasses = hasClasses;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStateProvCode(String stateProvCode) {
		this.stateProvCode = stateProvCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Leaves out businessDescription, facilitySquareFeet, treatmentRooms and description, so two
	 * instances can print alike and still differ.
	 */
	@Override
	public String toString() {
		return "Location [id=" + id + ", siteId=" + siteId + ", name=" + name + ", address=" + address
				+ ", address2=" + address2 + ", phone=" + phone + ", city=" + city + ", stateProvCode="
				+ stateProvCode + ", postalCode=" + postalCode + ", latitude=" + latitude + ", longitude="
				+ longitude + ", hasClasses=" + hasClasses + "]";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Boxed fields go through writeValue, which records a type tag and so keeps null; Strings
		// use writeString, which also keeps null.
		dest.writeValue(this.id);
		dest.writeValue(this.siteId);
		dest.writeString(this.businessDescription);
		dest.writeValue(this.facilitySquareFeet);
		dest.writeValue(this.treatmentRooms);
		dest.writeValue(this.hasClasses);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.address2);
		dest.writeString(this.phone);
		dest.writeString(this.city);
		dest.writeString(this.stateProvCode);
		dest.writeString(this.postalCode);
		dest.writeValue(this.latitude);
		dest.writeValue(this.longitude);
		dest.writeString(this.description);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a new field must be added at the same
	 * position in both, or every later field is misread.
	 */
	protected Location(Parcel in) {
		// readValue returns the stored object or null; the cast holds only while the read order
		// matches the write order.
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.siteId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.businessDescription = in.readString();
		this.facilitySquareFeet = (Integer) in.readValue(Integer.class.getClassLoader());
		this.treatmentRooms = (Integer) in.readValue(Integer.class.getClassLoader());
		this.hasClasses = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.name = in.readString();
		this.address = in.readString();
		this.address2 = in.readString();
		this.phone = in.readString();
		this.city = in.readString();
		this.stateProvCode = in.readString();
		this.postalCode = in.readString();
		this.latitude = (Double) in.readValue(Double.class.getClassLoader());
		this.longitude = (Double) in.readValue(Double.class.getClassLoader());
		this.description = in.readString();
	}

	/**
	 * Android looks up this public static field by name when unparcelling a Location, including
	 * inside lists and arrays.
	 */
	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		public Location createFromParcel(Parcel source) {
			return new Location(source);
		}

		// Only allocates the array; its slots start null.
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
