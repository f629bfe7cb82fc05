/*
 * Sorts a customer's payment methods into three lists: gift cards, credit cards and exchange
 * cards. The add methods append to those lists and accept duplicates and nulls. The getters return
 * the lists themselves, so changes made by callers show up here. clear empties all three lists in
 * place, which also empties any list a caller fetched earlier.
 */
package com.galrelor.domain.dataModels;

import com.galrelor.domain.pos.payments.PaymentMethod;

import java.util.ArrayList;

public class SimplePaymentMethodsWrapper {
    private ArrayList<GiftCard> giftCards = new ArrayList<>();
    private ArrayList<PaymentMethod> creditCards = new ArrayList<>();
    private ArrayList<PaymentMethod> exchangeCards = new ArrayList<>();

    public void addExchangeCard(PaymentMethod pm) {
        exchangeCards.add(pm);
    }

    public void addCreditCard(PaymentMethod pm) {
        creditCards.add(pm);
    }

    public void addGiftCard(GiftCard card) {
        giftCards.add(card);
    }

    public ArrayList<GiftCard> getGiftCards() {
        return giftCards;
    }

    public ArrayList<PaymentMethod> getCreditCards() {
        return creditCards;
    }

    public ArrayList<PaymentMethod> getExchangeCards() {
        return exchangeCards;
    }

    public void clear() {
        giftCards.clear();
        creditCards.clear();
        exchangeCards.clear();
    }
}
