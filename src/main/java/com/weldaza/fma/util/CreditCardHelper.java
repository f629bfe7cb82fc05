/*
 * Detects a card brand from the digits' prefix and length, shows that brand's icon on a text
 * field, groups typed digits with spaces, and offers a Luhn checksum. attachTextWatcher adds a
 * watcher that, on each insert, strips spaces and classifies the digits with checkCardNumber. It
 * then rewrites the field with grouping, moves the cursor, and refreshes the icon through
 * setCardSymbol. The public string overload of setCardSymbol maps brand names to the same internal
 * codes. Icons are loaded once per brand into a static cache shared by every field.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.TextViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.R;

/**
 * Show correct credit card image when editing credit card type.
 */
public class CreditCardHelper {

    /**
     * Going from the rightmost digit, digits at even indexes of the reversed string are summed as
     * they are. The others are doubled, minus 9 when the doubled value passes 9. The number is
     * valid when the total is a multiple of 10: for "18", 8 + 2 = 10 passes. An empty string
     * totals 0 and passes.
     */
    public static boolean luhnTest(String number) {
        int s1 = 0, s2 = 0;
        String reverse = new StringBuffer(number).reverse().toString();
        for (int i = 0; i < reverse.length(); i++) {
            int digit = Character.digit(reverse.charAt(i), 10);
            if (i % 2 == 0) {//this is for odd digits, they are 1-indexed in the algorithm
                s1 += digit;
            } else {//add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
                s2 += 2 * digit;
                if (digit >= 5) {
                    s2 -= 9;
                }
            }
        }
        return (s1 + s2) % 10 == 0;
    }

    /**
     * These brand codes serve as switch values and cache keys; the *_STR constants are the brand
     * names that the public setCardSymbol accepts.
     */
    private static final int CC_UNDECLARED = 0;
    private static final int CC_VISA = 1;
    private static final int CC_MASTERCARD = 3;
    private static final int CC_DISCOVER = 4;
    private static final int CC_EXCHANGE = 5;
    private static final String CC_VISA_STR = "Visa";
    private static final String CC_MASTERCARD_STR = "Master Card";
    private static final String CC_DISCOVER_STR = "Discover";
    private static final int CC_AMEX = 2;
    private static final String CC_AMEX_STR = "American Express";

