/*
 * Flags mapped by Gson that describe what a location offers. Each field is bound to the JSON key
 * named in its annotation, and ID holds the location id.
 */
package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

public class LocationMeta {
    @SerializedName("HasAppointments")
    private boolean hasAppointments;
    @SerializedName("HasCheckedRoutines")
    private boolean hasCheckedRoutines;
    @SerializedName("HasClasses")
    private boolean hasClasses;
    @SerializedName("ID")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean hasClasses() {
        return hasClasses;
    }

    public void setHasClasses(boolean hasClasses) {
        this.hasClasses = hasClasses;
    }

    public boolean hasAppointments() {
        return hasAppointments;
    }

    public void setHasAppointments(boolean hasAppointments) {
        this.hasAppointments = hasAppointments;
    }

    /**
     * Derived from the class and appointment flags only. For example, hasClasses false and
     * hasAppointments true gives true.
     */
    public boolean hasRoutines() {
        return hasClasses || hasAppointments;
    }
}
