package com.weldaza.fma.server;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.services.MbDataService;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import timber.log.Timber;

/**
 * Base of the SOAP calls of the studio booking system: POSTs the envelope built by
 * {@link #buildSoapMessage} to the service path under the base URL of the system property
 * {@code fma.soap.url} and parses the {@code <Action>Result} of the answer with {@link #getXmlParser()}.
 *
 * @param <P> parameters of the call
 * @param <R> parsed result
 */
public abstract class SOAPServerRequestAbstract<P, R extends BaseMindBodyResponse> extends MBRequest<R> {

    public static final String SOAP_URL_PROPERTY = "fma.soap.url";
    private static final String SOAP_ACTION_HEADER = "SOAPAction";
    private static final String CHARSET = "UTF-8";

    private final P param;
    private String soapMessage;
    private boolean throwExceptionIfNoSuccess;

    public SOAPServerRequestAbstract(String servicePath, P param, Response.ErrorListener errorListener,
                                     Response.Listener<R> listener) {
        super(Method.POST, System.getProperty(SOAP_URL_PROPERTY, "") + servicePath, errorListener);
        this.param = param;
        subscribe(listener);
        // every call POSTs its own envelope to the same URL
        setShouldCache(false);
    }

    protected abstract String buildSoapMessage(GymCredentials gymCredentials, P param);

    protected abstract BaseMindBodyResponseParser<R> getXmlParser();

    protected abstract String getSoapAction();

    /**
     * When set, an answer whose ErrorCode is not a success goes to the error listeners instead of the listeners.
     */
    public void setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess) {
        this.throwExceptionIfNoSuccess = throwExceptionIfNoSuccess;
    }

    public void execute() {
        MbDataService.getServiceInstance().getRequestQueue().add(this);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        setHeaders(ApiCallUtils.getBaseHeadersWithToken());
        updateHeader(SOAP_ACTION_HEADER, getSoapAction());
        return super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() {
        if (soapMessage == null) {
            GymCredentials gymCredentials = CredentialsManager.getInstance(Application.getInstance()).getGymCredentials();
            soapMessage = buildSoapMessage(gymCredentials, param);
        }
        return soapMessage.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        isDone = true;
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            BaseMindBodyResponseParser<R> parser = getXmlParser();
            R result = XmlDataExtractor.extract(new StringReader(xml), parser.getBaseTag(), parser);
            if (result == null) {
                Timber.e("No %s in the answer of %s", parser.getBaseTag(), getUrl());
                return Response.error(new ParseError(response));
            }
            if (throwExceptionIfNoSuccess && !result.isSuccess()) {
                Timber.w("%s failed: %s %s", getSoapAction(), result.getErrorCode(), result.getMessage());
                return Response.error(new FailedAnswerError(result.getMessage(), new NetworkResponse(
                        Integer.parseInt(result.getErrorCode()), response.data, response.headers, response.notModified)));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            Timber.e(e, "Failed to parse the answer of %s", getUrl());
            return Response.error(new ParseError(e));
        }
    }

    /** A failed answer: its Message, and its ErrorCode as the status code, for the callers that tell the codes apart. */
    private static class FailedAnswerError extends VolleyError {
        private final String message;

        FailedAnswerError(String message, NetworkResponse response) {
            super(response);
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
