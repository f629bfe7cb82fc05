/*
 * Serializable entry for one studio in the app's gym list, with its ids, names, location fields
 * and a favorite flag. The studio and location ids are boxed and may be null, while favorite is a
 * primitive that defaults to false.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A studio (gym) of the app, as listed by the studio-content server.
 */
public class Gym implements Serializable {
    private static final long serialVersionUID = -3180779531660437925L;

    private String id;
    private String name;
    private String studio;
    /**
     * A boxed Integer, so a caller that unboxes it into an int gets a NullPointerException when
     * the id was never set.
     */
    private Integer studioID;
    private Integer locationID;
    private String city;
    private String state;
    private String country;
    /**
     * A primitive boolean, so a gym built without calling setFavorite is not a favorite.
     */
    private boolean favorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public Integer getStudioID() {
        return studioID;
    }

    public void setStudioID(Integer studioID) {
        this.studioID = studioID;
    }

    public void setLocationID(Integer locationID) {
        this.locationID = locationID;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String toString() {
        // Prints every field, favorite included.
        return "Gym[id=" + id + ", name=" + name + ", studio=" + studio + ", studioID=" + studioID
                + ", locationID=" + locationID + ", city=" + city + ", state=" + state
                + ", country=" + country + ", favorite=" + favorite + "]";
    }
}
