/*
 * Checks that Client.setClient merges a partial update into a stored client. A field the update
 * sets replaces the stored value, while a field it leaves unset keeps the stored one.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    @Test
    public void setClientKeepsTheValuesTheUpdateDoesNotHold() {
        Client stored = new Client();
        stored.setId("100");
        stored.setEmail("jane@example.com");
        stored.setAccountBalance(5d);
        Client balance = new Client();
        balance.setId("100");
        balance.setAccountBalance(-20d);

        stored.setClient(balance);

        // The negative balance -20 replaces the stored 5.
        assertEquals(Double.valueOf(-20d), stored.getAccountBalance());
        // The update never set an email, so the stored one survives.
        assertEquals("jane@example.com", stored.getEmail());
    }
}
