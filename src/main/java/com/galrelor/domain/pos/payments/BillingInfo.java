package com.galrelor.domain.pos.payments;

/**
 * The field shares its type's name; inside this class, a simple name Address means the field.
 */
public class BillingInfo {
    // API property
    public String Name;
    // API property
    public Address Address;
}
