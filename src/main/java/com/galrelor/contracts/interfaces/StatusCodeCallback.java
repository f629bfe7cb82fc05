/*
 * Callback that hands an integer status code to the implementer to act on.
 */
package com.galrelor.contracts.interfaces;

public interface StatusCodeCallback {
    void reactToStatusCode(int statusCode);
}
