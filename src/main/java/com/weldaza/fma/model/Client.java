/*
 * Holds the profile of a studio client, with names, address, phones, emergency contact, balance,
 * stored card and home location, all as nullable fields, so a value the server leaves out stays
 * null rather than taking a default. setClient merges a partial update into an existing instance
 * and overwrites only the fields the other client has set. The object is carried either by Java
 * serialization or by the Parcelable pair writeToParcel and Client(Parcel), which must keep the
 * same field order and types. The card and the location travel as nested parcelables, so their
 * classes must be Parcelable as well.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Mindbody (SOAP) client, the logged in member of the studio.
 */
public class Client implements Serializable, Parcelable {
	/**
	 * Fixes the serialization id so that instances written by Java serialization stay readable
	 * after compatible edits to the class.
	 */
	private static final long serialVersionUID = 4405624733339719394L;

	/**
	 * isActionFailed matches this case-sensitively, so "failed" or "FAILED" does not count as a
	 * failure.
	 */
	private static final String ACTION_FAILED = "Failed";

	private String id;
	private String firstName;
	private String middleName;
	private String lastName;
	private String action;
	/**
	 * A boxed Boolean rather than boolean, so an unset value stays null and setClient skips it
	 * instead of writing false.
	 */
	private Boolean isProspect;
	private List<String> messages;
	private String addressLine1;
	private String addressLine2;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	private String email;
	private String gender;
	private String mobilePhone;
	private String homePhone;
	private String workPhone;
	private String emailOptIn;
	private String photoURL;
	private String username;
	private String password;
	private String referredBy;
	private Date birthDate;
	private String emergencyContactInfoName;
	private String emergencyContactInfoPhone;
	private String emergencyContactInfoRelationship;
	/**
	 * Boxed so an absent balance stays null; it is parceled with writeValue, which accepts null.
	 */
	private Double accountBalance;
	private ClientCreditCard clientCreditCard;
	private Boolean inactive;
	private Location homeLocation;
	private Boolean liabilityRelease;

	public Client() {
	}

	/**
	 * Updates this client with the values the other client holds: its values that are not set
	 * leave the values of this client as they are.
	 *
	 * @param other the client information to copy
	 */
	public void setClient(Client other) {
		// Each field is copied only when the other client's value is non-null, so this method can
		// set a field but never clear it. Example: this client has email "a@b" and city null, and
		// the other has email null and city "Rome"; afterwards email is still "a@b" and city is
		// "Rome". Lists, dates, the card and the location are assigned by reference, so both
		// clients then share those objects. A null argument throws NullPointerException at the
		// first field read.
		if (other.id != null) id = other.id;
		if (other.firstName != null) firstName = other.firstName;
		if (other.middleName != null) middleName = other.middleName;
		if (other.lastName != null) lastName = other.lastName;
		if (other.action != null) action = other.action;
		if (other.isProspect != null) isProspect = other.isProspect;
		if (other.messages != null) messages = other.messages;
		if (other.addressLine1 != null) addressLine1 = other.addressLine1;
		if (other.addressLine2 != null) addressLine2 = other.addressLine2;
		if (other.city != null) city = other.city;
		if (other.state != null) state = other.state;
		if (other.country != null) country = other.country;
		if (other.postalCode != null) postalCode = other.postalCode;
		if (other.email != null) email = other.email;
		if (other.gender != null) gender = other.gender;
		if (other.mobilePhone != null) mobilePhone = other.mobilePhone;
		if (other.homePhone != null) homePhone = other.homePhone;
		if (other.workPhone != null) workPhone = other.workPhone;
		if (other.emailOptIn != null) emailOptIn = other.emailOptIn;
		if (other.photoURL != null) photoURL = other.photoURL;
		if (other.username != null) username = other.username;
		if (other.password != null) password = other.password;
		if (other.referredBy != null) referredBy = other.referredBy;
		if (other.birthDate != null) birthDate = other.birthDate;
		if (other.emergencyContactInfoName != null) emergencyContactInfoName = other.emergencyContactInfoName;
		if (other.emergencyContactInfoPhone != null) emergencyContactInfoPhone = other.emergencyContactInfoPhone;
		if (other.emergencyContactInfoRelationship != null) emergencyContactInfoRelationship = other.emergencyContactInfoRelationship;
		if (other.accountBalance != null) accountBalance = other.accountBalance;
		if (other.clientCreditCard != null) clientCreditCard = other.clientCreditCard;
		if (other.inactive != null) inactive = other.inactive;
		if (other.homeLocation != null) homeLocation = other.homeLocation;
		if (other.liabilityRelease != null) liabilityRelease = other.liabilityRelease;
	}

