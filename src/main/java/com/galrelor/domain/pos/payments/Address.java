package com.galrelor.domain.pos.payments;

/**
 * Plain holder. Street holds an array of strings, and every field stays null until set.
 */
public class Address {
    // API property
    public String City;
    // API property
    public String CountryCode;
    // API property
    public String PostalCode;
    // API property
    public String StateCode;
    // API property
    public String[] Street;
}
