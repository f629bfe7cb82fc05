/*
 * Issues the point-of-sale calls for gift cards, catalog searches, the cart, its payments and
 * checkout against the HTTP API. Every method builds a URL through ApiCallUtils and hands the
 * verb, URL, response class, token headers, an optional JSON body and the caller's Volley
 * listeners to MbDataService.wrapAsRequest. Catalog lookups come in two kinds of call: the create
 * methods POST a search and get back a FeedReference, while runCatalogSearch and
 * runCatalogServiceSearch GET a CatalogSearchResponse by site id and a search id string. Most
 * methods return the request built by wrapAsRequest so the caller can keep a handle to it; the two
 * void methods discard it.
 */
package com.galrelor.data.services.http.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.domain.AppointmentType;
import com.galrelor.domain.Location;
import com.galrelor.domain.PricingOption;
import com.galrelor.domain.TimeRange;
import com.galrelor.domain.apiModels.GiftCardResponse;
import com.galrelor.domain.pos.AppointmentSearchDefinition;
import com.galrelor.domain.pos.Cart;
import com.galrelor.domain.pos.CartAbandonReason;
import com.galrelor.domain.pos.CartItem;
import com.galrelor.domain.pos.CatalogItem;
import com.galrelor.domain.pos.CatalogSearchResponse;
import com.galrelor.domain.pos.FeedReference;
import com.galrelor.domain.pos.HttpResponseMessage;
import com.galrelor.domain.pos.payments.AvailablePaymentsForCart;
import com.galrelor.domain.pos.payments.CartPaymentItem;
import com.galrelor.domain.pos.payments.CreditCardInfo;
import com.galrelor.domain.pos.payments.PaymentMethod;
import com.galrelor.domain.pos.util.CartItemUtil;

public class ShoppingService {

    /**
     * Shared request helper set once by the constructor and used by every call.
     */
    private MbDataService mbDataService;


