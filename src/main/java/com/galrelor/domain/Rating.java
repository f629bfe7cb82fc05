/*
 * Holds a review of a visit. Gson reads it from the annotated JSON keys, and the app can also fill
 * it for sending. Setters cover the visit, site, review type, rating and text. The id, visit and
 * staff names, reviewer name, image and creation date are only read.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A review of a visit (rest/reviews).
 */
public class Rating {
    /**
     * A long, like the visit id, while site and review type ids are ints.
     */
    @SerializedName("Id")
    private long id;
    @SerializedName("VisitId")
    private long visitId;
    @SerializedName("SiteId")
    private int siteId;
    @SerializedName("ReviewTypeId")
    private int reviewTypeId;
    /**
     * Kept as a plain int; this class checks no range.
     */
    @SerializedName("Rating")
    private int rating;
    @SerializedName("ReviewText")
    private String reviewText;
    @SerializedName("VisitName")
    private String visitName;
    @SerializedName("StaffName")
    private String staffName;
    /**
     * The reviewer's first name and last initial, shown as the service sends it.
     */
    @SerializedName("UserFirstNameLastInitial")
    private String userFirstNameLastInitial;
    @SerializedName("UserImageUrl")
    private String userImageUrl;
    @SerializedName("CreatedDate")
    private Date createdDate;

    public long getId() {
        return id;
    }

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    /**
     * Site and review type have setters but no getters here, so they only go out.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setReviewTypeId(int reviewTypeId) {
        this.reviewTypeId = reviewTypeId;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public String getVisitName() {
        return visitName;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getUserFirstNameLastInitial() {
        return userFirstNameLastInitial;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
