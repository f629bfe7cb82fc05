/*
 * Sets up an asynchronous SOAP checkout of a list of services through the sale service path. There
 * are two real paths into the base class: one with typed card details, and one with a stored
 * card's last four digits. Both shorter constructors delegate to the stored-card path. Each path
 * builds a CheckoutShoppingCartParam with the same twelve-slot order, leaves null in the slots it
 * does not use, and turns off the base class's throw-on-no-success flag.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.CheckoutShoppingCartResponseParser;

import java.util.List;

public class AsyncCheckoutShoppingCartRequest
        extends SOAPServerRequestAbstract<SoapMessageBuilder.CheckoutShoppingCartParam, CheckoutShoppingCartResponse> {

    /**
     * This is the card-entry path: the five card fields fill their slots and the stored-card slot
     * is null. accountBalance is the last value argument here but the first argument of the param
     * constructor, so keep that order when editing.
     */
    public AsyncCheckoutShoppingCartRequest(String creditCardNumber, String cardHolderName,
                                            String cardHolderPostalCode, String expMonth,
                                            String expYear, List<Service> services, String amount,
                                            Boolean useAccountBalance,
                                            boolean sendLocationIdAtCheckout,
                                            boolean sendEmail,
                                            Double accountBalance,
                                            Response.ErrorListener errorListener,
                                            Response.Listener<CheckoutShoppingCartResponse> callback) {
        super("/0_5/SaleService.asmx", new SoapMessageBuilder.CheckoutShoppingCartParam(accountBalance,
                        creditCardNumber, cardHolderName, cardHolderPostalCode, expMonth, expYear,
                        services, amount, useAccountBalance, null, sendLocationIdAtCheckout, sendEmail),
                errorListener, callback);
        setThrowExceptionIfNoSuccess(false);
    }

    /**
     * This delegates to the stored-card constructor with no card, no amount and useAccountBalance
     * false. The stored-card slot, all five card fields and the amount all reach the param as
     * null.
     */
    public AsyncCheckoutShoppingCartRequest(List<Service> services,
                                            boolean sendLocationIdAtCheckout,
                                            boolean sendEmail,
                                            Double accountBalance,
                                            Response.ErrorListener errorListener,
                                            Response.Listener<CheckoutShoppingCartResponse> callback) {
        this(null, services, null, Boolean.valueOf(false), sendLocationIdAtCheckout, sendEmail,
                accountBalance, errorListener, callback);
    }

    /**
     * This delegates to the stored-card constructor with no card and useAccountBalance true. For
     * example, amount "25.00" yields a param holding the balance, five nulls, the services,
     * "25.00", TRUE, a null stored-card slot and the two flags.
     */
    public AsyncCheckoutShoppingCartRequest(List<Service> services, String amount,
                                            boolean sendLocationIdAtCheckout,
                                            boolean sendEmail,
                                            Double accountBalance,
                                            Response.ErrorListener errorListener,
                                            Response.Listener<CheckoutShoppingCartResponse> callback) {
        this(null, services, amount, Boolean.valueOf(true), sendLocationIdAtCheckout, sendEmail,
                accountBalance, errorListener, callback);
    }

    /**
     * This is the stored-card path, and both shorter constructors end here. The five typed-card
     * slots are null, and lastFourStoredCC fills the slot that the card-entry path leaves null.
     */
    public AsyncCheckoutShoppingCartRequest(String lastFourStoredCC, List<Service> services, String amount,
                                            Boolean useAccountBalance,
                                            boolean sendLocationIdAtCheckout,
                                            boolean sendEmail,
                                            Double accountBalance,
                                            Response.ErrorListener errorListener,
                                            Response.Listener<CheckoutShoppingCartResponse> callback) {
        super("/0_5/SaleService.asmx", new SoapMessageBuilder.CheckoutShoppingCartParam(accountBalance, null, null, null, null, null,
                        services, amount, useAccountBalance, lastFourStoredCC, sendLocationIdAtCheckout, sendEmail),
                errorListener, callback);
        // Both base-class paths set the flag, so it is set no matter which constructor is used.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(
            GymCredentials gymCredentials, SoapMessageBuilder.CheckoutShoppingCartParam requestParams) {
        return SoapMessageBuilder.buildCheckoutShoppingCartSoapMessage(gymCredentials, requestParams);
    }

    @Override
    protected BaseMindBodyResponseParser<CheckoutShoppingCartResponse> getXmlParser() {
        return CheckoutShoppingCartResponseParser.getParser();
    }

    @Override
    protected String getSoapAction() {
        return "http://clients.galrelor.com/api/0_5/CheckoutShoppingCart";
    }
}
