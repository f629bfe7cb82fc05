/*
 * Staff member record that works both as a Java Serializable and as an Android Parcelable, with a
 * comparator for sorting by name. writeToParcel and the Parcel constructor walk the seven fields
 * in one fixed order. The boxed id and male go through writeValue and readValue so that null
 * survives, while the Strings use writeString. Android rebuilds instances through CREATOR.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Mindbody (SOAP) staff member.
 */
public class Staff implements Serializable, Parcelable {
	private static final long serialVersionUID = -5930475207331329372L;

	private Long id;
	private String name;
	private String firstName;
	private String lastName;
	private String bio;
	private Boolean male;
	private String imageUrl;

	public Staff() {
	}

	/**
	 * @return a comparator ordering staff by name, staff without a name last
	 */
	public static Comparator<Staff> getComparatorByName() {
		return new Comparator<Staff>() {
			@Override
			public int compare(Staff lhs, Staff rhs) {
				// A null Staff counts the same as a Staff with no name, so both sort to the end.
				String lhsName = lhs == null ? null : lhs.getName();
				String rhsName = rhs == null ? null : rhs.getName();
				if (lhsName == null || rhsName == null) {
					// Two missing names compare equal; otherwise the missing side is greater, so
					// compare(unnamed, staff named "Ann") returns 1 and the unnamed staff sorts
					// after Ann.
					return lhsName == rhsName ? 0 : (lhsName == null ? 1 : -1);
				}
				// String.compareTo compares char values, so it is case-sensitive: "Zoe" sorts
				// before "adam" because uppercase letters have lower char values.
				return lhsName.compareTo(rhsName);
			}
		};
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setMale(Boolean male) {
		this.male = male;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String toString() {
		// The bio is not included in this output.
		return "Staff [id=" + id + ", name=" + name + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", male=" + male + ", imageUrl=" + imageUrl + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.id);
		dest.writeString(this.name);
		dest.writeString(this.firstName);
		dest.writeString(this.lastName);
		dest.writeString(this.bio);
		dest.writeValue(this.male);
		dest.writeString(this.imageUrl);
	}

	protected Staff(Parcel in) {
		// Fields must be read in the order writeToParcel wrote them; readValue gives back null
		// wherever a null Long or Boolean was written.
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.bio = in.readString();
		this.male = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.imageUrl = in.readString();
	}

	public static final Parcelable.Creator<Staff> CREATOR = new Parcelable.Creator<Staff>() {
		public Staff createFromParcel(Parcel source) {
			return new Staff(source);
		}

		public Staff[] newArray(int size) {
			return new Staff[size];
		}
	};
}
