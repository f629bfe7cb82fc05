package com.weldaza.fma.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The flags the app reads from the status and type strings of the Perkville API.
 */
public class PerkvilleStatusTest {

    @Test
    public void responseStatus() {
        PKVGenericResponse response = new PKVAddClientResponse();
        response.setStatus("failure");
        assertTrue(response.isFailure());
        assertFalse(response.isSuccess());
        response.setStatus("success");
        assertTrue(response.isSuccess());
    }

    @Test
    public void perkType() {
        Perk perk = new Perk();
        perk.setType("REDEEM");
        assertTrue(perk.isRedeem());
        assertFalse(perk.isEarn());
        perk.setType("EARN");
        assertTrue(perk.isEarn());
    }

    @Test
    public void voucherAndMembershipStatus() {
        PKVVoucher voucher = new PKVVoucher();
        voucher.setVoucherStatus("UNUSED");
        assertTrue(voucher.isUnused());
        voucher.setVoucherStatus("USED");
        assertFalse(voucher.isUnused());

        PKVEntity entity = new PKVEntity();
        entity.setStatus("ACTIVE");
        assertTrue(entity.isActive());
        entity.setStatus("INACTIVE");
        assertFalse(entity.isActive());
    }
}
