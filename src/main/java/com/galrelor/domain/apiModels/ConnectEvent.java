/*
 * Builds an event record for a site id and an event name, stamped at construction with the current
 * time. The time is formatted as MM/dd/yyyy HH:mm:ss in the America/Los_Angeles zone.
 */
package com.galrelor.domain.apiModels;

import com.galrelor.domain.ConnectEventName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConnectEvent {

    /**
     * Static, so every instance shares it, and it is created by the first two-argument
     * construction. transient keeps it out of serialization.
     */
    private static transient SimpleDateFormat format;

    public int MasterLocID;
    public String EventDateTime;
    public ConnectEventName EventName;

    /**
     * Leaves every field at its default value, null or 0.
     */
    public ConnectEvent(){

    }

    public ConnectEvent(int siteId, ConnectEventName name) {
        if (format == null) {
            format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        }

        EventDateTime = format.format(new Date());
        MasterLocID = siteId;
        EventName = name;
    }
}
