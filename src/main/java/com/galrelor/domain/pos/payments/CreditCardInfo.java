package com.galrelor.domain.pos.payments;

/**
 * ExpirationYear and ExpirationMonth are boxed, so an absent value stays null rather than 0.
 */
public class CreditCardInfo {
    // API property
    public String CardNumber;
    // API property
    public String Id;
    // API property
    public Integer ExpirationYear;
    // API property
    public BillingInfo BillingInfo;
    public String Name;
    // API property
    public Integer ExpirationMonth;
    // API property
    public String Type;
    public String CardType;
}
