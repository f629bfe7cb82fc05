/*
 * Holds a Connect user profile that Gson reads from the annotated JSON keys, or that code builds
 * whole through the sixteen-argument constructor. After construction only the password can change,
 * through its setter. Every other field except the password is read through getters, and
 * profileImageUrl is a public field accessed directly.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A Connect user (rest/user).
 */
public class User {
    @SerializedName("Id")
    private int id;
    @SerializedName("Username")
    private String username;
    /**
     * Can be set through the constructor or setPassword but is never returned by a getter.
     */
    @SerializedName("Password")
    private String password;
    @SerializedName("FirstName")
    private String firstname;
    @SerializedName("LastName")
    private String lastname;
    @SerializedName("Address")
    private String address;
    @SerializedName("City")
    private String city;
    @SerializedName("State")
    private String state;
    @SerializedName("Zip")
    private String zip;
    /**
     * A plain string as the service sends it; this class does not turn it into the Gender enum.
     */
    @SerializedName("Gender")
    private String gender;
    @SerializedName("MobilePhone")
    private String mobilePhone;
    @SerializedName("Birthday")
    private String birthday;
    @SerializedName("Country")
    private String country;
    @SerializedName("IsVerified")
    private boolean verified;
    @SerializedName("MarketingOptIn")
    private boolean marketingOptIn;
    /**
     * Public, unlike the other fields, so callers read and write it without accessors.
     */
    @SerializedName("ProfileImageUrl")
    public String profileImageUrl;

    /**
     * Leaves every field at 0, false or null until the fields are filled.
     */
    public User() {
    }

    /**
     * Takes every field in declaration order; most arguments are strings, so swapping two of them
     * still compiles and silently stores values in the wrong fields.
     */
    public User(int id, String username, String password, String firstname, String lastname, String address,
                String city, String state, String zip, String gender, String mobilePhone, String birthday,
                String country, boolean verified, boolean marketingOptIn, String profileImageUrl) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.gender = gender;
        this.mobilePhone = mobilePhone;
        this.birthday = birthday;
        this.country = country;
        this.verified = verified;
        this.marketingOptIn = marketingOptIn;
        this.profileImageUrl = profileImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * Joins with one space and no null check, so a missing last name gives e.g. "Ana null".
     */
    public String getFullName() {
        return firstname + " " + lastname;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getGender() {
        return gender;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * @return the birthday as MM/dd/yyyy
     */
    public String getBirthday() {
        return birthday;
    }

    public String getCountry() {
        return country;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isMarketingOptIn() {
        return marketingOptIn;
    }
}