    /**
     * The staff id goes into the token headers rather than the URL, while the payment identifier
     * selects the gift card in the path.
     */
    public GsonRequest<GiftCardResponse> getGiftCardBalance(String paymentidentifier, String staffId, Response.Listener<GiftCardResponse> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getGiftCardBalanceUrl(paymentidentifier), GiftCardResponse.class, ApiCallUtils.getBaseHeadersWithToken(staffId), success, error);
    }

    public GsonRequest<PaymentMethod> getGiftCardPaymentMethod(String paymentID, String staffId, Response.Listener<PaymentMethod> success, final Response.ErrorListener error) {
        // Here the staff id is used twice: in the URL alongside the payment id, and in the token
        // headers.
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getGiftCardPaymentMethodUrl(paymentID, staffId), PaymentMethod.class, ApiCallUtils.getBaseHeadersWithToken(staffId), success, error);

    }

    public void createGiftcardAndDealsSearchCatalogUrl(final int siteID, @Nullable PricingOption[] pricingOptions, Response.Listener<FeedReference> success, final Response.ErrorListener error) {

        // A null array counts as no options: the id array has length 0, the loop is skipped and
        // the URL is built from an empty id list; with three options the array holds their three
        // ids in the same order.
        int[] ids = new int[pricingOptions == null ? 0 : pricingOptions.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pricingOptions[i].getId();
        }

        mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCreateSearchGiftcardAndDealsCatalogUrl(siteID, ids), FeedReference.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }


    /**
     * Starts a catalog search scoped to one class session; the session and class ids go into the
     * URL and the POST carries no body.
     */
    public Request<FeedReference> createPricingOptionSearchCatalogUrl(final int siteID, String sessionId, int classId, Response.Listener<FeedReference> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCreateSearchCatalogUrl(siteID, sessionId, classId), FeedReference.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public Request<FeedReference> createPricingOptionByServiceCategorySearch(final int siteID, int[] locationIds, Response.Listener<FeedReference> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCreateSearchServiceCategoryCatalogUrl(siteID, locationIds), FeedReference.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public Request<FeedReference> createPricingOptionByAppointmentTypeSearch(final int siteID, int[] appointmentTypeIDs, Response.Listener<FeedReference> success, final Response.ErrorListener error) {

        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCreateSearchAppointmentTypeCatalogUrl(siteID, appointmentTypeIDs), FeedReference.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public void createPricingOptionSearchCatalogUrl(Location business, AppointmentType appointmentTypeObject, TimeRange timeRange, Response.Listener<FeedReference> success, final Response.ErrorListener error) {

        // Builds the search criteria from the appointment type, time range and business and sends
        // them as the POST body; the site id in the URL also comes from the business, so business
        // must not be null.
        AppointmentSearchDefinition searchDefinition = CartItemUtil.buildSearchDefinition(appointmentTypeObject, timeRange, business);
        mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCreateSearchApptCatalogUrl(business.getSiteId()), FeedReference.class, ApiCallUtils.getBaseHeadersWithToken(), searchDefinition, success, error);

    }

    /**
     * The two run methods differ only in the URL helper; both parse the reply as
     * CatalogSearchResponse.
     */
    public GsonRequest<CatalogSearchResponse> runCatalogSearch(final int siteID, String itemRequestId, Response.Listener<CatalogSearchResponse> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getCatalogRetrievalUrl(siteID, itemRequestId), CatalogSearchResponse.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<CatalogSearchResponse> runCatalogServiceSearch(final int siteID, String searchId, Response.Listener<CatalogSearchResponse> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getServiceCatalogRetrievalUrl(siteID, searchId), CatalogSearchResponse.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<CatalogItem> getCatalogItemById(final int siteID, int itemId, Response.Listener<CatalogItem> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getCatalogItemByIdUrl(siteID, itemId), CatalogItem.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<CartItem> addItemToCart(CatalogItem catalogItem, final int siteID, Response.Listener<CartItem> success, final Response.ErrorListener error) {
        // Adds a line from a catalog item sent as the JSON body; the overload below instead
        // targets an existing saved item by id and sends no body.
        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getAddCartItemUrl(siteID), CartItem.class, ApiCallUtils.getBaseHeadersWithToken(), catalogItem, success, error);
    }

    public GsonRequest<CartItem> addItemToCart(int savedCartItemID, final int siteID, Response.Listener<CartItem> success, final Response.ErrorListener error) {
        // The int id is turned into a string so it shares the URL helper with
        // removeCartItemFromCart; for example, id 42 becomes "42" in the path, and only the verb
        // differs between these two calls on the same item.
        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCartItemModificationUrl(siteID, String.valueOf(savedCartItemID)), CartItem.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }


    public GsonRequest<Void> removeCartItemFromCart(String cartItemID, final int siteID, Response.Listener<Void> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.DELETE, ApiCallUtils.getCartItemModificationUrl(siteID, cartItemID), Void.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<CartPaymentItem> addPaymentMethodToCart(PaymentMethod paymentMethod, final int siteID, Response.Listener<CartPaymentItem> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getAddPaymentToCartUrl(siteID), CartPaymentItem.class, ApiCallUtils.getBaseHeadersWithToken(), paymentMethod, success, error);
    }

    public GsonRequest<CartPaymentItem> updateCartPaymentMethod(CartPaymentItem paymentMethod, final int siteID, Response.Listener<CartPaymentItem> success, final Response.ErrorListener error) {
        // Uses the same URL as addPaymentMethodToCart, but PUT instead of POST, sending the
        // changed CartPaymentItem as the body.
        return mbDataService.wrapAsRequest(Request.Method.PUT, ApiCallUtils.getAddPaymentToCartUrl(siteID), CartPaymentItem.class, ApiCallUtils.getBaseHeadersWithToken(), paymentMethod, success, error);
    }

    public GsonRequest<CartPaymentItem> removePaymentMethodFromCart(String paymentMethodExternalID, final int siteID, Response.Listener<CartPaymentItem> success, final Response.ErrorListener error) {
        // The external payment id in the URL, not a CartPaymentItem body, identifies what to
        // remove; the reply is still parsed as a CartPaymentItem.
        return mbDataService.wrapAsRequest(Request.Method.DELETE,
                ApiCallUtils.getRemovePaymentFromCartUrl(paymentMethodExternalID, siteID), CartPaymentItem.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<PaymentMethod[]> getAllPaymentMethods(Response.Listener<PaymentMethod[]> success, final Response.ErrorListener error) {
        // Builds its URL without a site id, unlike getPaymentMethods below, which asks for the
        // methods available to one site's cart.
        return mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getAllPosPaymentMethods(), PaymentMethod[].class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<AvailablePaymentsForCart> getPaymentMethods(final int siteID, Response.Listener<AvailablePaymentsForCart> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.GET,
                ApiCallUtils.getPosPaymentMethods(siteID), AvailablePaymentsForCart.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }


    public GsonRequest<HttpResponseMessage> deleteCart(int siteID, @NonNull CartAbandonReason reason, Response.Listener<HttpResponseMessage> success, final Response.ErrorListener error) {
        // The abandon reason is sent as the body of the DELETE; getCart reads from the same URL
        // with GET.
        return mbDataService.wrapAsRequest(Request.Method.DELETE,
                ApiCallUtils.getDeleteCartUrl(siteID), HttpResponseMessage.class, ApiCallUtils.getBaseHeadersWithToken(), reason, success, error);
    }

    public GsonRequest<Cart> getCart(int siteID, Response.Listener<Cart> success, final Response.ErrorListener error) {
        return mbDataService.wrapAsRequest(Request.Method.GET, ApiCallUtils.getDeleteCartUrl(siteID), Cart.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<HttpResponseMessage> runCheckout(int siteID, Response.Listener<HttpResponseMessage> success, final Response.ErrorListener error) {
        // Checkout is a bodyless POST: only the site id in the URL and the token headers identify
        // what is checked out.
        return mbDataService.wrapAsRequest(Request.Method.POST, ApiCallUtils.getCheckoutUrl(siteID), HttpResponseMessage.class, ApiCallUtils.getBaseHeadersWithToken(), success, error);
    }

    public GsonRequest<PaymentMethod> temporaryStore(int siteId, CreditCardInfo creditCardInfo, Response.Listener<PaymentMethod> success, final Response.ErrorListener error) {
        // Posts the card details as the JSON body and gets back a PaymentMethod, the type that
        // addPaymentMethodToCart accepts.
        return mbDataService.wrapAsRequest(Request.Method.POST,
                ApiCallUtils.getTemporaryStoreUrl(siteId), PaymentMethod.class, ApiCallUtils.getBaseHeadersWithToken(), creditCardInfo, success, error);
    }


    /**
     * The passed-in data service is the only dependency and is not checked for null.
     */
    public ShoppingService(MbDataService mbDataService) {
        this.mbDataService = mbDataService;
    }
}
