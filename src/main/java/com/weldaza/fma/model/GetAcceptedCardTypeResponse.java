/*
 * SOAP result that lists the card type names the studio accepts, as plain strings.
 */
package com.weldaza.fma.model;

import java.util.List;

@SuppressWarnings("serial")
public class GetAcceptedCardTypeResponse extends BaseMindBodyResponse {

    private List<String> cards;

    public List<String> getCards() {
        return cards;
    }

    public void setCards(List<String> cards) {
        this.cards = cards;
    }
}
