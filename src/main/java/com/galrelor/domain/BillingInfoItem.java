package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

/**
 * A stored credit card of the user (rest/user/{id}/billinginfo).
 */
public class BillingInfoItem {
    @SerializedName("Id")
    private long id;
    @SerializedName("CardType")
    private String cardType;
    @SerializedName("CardLastFour")
    private String cardLastFour;
    @SerializedName("ExpirationMonth")
    private String expirationMonth;
    @SerializedName("ExpirationYear")
    private String expirationYear;
    @SerializedName("BillingName")
    private String billingName;
    @SerializedName("StreetAddress")
    private String streetAddress;
    @SerializedName("City")
    private String city;
    @SerializedName("State")
    private String state;
    @SerializedName("Country")
    private String country;
    @SerializedName("PostalCode")
    private String postalcode;
    @SerializedName("Balance")
    private Double balance;
    @SerializedName("LastUpdated")
    private Date lastUpdated;
    @SerializedName("AmountToCharge")
    private double amountToCharge;
    private transient Locale locale;

    public long getId() {
        return id;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public double getAmountToCharge() {
        return amountToCharge;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return last four digits and card type, the same key as {@code PaymentMethod.getUniqueIdentifier()}
     */
    public String getUniqueIdentifier() {
        return (cardLastFour + "_" + cardType).toLowerCase();
    }
}
