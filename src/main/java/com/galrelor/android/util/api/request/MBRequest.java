/*
 * Extends Volley's Request with lists of success and error subscribers so several callers can
 * share one request. Deliveries copy a list under its lock and call listeners outside it, so a
 * listener may subscribe or unsubscribe during delivery without a ConcurrentModificationException.
 * Removing a listener so that neither list has any left cancels the request. Headers set here
 * replace Volley's defaults wholesale. Queueing, cancelling and network errors are logged with
 * header names but not header values. Subclasses set isDone in parseNetworkResponse, and
 * parseNetworkError sets it here.
 */
package com.galrelor.android.util.api.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.log.MBLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MBRequest<T> extends Request<T> {

    private static final String TAG = "MBDataService";

    /**
     * Each list is guarded by synchronizing on the list itself, so the two lists lock
     * independently.
     */
    private final List<Response.Listener<T>> listeners = new ArrayList<>();
    private final List<Response.ErrorListener> errorListeners = new ArrayList<>();
    /**
     * Set true once a response or network error has been parsed; nothing here resets it.
     */
    protected boolean isDone;
    /**
     * Null means Volley's default headers; updateHeader creates a map on first use.
     */
    private Map<String, String> headers;

    public MBRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        // Adds the error listener to the subscriber list that deliverError uses in place of
        // Volley's own listener; null is skipped.
        subscribe(listener);
    }

    public MBRequest(String url, Response.ErrorListener listener) {
        super(url, listener);
        subscribe(listener);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A set map replaces Volley's defaults entirely rather than merging with them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Marks the request done for any network error, whether or not a response arrived.
        isDone = true;
        final NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            try {
                // Without a default argument, Volley's parseCharset falls back to ISO-8859-1 when
                // no charset is named.
                MBLog.d(TAG, "ERR_RESPONSE::" + "STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data, HttpHeaderParser.parseCharset(response.headers)) + "::ERROR=" + volleyError.getMessage());
            } catch (UnsupportedEncodingException e) {
                if (response.data != null && response.data.length > 0) {
                    MBLog.d(TAG, "ERR_RESPONSE::" + "STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data) + "::ERROR=" + e.getMessage());
                } else {
                    String errorMessage = e.getMessage();
                    if (e.getCause() != null) {
                        errorMessage = e.getCause().toString() + ":" + e.getMessage();
                    }

                    MBLog.d(TAG, "ERR_RESPONSE::" + "STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=null::ERROR=" + errorMessage);
                }
            }
        } else {
            MBLog.d(TAG, "ERR_RESPONSE:: null response for " + getUrl() + "::ERROR=" + volleyError.toString() + "::" + volleyError.getMessage());
        }
        // Volley's base returns the same error it was given.
        return super.parseNetworkError(volleyError);
    }

    /**
     * Volley calls this when the request is added to a queue, which makes it the point where each
     * outgoing request is logged.
     */
    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // Only header names are logged; values may carry credentials
        MBLog.d(TAG, "REQUEST=" + getMethod() + "::" + getUrl() +
                "::HEADERS=" + (headers != null ? headers.keySet().toString() : ""));

        // getBody may return null, making new String throw; the catch swallows that and any
        // AuthFailureError so logging never blocks queueing.
        try {
            final String body = new String(getBody());
            if (!TextUtils.isEmpty(body)) {
                MBLog.d(TAG, "BODY=" + body.replace("\n", "").replace("\r", ""));
            }
        } catch (Exception e) {
            // no-op
        }
        return super.setRequestQueue(requestQueue);
    }

    @Override
    public void cancel() {
        MBLog.d(TAG, "CANCELLED REQUEST=" + getUrl() +
                "::HEADERS=" + (headers != null ? headers.keySet().toString() : ""));
        super.cancel();
    }

    public void updateHeader(String key, String value) {
        if (headers == null) {
            // Created only on first use; when setHeaders was given a map, entries are written into
            // that same map object.
            headers = new ArrayMap<>();
        }
        headers.put(key, value);
    }

    public boolean isDone() {
        return isDone;
    }

    @Override
    protected void deliverResponse(T response) {
        // Snapshot under the lock so listeners run unlocked and may change the list mid-delivery.
        List<Response.Listener<T>> currentListeners = null;
        synchronized (listeners) {
            currentListeners = new ArrayList<>(listeners);
        }
        for (Response.Listener<T> l : currentListeners) {
            l.onResponse(response);
        }
    }

    public void subscribe(Response.Listener<T> l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    public void unsubscribe(Response.Listener<T> l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.remove(l);
                // Cancels only when no subscriber of either kind remains, e.g. removing the sole
                // success listener while the error list is empty.
                if (listeners.isEmpty() && errorListeners.isEmpty()) {
                    cancel();
                }
            }
        }
    }

    public void subscribe(Response.ErrorListener l) {
        if (l != null) {
            synchronized (errorListeners) {
                errorListeners.add(l);
            }
        }
    }

    public List<Response.ErrorListener> getErrorListeners() {
        synchronized (errorListeners) {
            // Returns a copy, so callers cannot change the subscriber list through it.
            return new ArrayList<>(errorListeners);
        }
    }

    public void unsubscribe(Response.ErrorListener l) {
        if (l != null) {
            synchronized (errorListeners) {
                errorListeners.remove(l);
                // Same rule as for success listeners: the request is cancelled once both lists are
                // empty.
                if (errorListeners.isEmpty() && listeners.isEmpty()) {
                    cancel();
                }
            }
        }
    }

    public void onErrorResponse(VolleyError error) {
        // Copied under the lock for the same reason as deliverResponse, letting an error listener
        // unsubscribe while being called.
        List<Response.ErrorListener> currentErrorListeners = null;
        synchronized (errorListeners) {
            currentErrorListeners = new ArrayList<>(errorListeners);
        }
        for (Response.ErrorListener l : currentErrorListeners) {
            if (l != null) {
                l.onErrorResponse(error);
            }
        }
    }

    /**
     * Returns the first subscribed error listener, or null if there is none.
     */
    @Deprecated
    @Override
    public Response.ErrorListener getErrorListener() {
        return errorListeners != null && !errorListeners.isEmpty() ? errorListeners.get(0) : null;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Replaces Volley's single-listener delivery so every subscribed error listener receives
        // the error.
        onErrorResponse(error);
    }
}
