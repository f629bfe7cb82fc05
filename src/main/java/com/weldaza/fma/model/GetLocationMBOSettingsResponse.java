/*
 * Holds the settings of one studio location read from a SOAP answer; the inherited fields tell
 * whether the call succeeded.
 */
package com.weldaza.fma.model;

@SuppressWarnings("serial")
public class GetLocationMBOSettingsResponse extends BaseMindBodyResponse {

    private LocationMBOSettings locationSettings;

    public LocationMBOSettings getLocationSettings() {
        return locationSettings;
    }

    public void setLocationSettings(LocationMBOSettings locationSettings) {
        this.locationSettings = locationSettings;
    }
}
