/*
 * Response carrying a list of Time entries, with everything else inherited from
 * BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetActiveSessionTimesResponse extends BaseMindBodyResponse {

    private List<Time> times;

    public List<Time> getTimes() {
        return times;
    }

    public void setTimes(List<Time> times) {
        this.times = times;
    }
}
