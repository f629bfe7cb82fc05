package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A country (rest/worldregions/country); shown by its name.
 */
public class WorldRegionCountry {
    @SerializedName("Id")
    private int id;
    @SerializedName("Code")
    private String code;
    @SerializedName("Name")
    private String name;

    public int getId() {
        return id;
    }

    /**
     * @return the ISO 3166 code, e.g. US
     */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
