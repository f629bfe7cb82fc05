package com.galrelor.domain.dataModels;

/**
 * A gift card of the user at a studio, as the payment screens show and use it.
 */
public class GiftCard {
    private String number;
    private String name;
    private Double balance;
    private double amount;
    private int userId;
    private int siteID;
    private String imageUrl;
    private String businessName;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    /**
     * @return the amount to pay with this card
     */
    public double getAmount() {
        return amount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
