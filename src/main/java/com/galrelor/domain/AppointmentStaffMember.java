package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * A staff member who gives appointments, with the time ranges in which they can be booked.
 */
public class AppointmentStaffMember {
    @SerializedName("Id")
    private int id;
    @SerializedName("BookableTimeRanges")
    private TimeRange[] bookableTimeRanges;

    public int getId() {
        return id;
    }

    boolean isAvailableAt(Calendar time) {
        for (TimeRange range : bookableTimeRanges) {
            if (!time.before(range.getStartAsCalendar()) && time.before(range.getEndAsCalendar())) {
                return true;
            }
        }
        return false;
    }
}
