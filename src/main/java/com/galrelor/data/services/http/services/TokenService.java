/*
 * Requests tokens from the API's token endpoint: a generic token, an engage token, a username and
 * password login, a subscriber login at a site, and an exchange of a Facebook token. Each method
 * builds its model through ApiCallUtils and serializes it with the shared Gson from MbDataService.
 * It then builds a POST GsonRequest itself with the base headers, which carry no token, tags it
 * with the current activity and adds it to the shared request queue. The three user-level methods
 * also clear the data service's search-id flag once the request is queued.
 */
package com.galrelor.data.services.http.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.domain.Token;
import com.galrelor.domain.TokenModel;
import com.galrelor.domain.apiModels.FacebookTokenModel;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class TokenService {
    /**
     * Shared data service that supplies the Gson instance, the request queue and the search-id
     * flag.
     */
    private MbDataService mbDataService;

    //getToken
    public void getAccessToken(Response.Listener<Token> success, final Response.ErrorListener error) {
        // Sends the generic token model; unlike the user methods, it leaves the search-id flag
        // unchanged.
        String bodyPayload = "";
        Gson gson = mbDataService.getGsonInstance();
        TokenModel model = ApiCallUtils.GENERIC_TOKEN_MODEL;

        if (!(gson instanceof Gson)) {
            // A non-null Gson always takes the else branch, where GsonInstrumentation.toJson
            // serializes the model; every method below repeats this check.
            bodyPayload = gson.toJson(model);
        } else {
            bodyPayload = GsonInstrumentation.toJson((Gson) gson, model);
        }

        // Built here rather than through wrapAsRequest, with getBaseHeaders instead of the
        // token-bearing headers and with the already serialized JSON string as the body.
        GsonRequest<Token> jsObjRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getGenerateTokenURL(),
                Token.class,
                ApiCallUtils.getBaseHeaders(),
                bodyPayload,
                success,
                error);

        // Tagging with the current activity lets Volley's RequestQueue.cancelAll on that activity
        // drop this request together with the activity's other tagged requests.
        jsObjRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(jsObjRequest);
        return;
    }

    public void getEngageAccessToken(Response.Listener<Token> success, final Response.ErrorListener error) {
        String bodyPayload = "";
        Gson gson = mbDataService.getGsonInstance();
        // Identical to getAccessToken except that the body is the engage token model.
        TokenModel model = ApiCallUtils.ENGAGE_TOKEN_MODEL;

        if (!(gson instanceof Gson)) {
            bodyPayload = gson.toJson(model);
        } else {
            bodyPayload = GsonInstrumentation.toJson((Gson) gson, model);
        }

        GsonRequest<Token> jsObjRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getGenerateTokenURL(),
                Token.class,
                ApiCallUtils.getBaseHeaders(),
                bodyPayload,
                success,
                error);

        jsObjRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(jsObjRequest);

        return;
    }

    public void getUserToken(String userName, String password, Response.Listener<Token> success, final Response.ErrorListener failCallback) {
        String bodyPayload = "";
        Gson gson = mbDataService.getGsonInstance();
        // The credentials are placed in the token model, so they travel in the JSON body, not in
        // the URL or headers.
        TokenModel model = ApiCallUtils.getUserTokenModel(userName, password);

        if (!(gson instanceof Gson)) {
            bodyPayload = gson.toJson(model);
        } else {
            bodyPayload = GsonInstrumentation.toJson((Gson) gson, model);
        }

        GsonRequest<Token> jsObjRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getGenerateTokenURL(),
                Token.class,
                ApiCallUtils.getBaseHeaders(),
                bodyPayload,
                success,
                failCallback);

        jsObjRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(jsObjRequest);
        // The flag is cleared right after queuing, before any reply arrives, so it is reset
        // whether the login later succeeds or fails.
        mbDataService.setSearchIdActive(false);
    }

    public void getUserSubscriberToken(String userName, String password, String siteId, Response.Listener<Token> success, final Response.ErrorListener failCallback) {
        String bodyPayload = "";
        Gson gson = mbDataService.getGsonInstance();
        // Same as getUserToken, with the site id added to the model.
        TokenModel model = ApiCallUtils.getUserSubscriberTokenModel(userName, password, siteId);

        if (!(gson instanceof Gson)) {
            bodyPayload = gson.toJson(model);
        } else {
            bodyPayload = GsonInstrumentation.toJson((Gson) gson, model);
        }

        GsonRequest<Token> jsObjRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getGenerateTokenURL(),
                Token.class,
                ApiCallUtils.getBaseHeaders(),
                bodyPayload,
                success,
                failCallback);

        jsObjRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(jsObjRequest);
        mbDataService.setSearchIdActive(false);
    }

    public void getFacebookToken(String facebookToken, Response.Listener<Token> success, final Response.ErrorListener failCallback) {
        String bodyPayload = "";
        Gson gson = mbDataService.getGsonInstance();
        // Uses a FacebookTokenModel instead of a TokenModel, but posts to the same token URL with
        // the same headers.
        FacebookTokenModel model = ApiCallUtils.getFacebookTokenModel(facebookToken);

        if (!(gson instanceof Gson)) {
            bodyPayload = gson.toJson(model);
        } else {
            bodyPayload = GsonInstrumentation.toJson((Gson) gson, model);
        }

        GsonRequest<Token> jsObjRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getGenerateTokenURL(),
                Token.class,
                ApiCallUtils.getBaseHeaders(),
                bodyPayload,
                success,
                failCallback);

        jsObjRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(jsObjRequest);
        mbDataService.setSearchIdActive(false);
    }

    public TokenService(MbDataService mbDataService) {
        this.mbDataService = mbDataService;
    }

}
