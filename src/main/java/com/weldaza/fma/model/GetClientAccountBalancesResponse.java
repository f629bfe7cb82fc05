/*
 * SOAP result that wraps a single Client carrying the account balance fields.
 */
package com.weldaza.fma.model;

@SuppressWarnings("serial")
public class GetClientAccountBalancesResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
