/*
 * Request body for posting a review. The caller sets the visit, site, review type, rating and
 * text, and Gson writes them under the annotated keys. No setter checks its value, so a number
 * never set stays 0 and unset text stays null.
 */
package com.galrelor.domain.apiModels;

import com.google.gson.annotations.SerializedName;

/**
 * Body of rest/reviews: the user's rating and review of a visit.
 */
public class VisitReview {
    /**
     * A long, matching the visit id that Rating reads back.
     */
    @SerializedName("VisitId")
    private long visitId;
    @SerializedName("SiteId")
    private int siteId;
    @SerializedName("ReviewTypeId")
    private int reviewTypeId;
    @SerializedName("Rating")
    private int rating;
    @SerializedName("ReviewText")
    private String reviewText;

    public long getVisitId() {
        return visitId;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getReviewTypeId() {
        return reviewTypeId;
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
}
