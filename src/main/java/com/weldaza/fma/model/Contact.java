/*
 * Holds a gym's contact page data: address, phone, email, social handles, website, one text per
 * weekday, extra links and map coordinates. It also carries the site and location ids, and it
 * implements GymCredentials. All data is read and written through plain accessors, and the whole
 * object, links included, is Java-serializable. Coordinates are boxed Doubles, so a missing
 * position stays null instead of becoming 0,0.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.accounts.GymCredentials;

import java.io.Serializable;
import java.util.List;

/**
 * Contact & marketing info of a gym; its site and location ids are the gym's Mindbody credentials.
 */
public class Contact implements GymCredentials, Serializable {
    private static final long serialVersionUID = -2205866330436751950L;

    private String address;
    private String address2;
    private String comments;
    private String email;
    private String facebook;
    /**
     * Each weekday field is free text; no parsing or format rule is applied to it.
     */
    private String friday;
    /**
     * Stored as text exactly as received; no numeric check is made, so an empty or non-numeric id
     * is kept as it is.
     */
    private String locationid;
    private String monday;
    private String phone;
    private String saturday;
    private String siteid;
    private String sunday;
    private String thursday;
    private String title;
    private String tuesday;
    private String twitter;
    private String wednesday;
    private String website;
    /**
     * A null list is allowed; for Java serialization to succeed, the list instance itself must
     * also be serializable, such as an ArrayList.
     */
    private List<ExtraLink> extraLinks;
    /**
     * Boxed so an unknown position stays null, since 0.0 is a real point on the map.
     */
    private Double latitude;
    private Double longitude;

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

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public List<ExtraLink> getExtraLinks() {
        return extraLinks;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this contact.
     */
    public void setExtraLinks(List<ExtraLink> extraLinks) {
        this.extraLinks = extraLinks;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Latitude and longitude are set separately, so one can be null while the other is set; code
     * that uses them as a point should check both.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Prints every field, and prints the extra links through ExtraLink.toString.
        return "Contact[address=" + address + ", address2=" + address2 + ", comments=" + comments
                + ", email=" + email + ", facebook=" + facebook + ", friday=" + friday
                + ", locationid=" + locationid + ", monday=" + monday + ", phone=" + phone
                + ", saturday=" + saturday + ", siteid=" + siteid + ", sunday=" + sunday
                + ", thursday=" + thursday + ", title=" + title + ", tuesday=" + tuesday
                + ", twitter=" + twitter + ", wednesday=" + wednesday + ", website=" + website
                + ", extraLinks=" + extraLinks + ", latitude=" + latitude
                + ", longitude=" + longitude + "]";
    }
}
