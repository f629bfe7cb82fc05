/*
 * Holder for an HTTP method name as a string.
 */
package com.galrelor.domain.pos;

public class HttpMethod {
    public String Method;
}
