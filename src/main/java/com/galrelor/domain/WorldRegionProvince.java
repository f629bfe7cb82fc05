package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A province or state of a country (rest/worldregions/country/{id}/province).
 */
public class WorldRegionProvince {
    @SerializedName("Code")
    private String code;
    @SerializedName("Name")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
