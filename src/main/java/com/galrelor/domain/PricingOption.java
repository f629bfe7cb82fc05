package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A pricing option (series) that pays for a service (rest/series).
 */
public class PricingOption {
    @SerializedName("Id")
    private int id;

    public int getId() {
        return id;
    }
}
