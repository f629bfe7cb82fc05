/*
 * A city row for the SQLite table "cityModels". It holds an upper-cased "CITY, STATE" key along
 * with latitude and longitude. An instance is built either from an already combined key or from
 * separate city and state parts, and the parts are the fields Gson fills from "city" and
 * "stateProvince". toContentValues rebuilds the key from the parts before writing three columns.
 * The *_COLUMN constants give their indexes as 1, 2 and 3.
 */
package com.galrelor.domain.dataModels;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

public class CityModel implements BaseColumns {
    public static final String DB_TABLE_NAME = "cityModels";
    /**
     * Has no annotation, so Gson reads and writes it under the field name itself.
     */
    public String mCityStateProvince;

    @SerializedName("city")
    public String mCity;
    @SerializedName("stateProvince")
    public String mStateProvince;

    @SerializedName("latitude")
    public Double mLatitude;
    @SerializedName("longitude")
    public Double mLongitude;

    public static final String CITY_STATE_PROVINCE = "cityStateProvince"; //UPPER(city) + ", " + UPPER(state)
    public static final int CITY_STATE_PROVINCE_COLUMN = 1;

    public static final String LATITUDE = "latitude";
    public static final int LATITUDE_COLUMN = 2;

    public static final String LONGITUDE = "longitude";
    public static final int LONGITUDE_COLUMN = 3;

    public static final String STATE_PROVINCE = "stateProvince";
    public static final String CITY = "city";

    public CityModel(String cityStateProvince, Double latitude, Double longitude) {
        this.mCityStateProvince = cityStateProvince;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public CityModel(String city, String state, Double latitude, Double longitude) {
        this.mCity = city;
        this.mStateProvince = state;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    /**
     * Example: "Austin" and "tx" become "AUSTIN, TX". toUpperCase uses the default locale, and a
     * null part throws NullPointerException.
     */
    public String buildCityStateProvinceString() {
        return mCity.toUpperCase() + ", " + mStateProvince.toUpperCase();
    }

    public ContentValues toContentValues() {
        // Overwrites any key passed to the three-argument constructor, so mCity and mStateProvince
        // must be non-null by this point.
        mCityStateProvince = buildCityStateProvinceString();
        ContentValues values = new ContentValues();
        values.put(CITY_STATE_PROVINCE, mCityStateProvince);
        // A null Double is stored as a null value in the row.
        values.put(LATITUDE, mLatitude);
        values.put(LONGITUDE, mLongitude);
        return values;
    }
}
