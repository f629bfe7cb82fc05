package com.galrelor.domain;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * A past or coming visit of the user (class or appointment) at a site location.
 */
public abstract class BaseVisit {
    @SerializedName("StartDateTime")
    private Date startDateTime;
    @SerializedName("SiteName")
    private String siteName;
    @SerializedName("LocationName")
    private String locationName;

    public Calendar getStartCal() {
        Calendar start = Calendar.getInstance();
        start.setTime(startDateTime);
        return start;
    }

    /**
     * @return the site name, followed by the location name when it differs
     */
    public String getCombinedSiteLocationName() {
        return TextUtils.isEmpty(locationName) || locationName.equals(siteName) ? siteName : siteName + " - " + locationName;
    }

    public boolean isAppointmentType() {
        return this instanceof AppointmentTypeVisit;
    }

    public boolean isClassType() {
        return this instanceof ClassTypeVisit;
    }
}
