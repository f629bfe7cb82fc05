/*
 * Message content holder with an untyped Headers array.
 */
package com.galrelor.domain.pos;

public class HttpContent {
    public Object[] Headers;
}
