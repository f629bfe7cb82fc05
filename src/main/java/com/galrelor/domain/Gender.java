package com.galrelor.domain;

import android.support.annotation.StringRes;

import com.weldaza.fma.R;

/**
 * The genders a Connect account can be created with.
 */
public enum Gender {
    MALE("Male", R.string.gender_male),
    FEMALE("Female", R.string.gender_female);

    private final String apiString;
    @StringRes
    private final int displayResource;

    Gender(String apiString, @StringRes int displayResource) {
        this.apiString = apiString;
        this.displayResource = displayResource;
    }

    /**
     * @return the value the REST services send and read
     */
    public String getApiString() {
        return apiString;
    }

    @StringRes
    public int getDisplayResource() {
        return displayResource;
    }
}
