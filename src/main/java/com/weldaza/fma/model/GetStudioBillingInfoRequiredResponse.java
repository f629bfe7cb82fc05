/*
 * Carries a list of client alerts from one SOAP answer; it declares no other payload besides the
 * inherited status fields.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetStudioBillingInfoRequiredResponse extends BaseMindBodyResponse {

    private List<ClientAlert> clientAlerts;

    public List<ClientAlert> getClientAlerts() {
        return clientAlerts;
    }

    public void setClientAlerts(List<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }
}
