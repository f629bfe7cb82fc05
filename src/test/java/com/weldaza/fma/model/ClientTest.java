package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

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

        assertEquals(Double.valueOf(-20d), stored.getAccountBalance());
        assertEquals("jane@example.com", stored.getEmail());
    }

    @Test
    public void parcelRoundTripKeepsCardAndHomeLocation() {
        Client client = new Client();
        client.setId("100");
        client.setLiabilityRelease(true);
        ClientCreditCard card = new ClientCreditCard();
        card.setLastFour("1111");
        client.setClientCreditCard(card);
        Location home = new Location();
        home.setId(7);
        client.setHomeLocation(home);

        Parcel parcel = Parcel.obtain();
        client.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Client read = Client.CREATOR.createFromParcel(parcel);

        assertEquals("100", read.getId());
        assertEquals(Boolean.TRUE, read.getLiabilityRelease());
        assertEquals("1111", read.getClientCreditCard().getLastFour());
        assertEquals(Integer.valueOf(7), read.getHomeLocation().getId());
    }
}