	/**
	 * @return true if the last add or update of this client failed
	 */
	public boolean isActionFailed() {
		// The constant comes first, so a null action returns false instead of throwing.
		return ACTION_FAILED.equals(action);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setIsProspect(Boolean isProspect) {
		this.isProspect = isProspect;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getEmailOptIn() {
		return emailOptIn;
	}

	public void setEmailOptIn(String emailOptIn) {
		this.emailOptIn = emailOptIn;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReferredBy() {
		return referredBy;
	}

	public void setReferredBy(String referredBy) {
		this.referredBy = referredBy;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getEmergencyContactInfoName() {
		return emergencyContactInfoName;
	}

	public void setEmergencyContactInfoName(String emergencyContactInfoName) {
		this.emergencyContactInfoName = emergencyContactInfoName;
	}

	public String getEmergencyContactInfoPhone() {
		return emergencyContactInfoPhone;
	}

	public void setEmergencyContactInfoPhone(String emergencyContactInfoPhone) {
		this.emergencyContactInfoPhone = emergencyContactInfoPhone;
	}

	public String getEmergencyContactInfoRelationship() {
		return emergencyContactInfoRelationship;
	}

	public void setEmergencyContactInfoRelationship(String emergencyContactInfoRelationship) {
		this.emergencyContactInfoRelationship = emergencyContactInfoRelationship;
	}

	public Double getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(Double accountBalance) {
		this.accountBalance = accountBalance;
	}

	public ClientCreditCard getClientCreditCard() {
		return clientCreditCard;
	}

	public void setClientCreditCard(ClientCreditCard clientCreditCard) {
		this.clientCreditCard = clientCreditCard;
	}

	public void setInactive(Boolean inactive) {
		this.inactive = inactive;
	}

	public Location getHomeLocation() {
		return homeLocation;
	}

	public void setHomeLocation(Location homeLocation) {
		this.homeLocation = homeLocation;
	}

	public Boolean getLiabilityRelease() {
		return liabilityRelease;
	}

	public void setLiabilityRelease(Boolean liabilityRelease) {
		this.liabilityRelease = liabilityRelease;
	}

	@Override
	public String toString() {
		// Prints only some fields for logging; middle name, username, password, phones, address
		// and birth date are not among them.
		return "Client [id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + ", action=" + action
				+ ", email=" + email + ", accountBalance=" + accountBalance + ", messages=" + messages
				+ ", clientCreditCard=" + clientCreditCard + ", homeLocation=" + homeLocation + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here is the order of reads in Client(Parcel). Inserting, removing or
		// retyping a field in one without the same change at the same position in the other shifts
		// every later read.
		dest.writeString(this.id);
		dest.writeString(this.firstName);
		dest.writeString(this.middleName);
		dest.writeString(this.lastName);
		dest.writeString(this.action);
		// writeValue writes a type tag before the value, which lets a null Boolean come back as
		// null; a primitive write could not represent null.
		dest.writeValue(this.isProspect);
		// A null list is written as absent and createStringArrayList reads it back as null; a
		// non-null list comes back as an ArrayList, whatever its original type.
		dest.writeStringList(this.messages);
		dest.writeString(this.addressLine1);
		dest.writeString(this.addressLine2);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.country);
		dest.writeString(this.postalCode);
		dest.writeString(this.email);
		dest.writeString(this.gender);
		dest.writeString(this.mobilePhone);
		dest.writeString(this.homePhone);
		dest.writeString(this.workPhone);
		dest.writeString(this.emailOptIn);
		dest.writeString(this.photoURL);
		dest.writeString(this.username);
		dest.writeString(this.password);
		dest.writeString(this.referredBy);
		// Date is not parcelable, so the epoch milliseconds are written, with -1 standing for a
		// null birth date.
		dest.writeLong(this.birthDate != null ? this.birthDate.getTime() : -1);
		dest.writeString(this.emergencyContactInfoName);
		dest.writeString(this.emergencyContactInfoPhone);
		dest.writeString(this.emergencyContactInfoRelationship);
		dest.writeValue(this.accountBalance);
		// The card is written with the same flags and parcels its own fields here; a null card is
		// also accepted.
		dest.writeParcelable(this.clientCreditCard, flags);
		dest.writeValue(this.inactive);
		dest.writeParcelable(this.homeLocation, flags);
		dest.writeValue(this.liabilityRelease);
	}

	/**
	 * Rebuilds a client in the exact order writeToParcel wrote it; CREATOR calls it when a parcel
	 * is unpacked.
	 */
	protected Client(Parcel in) {
		this.id = in.readString();
		this.firstName = in.readString();
		this.middleName = in.readString();
		this.lastName = in.readString();
		this.action = in.readString();
		this.isProspect = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.messages = in.createStringArrayList();
		this.addressLine1 = in.readString();
		this.addressLine2 = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.country = in.readString();
		this.postalCode = in.readString();
		this.email = in.readString();
		this.gender = in.readString();
		this.mobilePhone = in.readString();
		this.homePhone = in.readString();
		this.workPhone = in.readString();
		this.emailOptIn = in.readString();
		this.photoURL = in.readString();
		this.username = in.readString();
		this.password = in.readString();
		this.referredBy = in.readString();
		long tmpBirthDate = in.readLong();
		// Reverses the -1 sentinel: -1 becomes null and any other value a new Date, so a Date at
		// exactly -1 ms would also come back as null.
		this.birthDate = tmpBirthDate == -1 ? null : new Date(tmpBirthDate);
		this.emergencyContactInfoName = in.readString();
		this.emergencyContactInfoPhone = in.readString();
		this.emergencyContactInfoRelationship = in.readString();
		this.accountBalance = (Double) in.readValue(Double.class.getClassLoader());
		// Passing the nested type's class loader lets the parcel find that class and its CREATOR
		// while unmarshalling.
		this.clientCreditCard = in.readParcelable(ClientCreditCard.class.getClassLoader());
		this.inactive = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.homeLocation = in.readParcelable(Location.class.getClassLoader());
		this.liabilityRelease = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * Android looks up this public static field by name to rebuild clients from parcels and to
	 * allocate typed arrays, so its name and type must stay as they are.
	 */
	public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
		public Client createFromParcel(Parcel source) {
			return new Client(source);
		}

		public Client[] newArray(int size) {
			return new Client[size];
		}
	};
}
