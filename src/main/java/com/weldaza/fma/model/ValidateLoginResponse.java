/*
 * Login validation answer that adds a guid and the logged-in Client to the base response fields.
 */
package com.weldaza.fma.model;

@SuppressWarnings("serial")
public class ValidateLoginResponse extends BaseMindBodyResponse {

    private String guid;
    private Client client;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
