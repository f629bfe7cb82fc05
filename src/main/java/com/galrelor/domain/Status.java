package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's booking status of a class; its id picks what the class rows and buttons offer.
 */
public class Status implements Serializable {
    @SerializedName("Id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
