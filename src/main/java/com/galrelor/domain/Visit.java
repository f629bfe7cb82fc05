package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's visit (booking) of a class, from the Connect API or converted from the site (SOAP) visit.
 */
public class Visit implements Serializable {
    @SerializedName("Id")
    private Integer id;
    @SerializedName("SiteVisitId")
    private long siteVisitId;
    @SerializedName("SignedIn")
    private boolean signedIn;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("StartTimeString")
    private String startTimeString;
    @SerializedName("EndTimeString")
    private String endTimeString;

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the id of the visit in the studio's (SOAP) system
     */
    public long getSiteVisitId() {
        return siteVisitId;
    }

    public void setSiteVisitId(long siteVisitId) {
        this.siteVisitId = siteVisitId;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }
}
