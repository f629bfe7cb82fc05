/*
 * Plain holder of one push message: its id, read flag, text, location and creation date, all set
 * through setters. Only the text, location and date have getters. toString prints all five fields.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A push notification message sent to this device.
 */
public class GCMMessage {
    private int id;
    /**
     * Has only a setter, so it is visible only through toString.
     */
    private boolean read;
    private String text;
    private String location;
    private Date dateCreated;

    public void setId(int id) {
        this.id = id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    @Override
    public String toString() {
        // For example: GCMMessage[id=3, read=false, text=Hi, location=null, dateCreated=...].
        return "GCMMessage[id=" + id + ", read=" + read + ", text=" + text + ", location=" + location
                + ", dateCreated=" + dateCreated + "]";
    }
}
