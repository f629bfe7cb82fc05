/*
 * Public holder pairing a typed data value with an integer status.
 */
package com.galrelor.data.services.http;

public class VolleyResponseObject<T> {

    public T data;
    public int status;

}