    /**
     * Expects digits only, without spaces. A partly typed number matches no pattern and returns
     * CC_UNDECLARED, so the icon appears only at full length. That means 15 digits starting 34 or
     * 37 for Amex, and 16 starting 51–55 for Mastercard. Discover needs 16 digits starting 6011 or
     * 65, and Visa needs 16 or 19 digits starting 4.
     */
    private static int checkCardNumber(String cardNumber) {
        // Exchange cards share the Visa prefix, so they are checked first
        if (cardNumber.matches("^4036[0-9]{12}(?:[0-9]{3})?$")) {
            return CC_EXCHANGE;
        } else if (cardNumber.matches("^4[0-9]{15}(?:[0-9]{3})?$")) {
            return CC_VISA;
        } else if (cardNumber.matches("^3[47][0-9]{13}$")) {
            return CC_AMEX;
        } else if (cardNumber.matches("^5[1-5][0-9]{14}$")) {
            return CC_MASTERCARD;
        } else if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{12}$")) {
            return CC_DISCOVER;
        } else {
            return CC_UNDECLARED;
        }
    }

    public static void attachTextWatcher(final EditText creditCardField) {
        TextWatcher creditCardFieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count 0 means no characters were inserted, as in a deletion, so only the icon is
                // refreshed and the text isn't regrouped.
                if (count <= 0) {
                    setCardSymbol(creditCardField, checkCardNumber(s.toString().replace(" ", "")), Gravity.END);
                } else {
                    StringBuilder cardNumberNoDash = new StringBuilder(creditCardField.getText().toString().replace(" ", ""));
                    int cardType = checkCardNumber(cardNumberNoDash.toString());
                    // Amex is grouped 4-6-5. The higher index is inserted first so the earlier
                    // insert doesn't shift the later one: "378282246310005" becomes "3782 822463
                    // 10005".
                    if (cardType == CC_AMEX) {
                        if (cardNumberNoDash.length() > 10)
                            cardNumberNoDash.insert(10, ' ');
                        if (cardNumberNoDash.length() > 4)
                            cardNumberNoDash.insert(4, ' ');
                    } else {
                        // Other brands are grouped in fours, again from the highest index down:
                        // "4111111111111111" becomes "4111 1111 1111 1111".
                        if (cardNumberNoDash.length() > 12)
                            cardNumberNoDash.insert(12, ' ');
                        if (cardNumberNoDash.length() > 8)
                            cardNumberNoDash.insert(8, ' ');
                        if (cardNumberNoDash.length() > 4)
                            cardNumberNoDash.insert(4, ' ');
                    }
                    // setText calls this watcher again. On that nested call the text is already
                    // grouped, so this comparison is false and the rewriting stops.
                    if (!cardNumberNoDash.toString().equals(creditCardField.getText().toString())) {
                        // The cursor is saved before setText moves it. Positions 5, 10 and 15 (5
                        // and 12 for Amex) sit just after a separator. There, typing moves the
                        // cursor one step forward, capped at the length, and deleting moves it one
                        // step back. Elsewhere the old position is kept when it lies inside the
                        // text, and otherwise the cursor is set one before the end.
                        int selectionPosition = creditCardField.getSelectionStart();
                        creditCardField.setText(cardNumberNoDash.toString());
                        if (cardType == CC_AMEX) {
                            switch (selectionPosition) {
                                case 5:
                                case 12:
                                    if (count > before)
                                        creditCardField.setSelection(Math.min(selectionPosition + 1, creditCardField.length()));
                                    else if (count < before)
                                        creditCardField.setSelection(selectionPosition - 1);
                                    break;
                                default:
                                    if (selectionPosition < creditCardField.length())
                                        creditCardField.setSelection(selectionPosition);
                                    else {
                                        creditCardField.setSelection(creditCardField.length() - 1);
                                    }
                            }
                        } else {
                            switch (selectionPosition) {
                                case 5:
                                case 10:
                                case 15:
                                    if (count > before)
                                        creditCardField.setSelection(Math.min(selectionPosition + 1, creditCardField.length()));
                                    else if (count < before)
                                        creditCardField.setSelection(selectionPosition - 1);
                                    break;
                                default:
                                    if (selectionPosition < creditCardField.length())
                                        creditCardField.setSelection(selectionPosition);
                                    else {
                                        creditCardField.setSelection(creditCardField.length() - 1);
                                    }
                            }
                        }
                    }
                    // Refreshes the icon for the brand of the changed text with spaces removed.
                    setCardSymbol(creditCardField, checkCardNumber(s.toString().replace(" ", "")), Gravity.END);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        creditCardField.addTextChangedListener(creditCardFieldWatcher);
    }

    /**
     * Names must match the constants exactly; any other name maps to CC_UNDECLARED, which clears
     * the icon.
     */
    private static int convertCardType(String cardType) {
        switch (cardType) {
            case CC_VISA_STR:
                return CC_VISA;
            case CC_MASTERCARD_STR:
                return CC_MASTERCARD;
            case CC_DISCOVER_STR:
                return CC_DISCOVER;
            case CC_AMEX_STR:
                return CC_AMEX;
            default:
                return CC_UNDECLARED;
        }
    }


    public static void setCardSymbol(TextView creditCardField, String cardType, int gravity) {
        setCardSymbol(creditCardField, convertCardType(cardType), gravity);
    }

    /**
     * The icon goes at the start or end slot according to gravity, which follows layout direction.
     * Any other gravity value, or CC_UNDECLARED, clears it, and the top and bottom slots are
     * always cleared.
     */
    private static void setCardSymbol(TextView creditCardField, int cardType, int gravity) {

        Drawable ccSymbol = getCardSymbol(creditCardField.getContext(), cardType);

        Drawable left = gravity == Gravity.START ? ccSymbol : null;
        Drawable right = gravity == Gravity.END ? ccSymbol : null;

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(creditCardField, left, null, right, null);
    }

    /**
     * A static cache keyed by brand code, so the same Drawable instance is reused on every field
     * that shows that brand.
     */
    private static final ArrayMap<Integer, Drawable> drawableCache = new ArrayMap<>();

    /**
     * Bounds are set to the intrinsic size before caching. CC_UNDECLARED gives null and is never
     * cached, so it goes through the switch on every call.
     */
    private static Drawable getCardSymbol(Context context, int cardType) {
        Drawable ccSymbol = drawableCache.get(cardType);
        if (ccSymbol == null) {
            switch (cardType) {
                case CC_VISA:
                    ccSymbol = ContextCompat.getDrawable(context, R.drawable.visa_icon);
                    break;
                case CC_MASTERCARD:
                    ccSymbol = ContextCompat.getDrawable(context, R.drawable.mastercard_icon);
                    break;
                case CC_DISCOVER:
                    ccSymbol = ContextCompat.getDrawable(context, R.drawable.discover_icon);
                    break;
                case CC_AMEX:
                    ccSymbol = ContextCompat.getDrawable(context, R.drawable.amex_icon);
                    break;
                case CC_EXCHANGE:
                    ccSymbol = ContextCompat.getDrawable(context, R.drawable.medium_exchange);
                    break;
                case CC_UNDECLARED:
                    break;
            }
            if (ccSymbol != null) {
                ccSymbol.setBounds(0, 0, ccSymbol.getIntrinsicWidth(),
                        ccSymbol.getIntrinsicHeight());
                drawableCache.put(cardType, ccSymbol);
            }
        }
        return ccSymbol;
    }
}
