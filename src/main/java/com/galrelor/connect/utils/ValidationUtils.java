package com.galrelor.connect.utils;

import com.galrelor.domain.checkout.CreditCardType;

import static com.galrelor.android.util.ValidationUtils.CC_AMEX;
import static com.galrelor.android.util.ValidationUtils.CC_DISCOVER;
import static com.galrelor.android.util.ValidationUtils.CC_EXCHANGE;
import static com.galrelor.android.util.ValidationUtils.CC_MASTERCARD;
import static com.galrelor.android.util.ValidationUtils.CC_VISA;

public class ValidationUtils {

    /**
     * @param isTrueType false to report exchange cards as {@link CreditCardType#EXCHANGE} rather than their network
     * @return the type of the card number (as {@link com.galrelor.android.util.ValidationUtils} finds it), or null
     */
    public static CreditCardType checkCardNumber(String cardNumber, boolean isTrueType) {
        switch (com.galrelor.android.util.ValidationUtils.checkCardNumber(cardNumber, isTrueType)) {
            case CC_VISA:
                return CreditCardType.VISA;
            case CC_MASTERCARD:
                return CreditCardType.MASTERCARD;
            case CC_DISCOVER:
                return CreditCardType.DISCOVER;
            case CC_AMEX:
                return CreditCardType.AMEX;
            case CC_EXCHANGE:
                return CreditCardType.EXCHANGE;
            default:
                return null;
        }
    }
}
