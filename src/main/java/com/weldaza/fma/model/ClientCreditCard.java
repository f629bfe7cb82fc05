/*
 * Holds the stored card shown for a client: type, last four digits, holder, expiry and billing
 * address, all as strings. hasValidFields tells whether enough of a card is present to count as
 * stored. The class travels inside Client both by Java serialization and as a Parcelable, and its
 * parcel write and read steps list the eight fields in one shared order.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class ClientCreditCard implements Serializable, Parcelable {
	private static final long serialVersionUID = 7408296915542916655L;

	private String cardType;
	private String lastFour;
	private String cardHolder;
	private String expMonth;
	private String expYear;
	private String address;
	private String city;
	private String postalCode;

	public ClientCreditCard() {
	}

	/**
	 * @return true if this holds a stored card: its last four digits and its expiration date
	 */
	public boolean hasValidFields() {
		// Requires the last four digits, expiry month and expiry year to be non-null and
		// non-empty; card type, holder and address are not checked. Example: lastFour "1234" with
		// expMonth "" gives false.
		return !TextUtils.isEmpty(lastFour) && !TextUtils.isEmpty(expMonth) && !TextUtils.isEmpty(expYear);
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(String expMonth) {
		this.expMonth = expMonth;
	}

	public String getExpYear() {
		return expYear;
	}

	public void setExpYear(String expYear) {
		this.expYear = expYear;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	@Override
	public String toString() {
		return "ClientCreditCard [cardType=" + cardType + ", lastFour=" + lastFour + ", cardHolder=" + cardHolder
				+ ", expMonth=" + expMonth + ", expYear=" + expYear + ", address=" + address + ", city=" + city
				+ ", postalCode=" + postalCode + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so unset fields come back unset; the order must match the
		// constructor below field for field.
		dest.writeString(this.cardType);
		dest.writeString(this.lastFour);
		dest.writeString(this.cardHolder);
		dest.writeString(this.expMonth);
		dest.writeString(this.expYear);
		dest.writeString(this.address);
		dest.writeString(this.city);
		dest.writeString(this.postalCode);
	}

	/**
	 * Reads the eight strings back in writeToParcel's order; because every field is a String, a
	 * swapped pair would silently exchange values without any error.
	 */
	protected ClientCreditCard(Parcel in) {
		this.cardType = in.readString();
		this.lastFour = in.readString();
		this.cardHolder = in.readString();
		this.expMonth = in.readString();
		this.expYear = in.readString();
		this.address = in.readString();
		this.city = in.readString();
		this.postalCode = in.readString();
	}

	public static final Parcelable.Creator<ClientCreditCard> CREATOR = new Parcelable.Creator<ClientCreditCard>() {
		public ClientCreditCard createFromParcel(Parcel source) {
			return new ClientCreditCard(source);
		}

		public ClientCreditCard[] newArray(int size) {
			return new ClientCreditCard[size];
		}
	};
}
