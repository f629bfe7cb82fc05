package com.galrelor.domain.apiModels;

import com.google.gson.annotations.SerializedName;

/**
 * Body that books the user into a class, enrollment or wait list.
 */
public class AddClientToClassModel {
    @SerializedName("ClassId")
    private long classId;

    public AddClientToClassModel(long classId) {
        this.classId = classId;
    }
}
