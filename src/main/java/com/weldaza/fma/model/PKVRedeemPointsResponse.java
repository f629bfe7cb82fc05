package com.weldaza.fma.model;

import java.util.List;

/**
 * Perkville response to redeeming points for a perk: the vouchers created and the new balance.
 */
public class PKVRedeemPointsResponse extends PKVGenericResponse {
    private List<PKVVoucher> expanded;
    private int balance;

    public void setExpanded(List<PKVVoucher> expanded) {
        this.expanded = expanded;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
