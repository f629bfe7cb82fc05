/*
 * Holds the waitlist entries listed in one SOAP answer; the list is null until set, and the
 * inherited fields carry the status.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetWaitlistEntriesResponse extends BaseMindBodyResponse {

    private List<WaitlistEntry> waitlistEntries;

    public List<WaitlistEntry> getWaitlistEntries() {
        return waitlistEntries;
    }

    public void setWaitlistEntries(List<WaitlistEntry> waitlistEntries) {
        this.waitlistEntries = waitlistEntries;
    }
}
