package com.galrelor.domain.apiModels;

/**
 * Balance of a gift card (rest/giftcard/Balance); the app reads none of its fields.
 */
public class GiftCardResponse {
}
