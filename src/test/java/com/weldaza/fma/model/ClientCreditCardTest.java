package com.weldaza.fma.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientCreditCardTest {

    @Test
    public void onlyAStoredCardHasValidFields() {
        ClientCreditCard fromClient = new ClientCreditCard();
        fromClient.setCardHolder("Jane Doe");
        fromClient.setPostalCode("94000");
        assertFalse(fromClient.hasValidFields());

        ClientCreditCard stored = new ClientCreditCard();
        stored.setLastFour("1111");
        stored.setExpMonth("12");
        stored.setExpYear("2030");
        assertTrue(stored.hasValidFields());
    }
}
