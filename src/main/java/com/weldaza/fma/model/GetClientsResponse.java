/*
 * Holds the single client parsed from one SOAP answer, beside the inherited status fields.
 */
package com.weldaza.fma.model;

@SuppressWarnings("serial")
public class GetClientsResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
