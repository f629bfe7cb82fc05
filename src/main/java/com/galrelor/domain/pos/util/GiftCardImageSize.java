/*
 * Selects which image URL key getGiftCardImageUrls reads from each layout item.
 */
package com.galrelor.domain.pos.util;

public enum GiftCardImageSize {
    SMALL, MEDIUM, LARGE
}
