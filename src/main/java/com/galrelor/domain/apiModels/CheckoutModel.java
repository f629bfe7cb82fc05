package com.galrelor.domain.apiModels;

/**
 * Body of rest/sale/Checkout; the app builds none.
 */
public class CheckoutModel {
}
