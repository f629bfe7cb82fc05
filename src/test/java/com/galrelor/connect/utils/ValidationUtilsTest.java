/*
 * Checks that ValidationUtils.checkCardNumber names a card's type from its number, that its second
 * argument asks for the underlying type instead of EXCHANGE, and that a number of unknown form
 * gives null.
 */
package com.galrelor.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrelor.domain.checkout.CreditCardType;

import org.junit.Test;

public class ValidationUtilsTest {

    @Test
    public void cardNumberGivesItsTypeAndExchangeCardsShowAsExchangeUnlessTheTrueTypeIsAsked() {
        assertEquals(CreditCardType.MASTERCARD, ValidationUtils.checkCardNumber("5105105105105100", false));
        assertEquals(CreditCardType.AMEX, ValidationUtils.checkCardNumber("378282246310005", false));
        // The same number gives EXCHANGE unless the true type is asked for, and then VISA.
        assertEquals(CreditCardType.EXCHANGE, ValidationUtils.checkCardNumber("4036000000000000", false));
        assertEquals(CreditCardType.VISA, ValidationUtils.checkCardNumber("4036000000000000", true));
        assertNull(ValidationUtils.checkCardNumber("1234", false));
        assertEquals("Exchange", CreditCardType.EXCHANGE.getName());
    }
}
