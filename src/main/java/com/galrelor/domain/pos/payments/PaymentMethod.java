/*
 * Models a stored payment method read from JSON by Gson, whose card and balance details live as
 * key/value metadata inside named templates. Every getter scans Templates for the first template
 * named SecurePayment, Balance, GiftCardPayment or CreditCard (ignoring case) and reads one key
 * through CartItemUtil.getValueFromTemplate, so Templates must be set before any getter runs. The
 * SecurePayment ExchangeCard flag steers the balance, last-updated and card-type answers, and
 * getUniqueIdentifier drives equals. Parsed dates are cached in transient fields, which Java
 * serialization and Gson skip, so a restored copy parses them again on first use.
 */
package com.galrelor.domain.pos.payments;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galrelor.connect.utils.PaymentUtils;
import com.galrelor.connect.utils.TimeUtils;
import com.galrelor.domain.checkout.CreditCardType;
import com.galrelor.domain.deserializer.GsonDateDeserializer;
import com.galrelor.domain.pos.ItemLink;
import com.galrelor.domain.pos.ItemMetadataTemplate;
import com.galrelor.domain.pos.ItemOption;
import com.galrelor.domain.pos.ItemRule;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

import timber.log.Timber;

public class PaymentMethod implements Serializable {
    /**
     * Metadata keys read from the Balance template, not from the Type field of this object.
     */
    public static final String BALANCETYPE_KEY = "Type";

    public static final String BALANCE_KEY = "Balance";
    public static final String LAST_UPDATED_KEY = "LastUpdated";

    /**
     * Set through setBillingInfoItemId as well as from the BillingInfoItemId JSON field.
     */
    @SerializedName("BillingInfoItemId")
    private long billingInfoItemId;
    @SerializedName("Description")
    public String Description;
    @SerializedName("Id")
    public String Id;
    @SerializedName("Image")
    public String Image;
    @SerializedName("Name")
    public String Name;
    @SerializedName("Type")
    public String Type;
    @SerializedName("PaymentMethodTypeId")
    public Integer PaymentMethodTypeId;

    public ItemMetadataTemplate[] Templates;
    public ItemLink[] Links;
    public ItemOption[] Options;
    public ItemRule[] Rules;

    @SerializedName("SubscriberName")
    private String subscriberName;
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -3440908234867651341L;
    /**
     * Transient, so it is neither serialized nor read from JSON and is only filled through
     * setImageUrl.
     */
    private transient String imageUrl;
    /**
     * Lazy cache for getExpirationDate; it stays null until a month and year parse.
     */
    private transient Date expirationDate;
    /**
     * Lazy cache for getLastUpdated; it is only ever filled for exchange cards.
     */
    private transient Date lastUpdated;

    /**
     * Returns the value under key in the first SecurePayment template, or null when there is no
     * such template or key; the three public variants below work the same way with their own
     * template names.
     */
    private String getValueFromSecurePaymentTemplate(String key) {
        String ret = null;
        for (ItemMetadataTemplate metadataTemplate : Templates) {
            if (metadataTemplate.Name.equalsIgnoreCase("SecurePayment")) {
                ret = CartItemUtil.getValueFromTemplate(metadataTemplate, key);
                break;
            }
        }

        return ret;
    }

    public String getValueFromBalanceTemplate(String key) {
        String ret = null;
        for (ItemMetadataTemplate metadataTemplate : Templates) {
            if (metadataTemplate.Name.equalsIgnoreCase("Balance")) {
                ret = CartItemUtil.getValueFromTemplate(metadataTemplate, key);
                break;
            }
        }

        return ret;
    }

    public String getValueFromGiftCardTemplate(String key) {
        String ret = null;
        for (ItemMetadataTemplate metadataTemplate : Templates) {
            if (metadataTemplate.Name.equalsIgnoreCase("GiftCardPayment")) {
                ret = CartItemUtil.getValueFromTemplate(metadataTemplate, key);
                break;
            }
        }

        return ret;
    }

    public String getValueFromCreditCardTemplate(String key) {
        String ret = null;
        for (ItemMetadataTemplate metadataTemplate : Templates) {
            if (metadataTemplate.Name.equalsIgnoreCase("CreditCard")) {
                ret = CartItemUtil.getValueFromTemplate(metadataTemplate, key);
                break;
            }
        }

        return ret;
    }

    /**
     * Exchange and gift cards yield the parsed Balance value, and any failure (a missing key makes
     * parseDouble throw on null) yields 0.0; every other type yields null, so callers can tell "no
     * balance" from "zero balance".
     */
    public Double getBalance() {
        if (isExchangeCard() || isGiftCard()) {
            try {
                return Double.parseDouble(getValueFromBalanceTemplate(BALANCE_KEY));
            } catch (Exception e) {
                return 0.0;
            }
        }
        return null;
    }

    public boolean isCreditCard() {

        return Type.equalsIgnoreCase("CreditCard");
    }

    public boolean isGiftCard() {
        return Type.equalsIgnoreCase("GiftCard");
    }

    /**
     * Both card kinds read the same Balance "Type" key; any other payment type gets null.
     */
    public String getBalanceType() {
        String ret = null;
        if (isExchangeCard()) {
            ret = getValueFromBalanceTemplate(BALANCETYPE_KEY);
        } else if (isGiftCard()) {
            ret = getValueFromBalanceTemplate(BALANCETYPE_KEY);
        }
        return ret;
    }

