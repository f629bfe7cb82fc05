/*
 * Represents an amount in a currency, rounded to that currency's default number of fraction
 * digits, with two locale formatters. One always shows the full fraction digits, and the short one
 * drops trailing zeros. The constructors round the amount and call setLocale, which builds both
 * formatters that toString and toShortString rely on. Equality compares the numeric value and the
 * currency.
 */
package com.galrelor.domain.pos.payments;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class Money {
    private static final boolean ALLOW_GREATER_FRACTIONAL_DIGITS = false;

    private final Currency currency;
    private BigDecimal amount;
    private int fractionalDigits;

    private NumberFormat numberFormat;
    private NumberFormat shortNumberFormat;

    /**
     * Rounds half up to the currency's fraction digits, so "10.005" in USD, which has 2, becomes
     * 10.01. A malformed string makes BigDecimal throw NumberFormatException.
     */
    public Money(String amount, Currency currency, Locale locale) {
        this.currency = currency;
        fractionalDigits = currency.getDefaultFractionDigits();
        this.amount = new BigDecimal(amount).setScale(fractionalDigits, RoundingMode.HALF_UP);
        setLocale(locale);
    }

    /**
     * The string goes to Currency.getInstance, which accepts ISO 4217 currency codes such as "USD"
     * and throws IllegalArgumentException for others.
     */
    public Money(String amount, String countryCode, Locale locale) {
        this(amount, Currency.getInstance(countryCode), locale);
    }

    /**
     * Takes the currency the locale's currency format uses, so the locale must name a country for
     * a real currency.
     */
    public Money(String amount, Locale locale) {
        this(amount, NumberFormat.getCurrencyInstance(locale).getCurrency(), locale);
    }

    @Override
    public String toString() {
        // Formats through a double, so very large or very precise amounts can lose digits.
        return numberFormat.format(amount.doubleValue());
    }

    public String toShortString() {
        return shortNumberFormat.format(amount.doubleValue());
    }

    public boolean isZero() {
        return amount.signum() == 0;
    }

    /**
     * The currency is set after the digit limits and stays the same whatever locale is given. With
     * a minimum of 0 the short format shows USD 10.50 as "$10.5" in en_US, and 10.00 as "$10".
     */
    public void setLocale(Locale locale) {
        numberFormat = NumberFormat.getCurrencyInstance(locale);
        numberFormat.setMaximumFractionDigits(fractionalDigits);
        numberFormat.setMinimumFractionDigits(fractionalDigits);
        numberFormat.setCurrency(currency);
        shortNumberFormat = (NumberFormat) numberFormat.clone();
        shortNumberFormat.setMinimumFractionDigits(0);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Stores the value as given, with no rounding to fractionalDigits.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Money)) return false;

        Money money = (Money) o;

        // compareTo ignores scale, so 1.5 and 1.50 in the same currency are equal.
        return amount.compareTo(money.amount) == 0 && currency.equals(money.currency);
    }

    @Override
    public int hashCode() {
        int result = amount.hashCode();
        result = 31 * result + currency.hashCode();
        return result;
    }
}
