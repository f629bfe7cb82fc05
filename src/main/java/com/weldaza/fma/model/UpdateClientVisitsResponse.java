/*
 * Holds the visits returned by one SOAP update answer, beside the inherited success flag and
 * message.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class UpdateClientVisitsResponse extends BaseMindBodyResponse {

    private List<Visit> visits;

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }
}
