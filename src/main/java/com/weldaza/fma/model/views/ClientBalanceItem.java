package com.weldaza.fma.model.views;

import com.weldaza.fma.model.Visit;

import java.util.List;

/**
 * The account balance row of "My account": the client's balance and the classes not paid for yet.
 */
public class ClientBalanceItem {

    private Double balance;
    private List<Visit> unpaidClasses;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public List<Visit> getUnpaidClasses() {
        return unpaidClasses;
    }

    public void setUnpaidClasses(List<Visit> unpaidClasses) {
        this.unpaidClasses = unpaidClasses;
    }
}
