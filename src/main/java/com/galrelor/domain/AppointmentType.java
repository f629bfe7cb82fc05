package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * An appointment type (session type) of the Connect API, with the staff who give it.
 */
public class AppointmentType {
    @SerializedName("Id")
    private int id;
    @SerializedName("Staff")
    private AppointmentStaffMember[] staff;

    public int getId() {
        return id;
    }

    /**
     * @return the first staff member who can be booked at the given time, or null
     */
    public AppointmentStaffMember getFirstAvailableStaffForTime(Calendar time) {
        for (AppointmentStaffMember member : staff) {
            if (member.isAvailableAt(time)) {
                return member;
            }
        }
        return null;
    }
}
