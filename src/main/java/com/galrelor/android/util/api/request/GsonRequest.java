/*
 * Sends an HTTP request with an optional UTF-8 JSON body and turns the response into an object of
 * the given class through SafeGson. The constructors add the listener and error listener to
 * MBRequest's subscriber lists instead of passing them to Volley's base constructor. They also set
 * a 30-second timeout with no retries. On response, parseNetworkResponse marks the request done
 * and decodes the bytes with the header charset. It rejects a null parse result only when the
 * server declared a non-JSON content type; otherwise it delivers the object, which may be null.
 */
package com.galrelor.android.util.api.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.android.util.log.MBLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends MBRequest<T> implements Response.ErrorListener {

    public static final String APPLICATION_JSON_CONTENT_TYPE = "application/json";
    private static final int TIMEOUT_MS = 30000;
    private static final String TAG = "MBDataService";

    private final Class<T> clazz;
    private final String body;

    public GsonRequest(int method,
                       String url,
                       Class<T> clazz,
                       Map<String, String> headers,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // Delegates with a null body, so getBody falls back to Volley's default.
        this(method, url, clazz, headers, null, listener, errorListener);
    }

    public GsonRequest(int method,
                       String url,
                       Class<T> clazz,
                       Map<String, String> headers,
                       String body,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // Passes null as Volley's error listener; errors reach subscribers through
        // MBRequest.deliverError instead.
        super(method, url, null);
        this.clazz = clazz;
        this.body = body;
        setHeaders(headers);
        subscribe(listener);
        subscribe(errorListener);
        // Zero retries: a request that times out after 30000 ms fails once rather than being sent
        // again.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body != null) {
            try {
                return body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                MBLog.e(GsonRequest.class.getName(), "getBody", e);
            }
        }
        // Reached when there is no body or UTF-8 encoding fails; Volley's base encodes getParams,
        // which returns null unless overridden, so then no body is sent.
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return APPLICATION_JSON_CONTENT_TYPE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Set before parsing, so isDone() reads true even when parsing fails.
        isDone = true;

        try {
            // Falls back to UTF-8 when the headers name no charset.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            T responseObject = SafeGson.fromJson(json, clazz);

            // A null result is an error only when a Content-Type header is present and lacks
            // application/json; with no headers or a JSON type, null is delivered as a success.
            if (responseObject == null &&
                    response.headers != null &&
                    response.headers.containsKey("Content-Type") &&
                    !response.headers.get("Content-Type").contains(APPLICATION_JSON_CONTENT_TYPE)) {
                MBLog.e(TAG, "ERR_RESPONSE::" + response.statusCode + "::FROM="+getUrl() + " :: Invalid content type from server");
                VolleyError noJson = new VolleyError(response);
                // Routed through parseNetworkError so the failure is logged and counted as done
                // like a network error.
                return Response.error(parseNetworkError(noJson));
            } else {
                if (!TextUtils.isEmpty(json)) {
                    // Line breaks are stripped only for the log line; responseObject was already
                    // parsed from the unstripped text.
                    json = json.replace("\n", "").replace("\r", "");
                }
                MBLog.d(TAG, "RESPONSE::" + "STATUS=" + response.statusCode + "::FROM="+getUrl() + " ::CONTENT=" + json);
                return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            if (response.data != null && response.data.length > 0) {
                MBLog.d(TAG, "RESPONSE::" + "STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=" + new String(response.data) + "::ERROR=" + e.getMessage());
            } else {
                MBLog.d(TAG, "RESPONSE::" + "STATUS=" + response.statusCode + "::FROM=" + getUrl() + " ::CONTENT=null::ERROR=" + e.getMessage());
            }
            // Reached only when the response names a charset the platform cannot decode.
            return Response.error(new ParseError(e));
        }
    }

}
