/*
 * Sends a Volley request whose optional string body goes out as UTF-8 JSON, then turns the
 * response text into the given class through SafeGson. The constructor logs the request, adds a
 * JSON Content-Type header when a header map is supplied without one, and sets a 30-second timeout
 * with no retries. parseNetworkResponse decodes the bytes with the response's charset, records a
 * search id from the Location header of GET responses, and passes the text to parseResponse, which
 * subclasses can override. The parsed value reaches the listener through deliverResponse.
 */
package com.galrelor.data.services.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.dexus.util.util.SafeGson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import timber.log.Timber;

/**
 * Volley GSON Request implementation that supports UTF-8 encoding.
 *
 * @param <T>
 *            type of class to return as a result
 */
public class GsonRequest<T> extends MBRequest<T> {

    private final Response.Listener<T> listener;
    private final Class<T> clazz;
    private final String body;

    private static final int TIMEOUT_MS = 30000;
    private static final int TIMEOUT_MS_DEV = TIMEOUT_MS * 2;

    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, headers, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       String body, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        Timber.d("REQUEST=%1$s :: %2$s ::HEADERS= %3$s", method, url, headers != null ? headers.toString() : "");
        if (!TextUtils.isEmpty(body)) {
            Timber.d("BODY=\n%1$s", body);
        }

        this.clazz = clazz;

        // With a null map no default header is added; otherwise the caller's own map is mutated,
        // so it must be modifiable.
        if (headers != null && !headers.containsKey(CONTENT_TYPE_HEADER_KEY)) {
            headers.put(CONTENT_TYPE_HEADER_KEY, JSON_CONTENT_TYPE);
        }

        setHeaders(headers);
        this.listener = listener;
        this.body = body;
        // Timeout is 30000 ms with zero retries, so a request that times out fails at once instead
        // of being sent again.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body, or a failure to encode as UTF-8, falls back to the parent's body.
        if (body != null) {
            try {
                return body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Timber.e(e, "getBody");
            }
        }

        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        return JSON_CONTENT_TYPE;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Set before parsing starts, so it is true even when parsing fails.
        isDone = true;
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Timber.d("RESPONSE::STATUS= %1$s ::CONTENT= %2$s", response.statusCode, json);
            // Example: a GET whose Location is "/x/42" splits into ["", "x", "42"], so search id
            // 42 is stored; a non-numeric last segment is logged and ignored.
            if (response.headers != null && response.headers.containsKey("Location") && getMethod() == Request.Method.GET){
                try{
                    String[] locationSplit = response.headers.get("Location").split("/");
                    String id = locationSplit[locationSplit.length - 1];
                    MbDataService.setSearchId(Integer.parseInt(id));
                } catch (Exception e){
                    Timber.e("Could not parse the search Id");
                }
            }
            return parseResponse(json, clazz, response);
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset because the declared one
            // could not be used.
            String dataString = response.data != null && response.data.length > 0 ? new String(response.data) : null;
            Timber.d("RESPONSE::STATUS=%1$s ::CONTENT= %2$s ::ERROR=%3$s", response.statusCode
                    , dataString, e.getMessage());
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Override point for subclasses; the default wraps the SafeGson result with cache headers
     * taken from the same response.
     */
    protected Response<T> parseResponse(String body, Class<T> clazz, NetworkResponse response) {
        return Response.success(SafeGson.<T>fromJson(body, clazz), HttpHeaderParser.parseCacheHeaders(response));
    }

}
