/*
 * Static helpers for payment handling: formatting and parsing currency amounts, converting between
 * the PaymentMethod, GiftCard, BillingInfoItem, CreditCard and PaymentModel types, and picking the
 * methods of one payment type out of an AvailablePaymentsForCart. The asynchronous helpers drive
 * the shopping service. A selection of credit cards or gift cards is applied to the cart by adding
 * each method and then updating its consumed amount, with shared counters deciding when to report
 * completion exactly once. getAllPaymentMethodsForUser fetches every stored method, then refreshes
 * each gift card on its own before handing back one combined result. getCCIconResource maps a card
 * type and a size code to a drawable.
 */
package com.galrelor.connect.utils;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.AcceptedCreditCard;
import com.galrelor.domain.BillingInfoItem;
import com.galrelor.domain.Location;
import com.galrelor.domain.PricingOption;
import com.galrelor.domain.checkout.CreditCard;
import com.galrelor.domain.checkout.CreditCardType;
import com.galrelor.domain.checkout.PaymentModel;
import com.galrelor.domain.checkout.SplitCheckoutModel;
import com.galrelor.domain.dataModels.GiftCard;
import com.galrelor.domain.dataModels.SimplePaymentMethodsWrapper;
import com.galrelor.domain.pos.Cart;
import com.galrelor.domain.pos.payments.AvailablePaymentDescription;
import com.galrelor.domain.pos.payments.AvailablePaymentsForCart;
import com.galrelor.domain.pos.payments.CartPaymentItem;
import com.galrelor.domain.pos.payments.PaymentLimitation;
import com.galrelor.domain.pos.payments.PaymentMethod;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaymentUtils {

    /**
     * Size codes compared in getCCIconResource; any value other than SIZE_SMALL or SIZE_LARGE
     * selects the medium icon.
     */
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_LARGE = 2;

    /**
     * Convenience method for getting formatted currency string.
     *
     * @param price  price to format
     * @param locale locale to format based on
     * @return formatted currency String
     */
    public static String getFormattedCurrency(double price, Locale locale) {
        return getFormattedCurrency(price, locale, false);
    }

    /**
     * Builds a new currency formatter for the given locale on each call and caps the fraction at
     * two digits; the minimum fraction depends on whether the price is whole.
     */
    public static String getFormattedCurrency(double price,
                                              Locale locale,
                                              boolean alwaysShowDecimals) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
        currencyFormatter.setMaximumFractionDigits(2);
        // price % 1 == 0 holds only for whole values, so with Locale.US 12.0 formats as $12 but
        // 12.5 as $12.50; alwaysShowDecimals forces $12.00 for the whole case.
        if (price % 1 == 0 && !alwaysShowDecimals) {
            currencyFormatter.setMinimumFractionDigits(0);
        } else {
            currencyFormatter.setMinimumFractionDigits(2);
        }

        return currencyFormatter.format(price);
    }


    /**
     * Converts a given US currency string into a double representation
     *
     * @param currencyString e.g. "$4.89"
     * @return equivalent double
     */
    public static double currencyToDouble(String currencyString) {
        // The formatter is fixed to Locale.US, so the input must be in US currency form, such as
        // "$4.89", which parses to 4.89.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        double val = 0;
        try {
            Number number = format.parse(currencyString);
            val = number.doubleValue();
        } catch (ParseException e) {
            // do nothing, just continue to return 0...
        }

        // A string that fails to parse leaves val at 0, so the caller cannot tell a parse failure
        // from "$0.00".
        return val;
    }

    public static PaymentModel modelFromGiftCard(GiftCard gc) {
        PaymentModel pm = new PaymentModel();
        // Gift-card payments get user payment type 1, while the billing-info and credit-card
        // builders below use 0; only the card number and amount are carried over.
        pm.setUserPaymentType(1);
        pm.setGiftCardNumber(gc.getNumber());
        pm.setAmount(gc.getAmount());
        return pm;
    }

    public static PaymentModel modelFromBillingInfoItem(BillingInfoItem billingInfoItem) {
        PaymentModel pm = new PaymentModel();
        pm.setUserPaymentType(0);
        // Points at the stored billing entry by id rather than copying card details; the charge
        // comes from getAmountToCharge.
        pm.setUserBillingInfoId(billingInfoItem.getId());
        pm.setAmount(billingInfoItem.getAmountToCharge());
        return pm;
    }

    public static PaymentModel modelFromCreditCard(CreditCard cc) {
        PaymentModel pm = new PaymentModel();
        // Carries the whole CreditCard object along with its charge amount.
        pm.setCreditCard(cc);
        pm.setAmount(cc.getAmountToCharge());
        pm.setUserPaymentType(0);
        return pm;
    }

    /**
     * Collects one PaymentModel per entry in the order gift cards, billing items, credit cards. A
     * null array is skipped, so three null arrays give an empty payments array. pricingOption must
     * be non-null and an MBAuth user must be signed in, because both ids are read unconditionally.
     */
    public static SplitCheckoutModel buildSplitCheckoutModel(PricingOption pricingOption,
                                                             GiftCard[] giftCards,
                                                             BillingInfoItem[] billingInfoItems,
                                                             CreditCard[] creditCards) {
        SplitCheckoutModel scModel = new SplitCheckoutModel();
        List<PaymentModel> pmList = new ArrayList<>();

        if (giftCards != null) {
            for (GiftCard gc : giftCards) {
                PaymentModel pm = modelFromGiftCard(gc);
                pmList.add(pm);
            }
        }

        if (billingInfoItems != null) {
            for (BillingInfoItem bi : billingInfoItems) {
                PaymentModel pm = modelFromBillingInfoItem(bi);
                pmList.add(pm);
            }
        }

        if (creditCards != null) {
            for (CreditCard cc : creditCards) {
                PaymentModel pm = modelFromCreditCard(cc);
                pmList.add(pm);
            }
        }

        scModel.setSeriesID(pricingOption.getId());
        scModel.setUserID(MBAuth.getUser().getId());
        scModel.setPayments(pmList.toArray(new PaymentModel[pmList.size()]));

        return scModel;
    }

    public static SimplePaymentMethodsWrapper getSimplePaymentMethods(
            AvailablePaymentsForCart payments) {

        SimplePaymentMethodsWrapper wrapper = new SimplePaymentMethodsWrapper();

        // Credit-card methods are split by isExchangeCard into the wrapper's exchange list and its
        // ordinary credit list, keeping their order.
        PaymentMethod[] ccPms = getCreditCardPaymentMethods(payments);
        for (PaymentMethod pm : ccPms) {
            if (pm.isExchangeCard()) {
                wrapper.addExchangeCard(pm);
            } else {
                wrapper.addCreditCard(pm);
            }
        }

        PaymentMethod[] gcPms = getGiftCardPaymentMethods(payments);
        List<GiftCard> giftCards = getSimpleGiftCards(gcPms);
        wrapper.getGiftCards().addAll(giftCards);

        return wrapper;
    }

    private static List<GiftCard> getSimpleGiftCards(PaymentMethod[] giftCards) {
        // TODO: Complete adapter method.
        return null;
    }

    /**
     * Two decimal places, the scale used for every cart amount this class sends.
     */
    public static double round(double num) {
        return round(num, 2);
    }

    /**
     * Rounds through a BigDecimal built from the exact binary value of the double, then applies
     * HALF_UP at the given scale. For example, round(4.8951, 2) gives 4.9, because a double keeps
     * no trailing zeros. A negative precision throws IllegalArgumentException.
     */
    public static double round(double unrounded, int precision) {
        if (precision < 0)
            throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(unrounded);
        bd = bd.setScale(precision, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static BillingInfoItem convertToBillingInfoItem(PaymentMethod pm) {
        return convertToBillingInfoItem(pm, null);
    }

    /**
     * Returns null unless pm is non-null and its Type is "CreditCard" in any case. Otherwise it
     * copies the card fields and reads the address fields from the credit card template by key.
     * The one-argument overload passes a null locale.
     */
    public static BillingInfoItem convertToBillingInfoItem(PaymentMethod pm, Locale locale) {
        BillingInfoItem bii = null;
        if (pm != null && pm.Type.equalsIgnoreCase("CreditCard")) {
            bii = new BillingInfoItem();
            bii.setCardType(pm.getCardType());
            bii.setCardLastFour(pm.getCardLastFour());
            bii.setExpirationMonth(pm.getExpirationMonth());
            bii.setExpirationYear(pm.getExpirationYear());
            bii.setLastUpdated(pm.getLastUpdated());
            bii.setBalance(pm.getBalance());
            bii.setLocale(locale);
            bii.setBillingName(pm.getValueFromCreditCardTemplate("BillingName"));
            bii.setStreetAddress(pm.getValueFromCreditCardTemplate("StreetAddress"));
            bii.setState(pm.getValueFromCreditCardTemplate("StateCode"));
            bii.setCountry(pm.getValueFromCreditCardTemplate("CountryCode"));
            bii.setPostalcode(pm.getValueFromCreditCardTemplate("PostalCode"));
            bii.setCity(pm.getValueFromCreditCardTemplate("City"));
        }

        return bii;
    }

    /**
     * Starts from expired and clears that flag when the expiry year is later than this year, or is
     * this year with a later month. A value that is not a number also clears it, so unparseable
     * input counts as not expired. The year is compared as a whole number, so it must be given
     * with four digits; "27" is below the current year and stays expired.
     */
    public static boolean isExpired(String ccExpMonth, String ccExpYear) {
        boolean result = true;
        try {
            Calendar cal = Calendar.getInstance();

            final int curYear = cal.get(Calendar.YEAR);
            int expYear = Integer.parseInt(ccExpYear);
            // Calendar.MONTH is zero-based while the month string is compared as given. An expiry
            // month of 3 this year therefore stays valid while the month index is 0 to 2, which is
            // through the end of March.
            if (curYear < expYear || (curYear == expYear && cal.get(Calendar.MONTH) < Integer
                    .parseInt(ccExpMonth))) {
                result = false;
            }
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    /**
     * Requires a signed-in MBAuth user and a non-null balance. The display name is the balance
     * formatted in the location's locale followed by the gift_card string resource, so a balance
     * of 25 in Locale.US begins with "$25 ".
     */
    public static GiftCard convertToGiftCard(PaymentMethod pm, Location location) {
        GiftCard gc = new GiftCard();
        gc.setNumber(pm.getExternalId());
        gc.setBalance(pm.getBalance());
        gc.setName(getFormattedCurrency(pm.getBalance().doubleValue(), location.getLocale()) + " " + Application.getInstance().getString(R.string.gift_card));
        gc.setUserId(MBAuth.getUser().getId());
        gc.setSiteID(location.getSiteId());
        gc.setImageUrl(location.getStudioImageUrl());
        gc.setBusinessName(location.getName());
        return gc;
    }

    /**
     * The card type is detected from the full number with showExchange set to true.
     */
    public static BillingInfoItem convertToBillingInfoItem(CreditCard cc) {
        BillingInfoItem bi = new BillingInfoItem();
        bi.setCardType(getCardType(cc.getCardNumber(), true));
        int len = cc.getCardNumber().length();
        // The last four are cut from the raw number, so a number shorter than four characters
        // makes substring throw, and dashes are kept. "4111-1111-1111-1111" gives "1111".
        bi.setCardLastFour(cc.getCardNumber().substring((len - 4), len));
        // Month and year become strings by concatenation, so 7 becomes "7", with no zero padding.
        bi.setExpirationMonth("" + cc.getExpirationMonth());
        bi.setExpirationYear("" + cc.getExpirationYear());
        return bi;
    }

    /**
     * Returns ExistingPaymentMethods of the first description whose PaymentType matches typeString
     * ignoring case, as that same array rather than a copy. With null payments, no descriptions or
     * no match, it returns a new empty array.
     */
    @NonNull
    public static PaymentMethod[] getPaymentMethodsByType(AvailablePaymentsForCart payments,
                                                          String typeString) {
        if (payments != null) {
            if (payments.AvailablePaymentDescriptions != null && payments.AvailablePaymentDescriptions.length > 0) {
                for (AvailablePaymentDescription apd : payments.AvailablePaymentDescriptions) {
                    if (apd.PaymentType.equalsIgnoreCase(typeString)) {
                        return apd.ExistingPaymentMethods;
                    }
                }
            }
        }
        return new PaymentMethod[]{};
    }

    public static PaymentMethod[] getCreditCardPaymentMethods(AvailablePaymentsForCart payments) {
        return getPaymentMethodsByType(payments, "CreditCard");
    }

    public static PaymentMethod[] getGiftCardPaymentMethods(AvailablePaymentsForCart payments) {
        return getPaymentMethodsByType(payments, "GiftCard");
    }

    /**
     * Dashes are removed before ValidationUtils.checkCardNumber, so "4111-1111-1111-1111" and
     * "4111111111111111" give the same type name.
     */
    public static String getCardType(String cardNumber, boolean showExchange) {
        return ValidationUtils.checkCardNumber(cardNumber.replace("-", ""), showExchange).getName();
    }

    /**
     * Maps the card type "exchange", in any case, to the display text "Workplace" and returns
     * every other type unchanged; the card type must be non-null.
     */
    public static String getCardTypeString(PaymentMethod paymentMethod) {
        // TODO: This conversion should happen more globally (i.e. in the PaymentMethod object so it doesn't spread "exchange" strings all through the project).
        return (paymentMethod.getCardType().equalsIgnoreCase("exchange")) ? "Workplace" : paymentMethod.getCardType();
    }

    /**
     * Same mapping as the PaymentMethod overload, applied to a stored billing entry.
     */
    public static String getCardTypeString(BillingInfoItem paymentMethod) {
        // TODO: This conversion should happen more globally (i.e. in the PaymentMethod object so it doesn't spread "exchange" strings all through the project)
        return (paymentMethod.getCardType().equalsIgnoreCase("exchange")) ? "Workplace" : paymentMethod.getCardType();
    }

    /**
     * Updates billingInfoItems in place, so that array must be non-null. Each exchange-typed entry
     * takes the balance and last-updated time of the exchange credit-card method with the same
     * last four digits. When two methods share last four digits, the later one in the array wins.
     * Entries of other types are left untouched.
     */
    public static void matchupExchangeBalances(AvailablePaymentsForCart availablePaymentsForCart,
                                               BillingInfoItem[] billingInfoItems) {

        List<BillingInfoItem> exchangeBillingInfos = new ArrayList<>();
        for (BillingInfoItem billingInfo : billingInfoItems) {
            if (billingInfo.getCardType().equalsIgnoreCase(CreditCardType.EXCHANGE.getName())) {
                exchangeBillingInfos.add(billingInfo);
            }
        }

        PaymentMethod[] creditCards = getCreditCardPaymentMethods(availablePaymentsForCart);

        // TODO: Looping through nested loops... find a better way to do this.
        for (PaymentMethod pm : creditCards) {
            if (pm.isExchangeCard()) {
                for (BillingInfoItem bi : exchangeBillingInfos) {
                    // Matching is by last four digits only, so every exchange entry with those
                    // digits receives the same balance.
                    if (bi.getCardLastFour().equals(pm.getCardLastFour())) {
                        bi.setBalance(pm.getBalance());
                        bi.setLastUpdated(pm.getLastUpdated());
                    }
                }
            }
        }
    }

    /**
     * Reads only the first limitation with type "Contains" and payment type "CreditCard" on the
     * credit-card description; the break stops there, so later matching limitations are ignored.
     * Each value becomes an AcceptedCreditCard flagged true. An empty array comes back when there
     * is no such description or limitation.
     */
    public static AcceptedCreditCard[] getAcceptedCreditCards(AvailablePaymentsForCart payments) {
        List<AcceptedCreditCard> acceptedCreditCards = new ArrayList<>();

        AvailablePaymentDescription ccDescription = getAvailablePaymentDescription(payments,
                "CreditCard");
        if (ccDescription != null) {
            if (ccDescription.Limitations != null) {
                for (PaymentLimitation limitation : ccDescription.Limitations) {
                    if (limitation.Type.equalsIgnoreCase("Contains") &&
                            limitation.PaymentType.equalsIgnoreCase("CreditCard")) {

                        for (String value : limitation.Values) {
                            AcceptedCreditCard acceptedCreditCard = new AcceptedCreditCard(value, true);
                            acceptedCreditCards.add(acceptedCreditCard);
                        }
                        break;
                    }
                }
            }
        }

        return acceptedCreditCards.toArray(new AcceptedCreditCard[acceptedCreditCards.size()]);
    }

    /**
     * Same search as getPaymentMethodsByType, but it returns the whole description, or null when
     * nothing matches.
     */
    public static AvailablePaymentDescription getAvailablePaymentDescription(AvailablePaymentsForCart payments, String typeString) {
        if (payments != null) {
            if (payments.AvailablePaymentDescriptions != null && payments.AvailablePaymentDescriptions.length > 0) {
                for (AvailablePaymentDescription apd : payments.AvailablePaymentDescriptions) {
                    if (apd.PaymentType.equalsIgnoreCase(typeString)) {
                        return apd;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Brings the cart's credit-card payments into line with amountsToSet, matching by token, and
     * calls taskCallback once with true only if every request succeeded. When the cart already
     * holds credit-card payments it updates, removes and adds. Otherwise it adds every map entry,
     * zero amounts included.
     */
    public static void setCCPaymentMethodsAndAmountsForCart(Cart cart,
                                                            final Map<PaymentMethod, Double> amountsToSet,
                                                            final int siteId,
                                                            final TaskCallback<Boolean> taskCallback) {
        // We need to process this if we have any credit card payments in the cart
        if (cart != null && cart.hasCCPaymentItems()) {
            // Incremented before each request is sent and decremented in both listeners, so all
            // work is done when it returns to 0.
            final int[] holder = new int[]{0};//holding the number of pending callbacks
            // Index 0 records whether every request so far succeeded. Index 1 marks that all
            // requests have been queued, so the success listener cannot report while the loops
            // below are still sending.
            final boolean[] boolOKAndShotsFired = new boolean[]{true, false};
            final Response.Listener<CartPaymentItem> listener = new Response.Listener<CartPaymentItem>() {
                @Override
                public void onResponse(CartPaymentItem response) {
                    holder[0]--;
                    //check if we're done
                    if (boolOKAndShotsFired[1] && holder[0] == 0 && taskCallback != null) {
                        taskCallback.onTaskComplete(boolOKAndShotsFired[0]);
                    }
                }
            };
            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    holder[0]--;
                    // A single failure makes the final result false even if later requests
                    // succeed.
                    boolOKAndShotsFired[0] = false;
                    //check if we're done
                    if (holder[0] == 0 && taskCallback != null) {
                        taskCallback.onTaskComplete(boolOKAndShotsFired[0]);
                    }
                }
            };

            //In this block, we loop through cart payments, and if their mapping exists in our amountsToSet, we update the amount
            //If not, we remove the payment
            for (CartPaymentItem cartPaymentItem : cart.Payments) {
                // Example: cart cards with tokens a and b and a map of {a: 20.0, c: 15.0} send an
                // update of a to 20.0 and a removal of b. The next loop adds c and then updates it
                // to 15.0, which leaves holder at 3.
                if (cartPaymentItem.PaymentMethod.Type.equalsIgnoreCase("CreditCard")) {
                    boolean foundInAmountsMapping = false;
                    for (PaymentMethod pm : amountsToSet.keySet()) {
                        if (cartPaymentItem.PaymentMethod.getToken().equals(pm.getToken())) {
                            foundInAmountsMapping = true;
                            // The mapped amount is written onto the cart item before the update is
                            // sent; a mapped amount of 0 is sent as an update here, not as a
                            // removal.
                            cartPaymentItem.Consumption.Amount = amountsToSet.get(pm);
                            holder[0]++;
                            MbDataService.getServiceInstance().loadShoppingService()
                                    .updateCartPaymentMethod(cartPaymentItem, siteId, listener, errorListener);
                        }
                    }
                    // A credit-card cart payment whose token is not in the map has been
                    // deselected, so it is removed from the cart.
                    if (!foundInAmountsMapping) {
                        //remove the cart item since it's been deselected though it already exists in the cart
                        holder[0]++;
                        MbDataService.getServiceInstance().loadShoppingService()
                                .removePaymentMethodFromCart(cartPaymentItem.Id, siteId, listener, errorListener);

                    }
                }

            }

            //loop through now, and if the payment method isn't in the cart, and its value is not 0, we set a new one
            for (final PaymentMethod paymentMethod : amountsToSet.keySet()) {
                // Null and zero amounts are skipped, so a zero-amount method that is not already
                // in the cart is never added.
                if (amountsToSet.get(paymentMethod) != null && amountsToSet.get(paymentMethod) != 0) {
                    //if there's already one in the cart, we don't want to add another.
                    boolean foundInCartAlready = false;
                    for (CartPaymentItem cartPaymentItem : cart.Payments) {
                        if (cartPaymentItem.PaymentMethod.Type.equalsIgnoreCase("CreditCard")) {
                            if (cartPaymentItem.PaymentMethod.getToken().equals(paymentMethod.getToken())) {
                                foundInCartAlready = true;
                            }
                        }
                    }
                    // Only tokens absent from the cart's credit-card payments are added; tokens
                    // already present were handled by the update loop above.
                    if (!foundInCartAlready) {
                        // One count covers both steps. The add's own success listener does not
                        // decrement; the count falls only when the follow-up update reaches
                        // listener or errorListener, or when the add itself fails.
                        holder[0]++;
                        MbDataService.getServiceInstance().loadShoppingService()
                                .addPaymentMethodToCart(paymentMethod, siteId, new Response.Listener<CartPaymentItem>() {
                                    @Override
                                    public void onResponse(CartPaymentItem response) {
                                        // The new cart item's consumed amount is the mapped value
                                        // rounded to two places, set before the update is sent.
                                        response.Consumption.Amount = PaymentUtils.round(amountsToSet.get(paymentMethod));
                                        MbDataService.getServiceInstance().loadShoppingService()
                                                .updateCartPaymentMethod(response, siteId, listener, errorListener);
                                    }
                                }, errorListener);
                    }
                }
            }

            boolOKAndShotsFired[1] = true; //flip this so if the callbacks fire before everything's done, we hold up
        } else {
            // Otherwise, we just need to add each of the selected payment methods

            final int[] holder = new int[]{amountsToSet.size()};//holding the number of callbacks
            // Starts at the map size because each entry starts exactly one add-then-update chain.
            // An empty map sends nothing, so taskCallback is never called.
            final boolean[] allWentOk = new boolean[]{true};//if 1 isn't ok, we aren't
            for (PaymentMethod method : amountsToSet.keySet()) {
                // These listeners run only after addSetPaymentMethod's second step, the amount
                // update, or on a failure of either step.
                addSetPaymentMethod(siteId, method, amountsToSet.get(method), new Response.Listener<CartPaymentItem>() {
                    @Override
                    public void onResponse(CartPaymentItem response) {
                        holder[0]--;
                        if (holder[0] == 0 && taskCallback != null) {
                            taskCallback.onTaskComplete(allWentOk[0]);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        holder[0]--;
                        allWentOk[0] = false;
                        if (holder[0] == 0 && taskCallback != null) {
                            taskCallback.onTaskComplete(allWentOk[0]);
                        }

                    }
                });
            }
        }
    }

    /**
     * Spreads amount across the gift cards, smallest balance first, and adds each chosen card to
     * the cart with its share. The list passed in is sorted in place. On the last success,
     * taskCallback receives false if any request failed. If the last outstanding request fails,
     * failureCallback receives that error instead.
     */
    public static void setGCPaymentMethods(List<PaymentMethod> giftCards, double amount,
                                           final int siteId,
                                           final TaskCallback<Boolean> taskCallback,
                                           final Response.ErrorListener failureCallback) {
        Collections.sort(giftCards, new Comparator<PaymentMethod>() {
            @Override
            public int compare(PaymentMethod lhs, PaymentMethod rhs) {
                // Orders by balance in cents, ascending. The difference is cast to int, so
                // balances less than a cent apart compare as equal.
                return (int) ((lhs.getBalance() * 100) - (rhs.getBalance() * 100));
            }
        });

        final int[] holder = new int[]{0};//holding the number of callbacks
        final boolean[] boolOKAndShotsFired = new boolean[]{true, false};
        final Response.Listener<CartPaymentItem> listener = new Response.Listener<CartPaymentItem>() {
            @Override
            public void onResponse(CartPaymentItem response) {
                holder[0]--;
                //check if we're done
                if (boolOKAndShotsFired[1] && holder[0] == 0 && taskCallback != null) {
                    taskCallback.onTaskComplete(boolOKAndShotsFired[0]);
                }
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                holder[0]--;
                boolOKAndShotsFired[0] = false;
                //check if we're done
                if (holder[0] == 0 && failureCallback != null) {
                    failureCallback.onErrorResponse(error);
                }
            }
        };


        // Example: balances of 10, 25 and 50 with an amount of 30 add the 10 card for 10, leaving
        // 20, then add the 25 card for 20 and stop, so the 50 card is unused. If the balances
        // together fall short, every card is used in full and the rest stays uncovered.
        double totalAmount = PaymentUtils.round(amount);
        // An empty list sends no requests, so neither callback is called.
        for (PaymentMethod gc : giftCards) {
            // The test is strictly less, so a card whose balance equals the remainder takes the
            // else branch and ends the loop.
            if (gc.getBalance() < totalAmount) {
                //add the whole balance as a payment method
                holder[0]++;
                addSetPaymentMethod(siteId, gc, gc.getBalance(), listener, errorListener);
                totalAmount -= gc.getBalance();
            } else {
                //add the remainder here
                holder[0]++;
                addSetPaymentMethod(siteId, gc, totalAmount, listener, errorListener);
                break;
            }
        }

        boolOKAndShotsFired[1] = true; //flip this so if the callbacks fire before everything's done, we hold up
    }

    /**
     * Two-step chain. It adds the method to the cart; when that succeeds it sets the returned
     * item's consumed amount to amount rounded to two places and sends an update. listener
     * therefore fires only after the update, while errorListener receives a failure from either
     * step. The returned Request is the add; the update is created later and is not returned.
     */
    public static Request<?> addSetPaymentMethod(final int siteId,
                                                 final PaymentMethod method,
                                                 final double amount,
                                                 final Response.Listener<CartPaymentItem> listener,
                                                 final Response.ErrorListener errorListener) {
        return MbDataService.getServiceInstance().loadShoppingService()
                .addPaymentMethodToCart(method, siteId, new Response.Listener<CartPaymentItem>() {
                    @Override
                    public void onResponse(CartPaymentItem response) {
                        response.Consumption.Amount = PaymentUtils.round(amount);
                        MbDataService.getServiceInstance().loadShoppingService()
                                .updateCartPaymentMethod(response, siteId, listener, errorListener);
                    }
                }, errorListener);

    }

    @DrawableRes
    public static int getCCIconResource(PaymentMethod paymentMethod, int sizeTargetInPixels, boolean validCardType) {
        // The stored card type is upper-cased and looked up by enum constant name, so a type with
        // no matching CreditCardType constant makes valueOf throw IllegalArgumentException.
        CreditCardType cardType = CreditCardType.valueOf(paymentMethod.getCardType().toUpperCase());
        switch (cardType) {
            case MASTERCARD:
                // An invalid card gets the invalid icon whatever the size. Otherwise SIZE_SMALL
                // and SIZE_LARGE pick their own icons, and any other value falls through default
                // to the medium icon.
                if (!validCardType) {
                    return R.drawable.mastercard_icon_invalid;
                } else {
                    switch (sizeTargetInPixels) {
                        case SIZE_SMALL:
                            return R.drawable.xsmall_mc;
                        case SIZE_LARGE:
                            return R.drawable.mastercard_icon_large;
                        default:
                        case SIZE_MEDIUM:
                            return R.drawable.mastercard_icon;
                    }
                }
            case DISCOVER:
                if (!validCardType) {
                    return R.drawable.discover_icon_invalid;
                } else {
                    switch (sizeTargetInPixels) {
                        case SIZE_SMALL:
                            return R.drawable.xsmall_discover;
                        case SIZE_LARGE:
                            return R.drawable.discover_icon_large;
                        default:
                        case SIZE_MEDIUM:
                            return R.drawable.discover_icon;
                    }
                }
            case AMEX:
            // Both Amex constants share the same icon set.
            case AMEX_LONG:
                if (!validCardType) {
                    return R.drawable.amex_icon_invalid;
                } else {
                    switch (sizeTargetInPixels) {
                        case SIZE_SMALL:
                            return R.drawable.xsmall_amex;
                        case SIZE_LARGE:
                            return R.drawable.amex_icon_large;
                        default:
                        case SIZE_MEDIUM:
                            return R.drawable.amex_icon;
                    }
                }
            case EXCHANGE:
                if (!validCardType) {
                    return R.drawable.greyed_out_exchange;
                } else {
                    switch (sizeTargetInPixels) {
                        case SIZE_SMALL:
                            return R.drawable.xsmall_mb_card;
                        case SIZE_LARGE:
                            return R.drawable.large_exchange;
                        default:
                        case SIZE_MEDIUM:
                            return R.drawable.medium_exchange;
                    }
                }
            // Every constant not listed above is shown with the Visa icons, using the same size
            // rules.
            default:
                if (!validCardType) {
                    return R.drawable.visa_icon_invalid;
                } else {
                    switch (sizeTargetInPixels) {
                        case SIZE_SMALL:
                            return R.drawable.xsmall_visa;
                        case SIZE_LARGE:
                            return R.drawable.visa_icon_large;
                        default:
                        case SIZE_MEDIUM:
                            return R.drawable.visa_icon;
                    }
                }
        }
    }

    /**
     * Returns the payments whose method Type matches ignoring case, in cart order; cart and its
     * Payments must be non-null.
     */
    public static List<CartPaymentItem> getCartPaymentsByType(Cart cart, String type) {
        List<CartPaymentItem> paymentsByType = new ArrayList<>();
        for (CartPaymentItem payment : cart.Payments) {
            if (payment.PaymentMethod.Type.equalsIgnoreCase(type)) {
                paymentsByType.add(payment);
            }
        }
        return paymentsByType;
    }

    public static Request<?> getAllPaymentMethodsForSite(int siteID,
                                                         Response.Listener<AvailablePaymentsForCart> callback,
                                                         Response.ErrorListener errorListener,
                                                         Locale locale) {
        // Delegates to the shopping service for the site's payment methods and returns that
        // request.
        Request<?> request = MbDataService.getServiceInstance().loadShoppingService()
                .getPaymentMethods(siteID, callback, errorListener);
        return request;
    }

    /**
     * Loads every stored payment method, then looks up each gift card again before calling
     * callback once with the credit cards and the qualifying gift cards. errorListener covers only
     * the initial load. A failed gift-card lookup just leaves that card out.
     */
    public static Request<?> getAllPaymentMethodsForUser(final Response.Listener<AvailablePaymentsForCart> callback,
                                                         final Response.ErrorListener errorListener) {
        Request<?> request = MbDataService.getServiceInstance().loadShoppingService()
                .getAllPaymentMethods(new Response.Listener<PaymentMethod[]>() {
                    @Override
                    public void onResponse(final PaymentMethod[] allPaymentMethods) {
                        final AvailablePaymentsForCart availablePaymentsForCart = new AvailablePaymentsForCart();

                        final List<PaymentMethod> apiGiftCards = new ArrayList<>();
                        final TaskCallback<Object> onGiftCardsRefreshed = new TaskCallback<Object>() {
                            @Override
                            public void onTaskComplete(Object result) {
                                // Gift cards go in with setPaymentMethods once the lookups are
                                // done, while credit cards were added earlier with
                                // addPaymentMethods, so callback sees both in the same object.
                                availablePaymentsForCart.setPaymentMethods(apiGiftCards, "GiftCard");
                                callback.onResponse(availablePaymentsForCart);
                            }
                        };

                        List<PaymentMethod> gcs = new ArrayList<>();
                        List<PaymentMethod> ccs = new ArrayList<>();
                        for (PaymentMethod pm : allPaymentMethods) {
                            // Type is compared case-sensitively here, unlike the other helpers. A
                            // gift card needs an external id and a positive balance to be looked
                            // up, and methods of other types are dropped.
                            if (pm.Type.equals("GiftCard")) {
                                if (pm.getExternalId() != null && pm.getBalance() > 0) {
                                    gcs.add(pm);
                                }
                            } else if (pm.Type.equals("CreditCard")) {
                                ccs.add(pm);
                            }
                        }

                        availablePaymentsForCart.addPaymentMethods(ccs, "CreditCard");

                        final List<MBRequest<?>> reqs = new ArrayList<>();
                        for (PaymentMethod pm : gcs) {
                            // Each card is looked up by external id and subscriber id, and the
                            // request is stored in reqs so the completion check can see all of
                            // them.
                            MBRequest<?> gcReq = MbDataService.getServiceInstance().loadShoppingService()
                                    .getGiftCardPaymentMethod(pm.getExternalId(), String.valueOf(pm.getSubscriberId()), new Response.Listener<PaymentMethod>() {
                                        @Override
                                        public void onResponse(PaymentMethod response) {
                                            // A refreshed card is kept only when its template
                                            // value PurchasedInConsumerMode equals "True" in any
                                            // case and its refreshed balance is still positive.
                                            // Kept cards are appended in reply order, not in
                                            // request order.
                                            if (response.getValueFromGiftCardTemplate("PurchasedInConsumerMode") != null &&
                                                    response.getValueFromGiftCardTemplate("PurchasedInConsumerMode").equalsIgnoreCase("True") &&
                                                    response.getBalance() > 0) {
                                                apiGiftCards.add(response);
                                            }
                                            MBVolleyUtils.checkRequestsFinished(reqs, onGiftCardsRefreshed);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A failed lookup only runs the completion check, so
                                            // that card is absent from the result.
                                            MBVolleyUtils.checkRequestsFinished(reqs, onGiftCardsRefreshed);
                                        }
                                    });
                            reqs.add(gcReq);
                        }
                        // When reqs is empty no lookup listener will ever run, so this call after
                        // the loop is the only completion check made in that case.
                        MBVolleyUtils.checkRequestsFinished(reqs, onGiftCardsRefreshed);
                    }

                }, errorListener);
        return request;
    }
}
