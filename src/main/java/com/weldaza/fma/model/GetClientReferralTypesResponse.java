/*
 * Holds the referral type names listed in one SOAP answer; the list stays null until a parser sets
 * it.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

    private List<String> clientReferralTypes;

    public List<String> getClientReferralTypes() {
        return clientReferralTypes;
    }

    public void setClientReferralTypes(List<String> clientReferralTypes) {
        this.clientReferralTypes = clientReferralTypes;
    }
}
