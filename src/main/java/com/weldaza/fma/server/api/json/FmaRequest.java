package com.weldaza.fma.server.api.json;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONTokener;

import timber.log.Timber;

/**
 * Base class for the calls to the studio-content server, whose JSON answers the subclasses parse.
 */
public abstract class FmaRequest<T> extends MBRequest<T> {

    /** System property holding the base URL of the studio-content server */
    public static final String CONTENT_URL_PROPERTY = "fma.content.url";

    public FmaRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        subscribe(listener);
        updateHeader(MbDataService.USER_AGENT_HEADER_KEY, HttpUtil.getUserAgent());
    }

    /**
     * @param relativeApiMethodUri the path of the call, see {@link com.weldaza.fma.server.api.json.helpers.UriBuilder}
     * @return the full URL of the call on the studio-content server
     */
    public static String buildFullUri(String relativeApiMethodUri) {
        return System.getProperty(CONTENT_URL_PROPERTY, "") + relativeApiMethodUri;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Timber.d("FMA Response = \n%1$s", jsonStr);
            JsonUtil.throwExceptionIfError(new JSONTokener(jsonStr).nextValue());
            return Response.success(parseResponse(jsonStr), HttpHeaderParser.parseCacheHeaders(response));
        } catch (ApplicationException e) {
            return Response.error(new VolleyError(e.getMessage(), e));
        } catch (JSONException | UnsupportedEncodingException e) {
            Timber.e(e, "Failed to parse JSON");
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Sends the request.
     */
    public void execute() {
        MbDataService.getServiceInstance().getNoPinningRequestQueue().add(this);
    }

    protected abstract T parseResponse(String jsonStr) throws JSONException;
}