    /**
     * Parses the Balance LastUpdated value only for exchange cards and caches it; an empty value
     * or a parse error leaves the cache null, so a later call tries again.
     */
    public Date getLastUpdated() {
        if (isExchangeCard() && lastUpdated == null) {
            String lastUpdatedDateString = getValueFromBalanceTemplate(LAST_UPDATED_KEY);
            if (!TextUtils.isEmpty(lastUpdatedDateString)) {
                try {
                    lastUpdated = GsonDateDeserializer.parseDate(lastUpdatedDateString);
                } catch (ParseException e) {
                    Timber.e(e, "Unable to parse LastUpdated metadata");
                }
            }
        }
        return lastUpdated;
    }

    public String getCardType() {
        return getCardType(false);
    }

    /**
     * Returns card type to display user-friendly names
     *
     * @param trueType returns true card type from metadata, otherwise CardType metadata
     *                 is overridden by exchange card type for exchange cards.
     */
    public String getCardType(boolean trueType) {
        // With trueType false, an exchange card reports the exchange card type name in place of
        // its CardType metadata; with trueType true the metadata value is returned as is.
        return !trueType && isExchangeCard() ? CreditCardType.EXCHANGE.getName() : getValueFromSecurePaymentTemplate("CardType");
    }

    public String getCardLastFour() {
        return getValueFromSecurePaymentTemplate("CardLastFour");
    }

    public String getExpirationMonth() {
        return getValueFromSecurePaymentTemplate("ExpirationMonth");
    }

    public String getExpirationYear() {
        return getValueFromSecurePaymentTemplate("ExpirationYear");
    }

    /**
     * Builds "month.year" from the SecurePayment metadata and parses it with the shared expiration
     * format; a parse error returns the current time and caches nothing.
     */
    public Date getExpirationDate() {
        if (expirationDate == null) {
            try {
                expirationDate = TimeUtils.EXPIRATION_DATE_FORMAT.parse(getExpirationMonth() + "." + getExpirationYear());
            } catch (ParseException e) {
                Timber.e(e, "parse error: %s", e.getMessage());
                return new Date();
            }
        }

        return expirationDate;
    }

    public boolean isExchangeCard() {
        String value = getValueFromSecurePaymentTemplate("ExchangeCard");
        // The match is case-sensitive, so only the exact text "True" marks an exchange card.
        return value != null && value.equals("True");
    }

    public boolean isExpired() {
        return PaymentUtils.isExpired(getExpirationMonth(), getExpirationYear());
    }

    public String getExternalId() {
        return getValueFromGiftCardTemplate("ExternalId");
    }

    public String getToken() {
        return getValueFromSecurePaymentTemplate("Token");
    }

    /**
     * Returns 0 when the GiftCardPayment SubscriberId is absent or is not an integer.
     */
    public int getSubscriberId() {
        int subscriberId = 0;
        String subscriberIdString = getValueFromGiftCardTemplate("SubscriberId");
        if (subscriberIdString != null) {
            try {
                subscriberId = Integer.parseInt(subscriberIdString);
            } catch (NumberFormatException e) {
                Timber.e("Couldn't parse the subscriber ID");
            }
        }
        return subscriberId;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when the other one's identifier is non-null and equals this
        // one's; otherwise it falls back to identity through Object.equals.
        return (o != null
                && o instanceof PaymentMethod
                && ((PaymentMethod) o).getUniqueIdentifier() != null
                && ((PaymentMethod) o).getUniqueIdentifier().equals(this.getUniqueIdentifier())) || super.equals(o);
    }

    /**
     * Builds the identity key: credit cards use last four plus card type, lowercased (last four
     * "1234" and type "X" give "1234_x"); gift cards use subscriber id plus external id ("5" and
     * "abc" give "5_abc"); all other types use the SecurePayment token.
     */
    public String getUniqueIdentifier() {
        if (Type != null && Type.equals("CreditCard")) {
            //last four + type
            return (getCardLastFour() + "_" + getCardType()).toLowerCase();
        } else if (Type != null && Type.equals("GiftCard")) {
            return getSubscriberId() + "_" + getExternalId();
        } else {
            return getToken();
        }
    }

    public void setBillingInfoItemId(long billingInfoItemId) {
        this.billingInfoItemId = billingInfoItemId;
    }

    public long getBillingInfoItemId() {
        return billingInfoItemId;
    }

    public String getSubscriberName() {
        // Never returns null; an unset name reads as an empty string.
        return subscriberName == null ? "" : subscriberName;
    }

    public void setSubscriberName(String subscriberName) {
        this.subscriberName = subscriberName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Orders only by the exchange card flag: ASC puts exchange cards first and DESC puts them
     * last; non-exchange cards compare equal to each other, so a stable sort keeps their order.
     */
    public enum Comparison implements Comparator<PaymentMethod> {
        ASC {
            @Override
            public int compare(PaymentMethod lhs, PaymentMethod rhs) {
                return Boolean.valueOf(rhs.isExchangeCard())
                        .compareTo(lhs.isExchangeCard());
            }
        },

        DESC {
            @Override
            public int compare(PaymentMethod lhs, PaymentMethod rhs) {
                return Boolean.valueOf(lhs.isExchangeCard())
                        .compareTo(rhs.isExchangeCard());
            }
        }

    }
}
