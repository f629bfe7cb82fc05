package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClientAlertTest {

    @Test
    public void billingAlertIsMissingBillingInfo() {
        ClientAlert alert = new ClientAlert();
        alert.setName("Missing Billing Info");
        assertEquals(ClientAlert.ClientAlertType.MISSING_BILLING_INFO, alert.getType());
        alert.setName("Birthday");
        assertEquals(ClientAlert.ClientAlertType.OTHER, alert.getType());
    }
}
