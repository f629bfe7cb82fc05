/*
 * Holds the resources listed in one SOAP answer; the list is null until the parser sets it.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetResourcesResponse extends BaseMindBodyResponse {

    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
