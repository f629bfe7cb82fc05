package com.galrelor.domain.checkout;

/**
 * Credit card types; the constant names are the card types of the payment services in upper case.
 */
public enum CreditCardType {
    VISA("Visa"),
    MASTERCARD("MasterCard"),
    DISCOVER("Discover"),
    AMEX("Amex"),
    AMEX_LONG("AmericanExpress"),
    EXCHANGE("Exchange");

    private final String name;

    CreditCardType(String name) {
        this.name = name;
    }

    /**
     * @return the card type as the REST services name it
     */
    public String getName() {
        return name;
    }
}
