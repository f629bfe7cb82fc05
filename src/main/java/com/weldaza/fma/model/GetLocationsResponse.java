/*
 * Holds the studio locations listed in one SOAP answer; the list stays null until the parser sets
 * it.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetLocationsResponse extends BaseMindBodyResponse {

    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
