/*
 * Provides the shared Volley request behaviour for the Perkville API. Subclasses pass a method, a
 * URL built with buildFullUri, listeners and credentials, and supply parseResponse. The
 * constructor sets a Basic Authorization header and getHeaders merges in common headers.
 * parseNetworkResponse decodes the body into a JSONObject and calls parseResponse, and the result
 * reaches the stored listener through deliverResponse. execute places the request on the service's
 * no-pinning queue.
 */
package com.weldaza.fma.server.api.json.perkville;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.constants.ApplicationConstants;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.services.MbDataService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Base class for all perkville API calls
 */
public abstract class PerkvilleJsonRequest<T> extends MBRequest<T> {

    /**
     * The success callback is kept here because deliverResponse is overridden. It may be null, in
     * which case results are dropped.
     */
    private Response.Listener<T> listener;

    public PerkvilleJsonRequest(int method, String url,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener,
                                String perkvilleUsername, String perkvillePassword) {
        super(method, url, errorListener);
        Timber.d("REQUEST=%1$s ::\n%2$s", method, url);
        this.listener = listener;
        final String creds = String.format(Locale.US, "%s:%s", perkvilleUsername, perkvillePassword);
        // NO_WRAP keeps the Base64 text on one line, as a header value needs. For user "u" and
        // password "p" the encoded text is "u:p".
        final String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        updateHeader("Authorization", auth);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> params = super.getHeaders();
        // putAll lets any ApiCallUtils header overwrite a superclass header with the same name.
        params.putAll(ApiCallUtils.getHeaders());
        // Only header names are logged, values may hold credentials
        Timber.d("PerkVille Request Headers = \n%1$s", params.keySet());
        return params;
    }

    /**
     * Build full URL with query parameters for GET calls
     * @param baseUrl The full address, without query params
     * @param params The params for request
     * @return Full URL with query parameters
     */
    private static String getGetUrl(String baseUrl, Map<String, String> params) {
        // Null or empty params return baseUrl unchanged.
        if (params != null && params.size() != 0) {
            StringBuilder encodedParams = new StringBuilder();
            encodedParams.append(baseUrl);
            encodedParams.append('?');

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = "";
                try {
                    value = URLEncoder.encode(entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If UTF-8 is unavailable the value stays empty and the key is still sent.
                    Timber.e("Caught UnsupportedEncodingException");
                }
                // Each pair is followed by '&', so the URL ends with one: base ".../perk.json"
                // with expand=1 gives ".../perk.json?expand=1&". Keys are appended without
                // encoding, in map iteration order.
                encodedParams.append(entry.getKey()).append('=').append(value);
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } else {
            return baseUrl;
        }
    }

    /**
     * Builds full URI for request
     * @param relativeApiMethodUri The relative URI just for the method, without query params
     * @param uriParams The query parameters for the request
     * @return Full URI
     */
    protected static String buildFullUri(String relativeApiMethodUri, Map<String, String> uriParams) {
        // Joins the PKV_API_URI constant with the relative path before the query is added.
        return getGetUrl(ApplicationConstants.PKV_API_URI + relativeApiMethodUri, uriParams);
    }

    protected static String buildFullUri(String relativeApiMethodUri) {
        return ApplicationConstants.PKV_API_URI + relativeApiMethodUri;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            byte[] data = response.data;
            // Uses the charset named in the response headers, or UTF-8 when none is given.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String jsonString = new String(data, charset);
            Timber.d("PerkVille Response = \n%1$s", jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            result = Response.success(
                    parseResponse(jsonObject),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            Timber.e("Failed to parse JSON");
            // Malformed JSON or an unknown charset becomes a ParseError. Exceptions thrown by
            // parseResponse itself are not caught here.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // 4xx responses carry a JSON body, so they are parsed and delivered as a result
        if (error.networkResponse != null &&
                (error.networkResponse.statusCode >= 400 &&
                        error.networkResponse.statusCode <= 499)) {
            // A 4xx reply whose body is not valid JSON falls through to the error listener with
            // the original error.
            Response<T> parsedResponse = parseNetworkResponse(error.networkResponse);
            if (parsedResponse.isSuccess()) {
                T result = parsedResponse.result;
                deliverResponse(result);
            } else {
                super.deliverError(error);
            }
        } else {
            super.deliverError(error);
        }
    }

    /**
     * Execute request
     */
    public void execute() {
        // The request is sent only once it is added to this queue.
        MbDataService.getServiceInstance().getNoPinningRequestQueue().add(this);
    }

    protected abstract T parseResponse(JSONObject jsonObject);
}
