/*
 * SOAP result listing the promotions found for a client's promo code; the list stays null until
 * setPromos is called.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetPromoForClientWithPromoCodeResponse extends BaseMindBodyResponse {

    private List<MBOPromo> promos;

    public List<MBOPromo> getMBOPromos() {
        return promos;
    }

    public void setPromos(List<MBOPromo> promos) {
        this.promos = promos;
    }
}
