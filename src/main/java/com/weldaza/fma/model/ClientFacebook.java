/*
 * Serializable record linking a client id to a separate ID, with that client's names, email, user
 * name and inactive flag. It is filled through setters alone.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The client linked to a Facebook account.
 */
public class ClientFacebook implements Serializable {
	private static final long serialVersionUID = -3424766315866722911L;

	private String clientID;
	private String ID;
	private String firstName;
	private String lastName;
	private String emailName;
	private String email;
	private String userName;
	/**
	 * Boxed so an absent flag stays null rather than false.
	 */
	private Boolean inactive;

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmailName(String emailName) {
		this.emailName = emailName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setInactive(Boolean inactive) {
		this.inactive = inactive;
	}

	@Override
	public String toString() {
		// Lists every field, so logging it prints the email and the user name.
		return "ClientFacebook [clientID=" + clientID + ", ID=" + ID + ", firstName=" + firstName + ", lastName="
				+ lastName + ", emailName=" + emailName + ", email=" + email + ", userName=" + userName
				+ ", inactive=" + inactive + "]";
	}
}
