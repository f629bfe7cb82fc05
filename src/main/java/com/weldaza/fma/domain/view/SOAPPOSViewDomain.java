/*
 * Runs shopping-cart checkouts and delivers their results to a CheckoutListener that can attach
 * and detach at any time. Every public checkout variant funnels into checkoutNewCard, which keeps
 * at most one request in flight and counts active requests in ongoingRequests. Each result is
 * stored in a ResponseBundle and delivered through its consuming getters. As a result, a result
 * already handed to a listener is not replayed, while one that arrived with no listener attached
 * is handed over on the next subscribe.
 */
package com.weldaza.fma.domain.view;

import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SOAPPOSViewDomain extends ViewDomain {

    public interface CheckoutListener {
        void onCheckoutComplete(CheckoutShoppingCartResponse response);

        void onCheckoutRequestFailed(Exception error);
    }

    private CheckoutListener checkoutListener;
    /**
     * Incremented in executeRequest, and decremented once when a request is cancelled or finishes,
     * keeping requestsOngoing accurate.
     */
    private final AtomicInteger ongoingRequests = new AtomicInteger();

    /**
     * Keeps the latest checkout result until a listener consumes it.
     */
    private final ResponseBundle<CheckoutShoppingCartResponse, VolleyError> cachedCheckoutResponse =
            new ResponseBundle<>();

    /**
     * Only detaches the listener; a request in flight keeps running, and its result waits in
     * cachedCheckoutResponse.
     */
    public void unsubscribe() {
        checkoutListener = null;
    }

    /**
     * Replays a result that has not yet been consumed. For example, a checkout that finished while
     * unsubscribed is delivered here once, and the getter then clears it so a later subscribe gets
     * nothing.
     */
    public void subscribe(CheckoutListener listener) {
        this.checkoutListener = listener;

        if (listener != null && cachedCheckoutResponse.hasCache()) {
            if (cachedCheckoutResponse.isSuccess()) {
                listener.onCheckoutComplete(cachedCheckoutResponse.getSuccessResponse());
            } else {
                listener.onCheckoutRequestFailed(cachedCheckoutResponse.getErrorResponse());
            }
        }
    }

    public boolean requestsOngoing() {
        return ongoingRequests.get() > 0;
    }

    /**
     * Every request must go through here so the counter matches the decrements made on cancel and
     * on completion.
     */
    private void executeRequest(SOAPServerRequestAbstract request) {
        ongoingRequests.incrementAndGet();
        request.execute();
    }

    private AsyncCheckoutShoppingCartRequest asyncCheckoutShoppingCartRequest;

    /**
     * Pays from the account balance: no card digits, and useAccountBalance is true.
     */
    public void checkoutAccountBalance(ArrayList<Service> selectedServices, @NonNull String amount, boolean sendLocationIDOnCheckout,
                                       boolean sendEmailPreference, Double clientAccountBalance) {
        checkoutStoredCC(null, selectedServices, amount, true, sendLocationIDOnCheckout, sendEmailPreference, clientAccountBalance);
    }

    /**
     * Passes a null amount and useAccountBalance false, with no card details.
     */
    public void checkoutComp(ArrayList<Service> selectedServices, boolean sendLocationIDOnCheckout, boolean sendEmailPreference,
                             Double clientAccountBalance) {
        checkoutStoredCC(null, selectedServices, null, false, sendLocationIDOnCheckout, sendEmailPreference, clientAccountBalance);
    }

    /**
     * Uses a stored card identified by its last four digits, with the new-card fields left null.
     */
    public void checkoutStoredCC(String lastFourCC, ArrayList<Service> selectedServices, String amount, boolean useAccountBalance,
                                 boolean sendLocationIDOnCheckout, boolean sendEmailPreference, Double clientAccountBalance) {
        checkoutNewCard(lastFourCC, null, null, null, null, selectedServices, amount, useAccountBalance,
                sendLocationIDOnCheckout, sendEmailPreference, clientAccountBalance);
    }

    public void checkoutNewCard(String lastFourCC, String cardHolderName, String postalCode, String cardExpirationMonth,
                                String cardExpirationYear, ArrayList<Service> selectedServices, String amount,
                                boolean useAccountBalance, boolean sendLocationIDOnCheckout, boolean sendEmailPreference,
                                Double clientAccountBalance) {


        // Cancelling the previous request also undoes its count, because its listeners are not
        // expected to run and decrement it.
        if (asyncCheckoutShoppingCartRequest != null) {
            asyncCheckoutShoppingCartRequest.cancel();
            ongoingRequests.decrementAndGet();
        }

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ongoingRequests.decrementAndGet();
                // Clearing the field stops a later checkout from cancelling a finished request and
                // decrementing the counter a second time.
                asyncCheckoutShoppingCartRequest = null;

                cachedCheckoutResponse.setErrorResponse(error);
                if (checkoutListener != null) {
                    // Passes the error through the consuming getter, so it is not replayed on the
                    // next subscribe.
                    checkoutListener.onCheckoutRequestFailed(cachedCheckoutResponse.getErrorResponse());
                }
            }
        };

        final Response.Listener<CheckoutShoppingCartResponse> successListener = new Response.Listener<CheckoutShoppingCartResponse>() {
            @Override
            public void onResponse(CheckoutShoppingCartResponse checkoutShoppingCartResponse) {
                asyncCheckoutShoppingCartRequest = null;
                ongoingRequests.decrementAndGet();



                cachedCheckoutResponse.setSuccessResponse(checkoutShoppingCartResponse);
                if (checkoutListener != null) {
                    // Delivered through the consuming getter for the same reason, so a listener
                    // that resubscribes is not handed the same checkout twice.
                    checkoutListener.onCheckoutComplete(cachedCheckoutResponse.getSuccessResponse());
                }
            }
        };

        asyncCheckoutShoppingCartRequest = new AsyncCheckoutShoppingCartRequest(lastFourCC,
                cardHolderName, postalCode, cardExpirationMonth, cardExpirationYear, selectedServices, amount,
                useAccountBalance, sendLocationIDOnCheckout, sendEmailPreference, clientAccountBalance,
                errorListener, successListener);
        executeRequest(asyncCheckoutShoppingCartRequest);
    }
}
