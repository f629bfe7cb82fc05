/*
 * Holds the services listed in one SOAP answer, next to the inherited success flag, code and
 * message.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetServicesResponse extends BaseMindBodyResponse {

    private List<Service> services;

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }
}
