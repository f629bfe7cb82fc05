/*
 * Describes one redeemed Perkville voucher: its perk, codes, expiry, location, fine print and
 * points deducted. Setters fill it, and only some fields have getters. isUnused derives usability
 * from the status text. Unlike Perk and PKVEntity, the class implements neither Serializable nor
 * Parcelable.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A Perkville voucher: a perk the client redeemed points for.
 */
public class PKVVoucher {
    private static final String STATUS_UNUSED = "UNUSED";

    /**
     * perkID and locationID are primitive longs, so an absent value reads as 0 rather than null.
     */
    private long perkID;
    private String perkTitle;
    private String voucherStatus;
    private String voucherCode;
    private String externalCouponCode;
    /**
     * May be null when not set. getExpireDate returns this stored Date itself, and Date is
     * mutable, so changing the returned object changes this voucher.
     */
    private Date expireDate;
    private long locationID;
    private String externalLocationID;
    private String locationName;
    private String finePrint;
    private int pointsDeducted;

    public void setPerkID(long perkID) {
        this.perkID = perkID;
    }

    public String getPerkTitle() {
        return perkTitle;
    }

    public void setPerkTitle(String perkTitle) {
        this.perkTitle = perkTitle;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public void setVoucherStatus(String voucherStatus) {
        this.voucherStatus = voucherStatus;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setExternalCouponCode(String externalCouponCode) {
        this.externalCouponCode = externalCouponCode;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setLocationID(long locationID) {
        this.locationID = locationID;
    }

    public void setExternalLocationID(String externalLocationID) {
        this.externalLocationID = externalLocationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public void setPointsDeducted(int pointsDeducted) {
        this.pointsDeducted = pointsDeducted;
    }

    /**
     * @return true if this voucher can still be used
     */
    public boolean isUnused() {
        // Comparing the constant while ignoring case makes "unused" and "UNUSED" both return true.
        // A null status or any other text returns false.
        return STATUS_UNUSED.equalsIgnoreCase(voucherStatus);
    }

    @Override
    public String toString() {
        // Prints all eleven fields, including the voucher and coupon codes.
        return "PKVVoucher[perkID=" + perkID + ", perkTitle=" + perkTitle
                + ", voucherStatus=" + voucherStatus + ", voucherCode=" + voucherCode
                + ", externalCouponCode=" + externalCouponCode + ", expireDate=" + expireDate
                + ", locationID=" + locationID + ", externalLocationID=" + externalLocationID
                + ", locationName=" + locationName + ", finePrint=" + finePrint
                + ", pointsDeducted=" + pointsDeducted + "]";
    }
}
