/*
 * Sends the app's user-account HTTP calls through Volley. These cover account creation,
 * third-party sign-up and linking, profile fetch, update and sync, billing info, the profile
 * image, password-change requests, user sites, country and province lists, and user-action links.
 * Each public method builds a GsonRequest or MultipartFormRequest from an ApiCallUtils URL, a
 * header map and the caller's listeners, then hands it to the shared MbDataService, either
 * straight onto its request queue or through wrapRequest or wrapAsRequest. Methods keyed on the
 * signed-in user read the id through getUser, which never returns null. Results reach callers only
 * through the listeners.
 */
package com.galrelor.data.services.http.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.FileUtil;
import com.google.gson.Gson;
import com.galrelor.android.util.api.request.multipart.MultipartFormRequest;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.BillingInfoItem;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;
import com.galrelor.domain.user.action.UserActionContext;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.File;
import java.util.HashMap;

import timber.log.Timber;

public class UserService {

    /**
     * Shared data service that supplies the Gson instance, the Volley request queue and the wrap
     * helpers; it is assigned once in the constructor and used by every request method.
     */
    private MbDataService mbDataService;
    /**
     * Application-wide context, captured when the object is built, that most wrapRequest calls
     * receive. getProvinceList passes the current activity instead.
     */
    private Context _context = Application.getInstance();

    public UserService(MbDataService mMbDataService) {
        this.mbDataService = mMbDataService;
    }

    public void createUser(@NonNull String subscriberId, @NonNull User user, @NonNull Token userToken, @Nullable Response.Listener<Integer> callback, @NonNull Response.ErrorListener failCallback) {
        Gson gson = mbDataService.getGsonInstance();
        // The body is the User serialized through New Relic's GsonInstrumentation with the
        // service's Gson, and the server's reply is parsed as a single Integer for the callback.
        String requestBody = gson instanceof Gson ? GsonInstrumentation.toJson((Gson) gson, user) : gson.toJson(user);
        GsonRequest<Integer> gsonRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getCreateUserURL(),
                Integer.class,
                ApiCallUtils.getBaseHeaders(userToken, subscriberId),
                requestBody,
                callback,
                failCallback);
        // Tagging with the current activity lets a Volley cancelAll on that activity drop the
        // pending request, for example when the screen goes away.
        gsonRequest.setTag(MbDataService.getCurrentActivity());
        // Added straight to the queue, so unlike getUserData this call does not pass through
        // wrapRequest.
        mbDataService.getRequestQueue().add(gsonRequest);
    }

    public void createUserViaThirdPartyProvider(final String subscriberId, @NonNull Token userToken,
                                                String provider, String token,
                                                Response.Listener<ThirdPartyProviderSignUpModel> callback, Response.ErrorListener failCallback) {
        Gson gson = mbDataService.getGsonInstance();
        // Provider name and provider token are wrapped in one model, which serves as both the JSON
        // request body and the type the response is parsed into.
        ThirdPartyProviderSignUpModel thirdPartyModel = new ThirdPartyProviderSignUpModel(provider, token);

        String requestBody = gson instanceof Gson ?
                GsonInstrumentation.toJson((Gson) gson, thirdPartyModel)
                : gson.toJson(thirdPartyModel);

        GsonRequest<ThirdPartyProviderSignUpModel> gsonRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getCreateUserViaThirdPartyProviderUrl(),
                ThirdPartyProviderSignUpModel.class,
                ApiCallUtils.getBaseHeaders(userToken, subscriberId),
                requestBody, callback, failCallback);
        gsonRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(gsonRequest);
    }

    public void linkExistingThirdPartyProvider(final String subscriberId, @NonNull Token userToken,
                                               String provider, String token,
                                               Response.Listener<ThirdPartyProviderSignUpModel> callback, Response.ErrorListener failCallback) {
        Gson gson = mbDataService.getGsonInstance();
        // Built exactly like createUserViaThirdPartyProvider; only the link URL differs, so the
        // provider is attached to the account the token and subscriber id identify.
        ThirdPartyProviderSignUpModel thirdPartyModel = new ThirdPartyProviderSignUpModel(provider, token);

        String requestBody = gson instanceof Gson ?
                GsonInstrumentation.toJson((Gson) gson, thirdPartyModel)
                : gson.toJson(thirdPartyModel);

        GsonRequest<ThirdPartyProviderSignUpModel> gsonRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getLinkUserViaThirdPartyProviderUrl(),
                ThirdPartyProviderSignUpModel.class,
                ApiCallUtils.getBaseHeaders(userToken, subscriberId),
                requestBody, callback, failCallback);
        gsonRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(gsonRequest);
    }

    public void getUserData(@Nullable Response.Listener<User> callback, @NonNull Response.ErrorListener failureCallback) {
        // GET with no body. Headers come from getBaseHeadersWithToken rather than from a passed
        // Token, and the reply is parsed into a User for the callback.
        GsonRequest<User> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                ApiCallUtils.getGetUserDataURL(),
                User.class,
                ApiCallUtils.getBaseHeadersWithToken(),
                callback,
                failureCallback);

        gsonRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.wrapRequest(gsonRequest, _context);
    }

    public void syncUserData(@Nullable Response.Listener<Void> callback, @Nullable Response.ErrorListener failureCallback) {
        // The URL carries the id from getUser. The POST body is an empty string because the server
        // needs only the id, and the Void response means the callback gets no data.
        GsonRequest<Void> req = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getSyncUserURL(getUser().getId()),
                Void.class, ApiCallUtils.getBaseHeadersWithToken(),
                "",
                callback,
                failureCallback);
        req.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(req);
    }

    public void syncSubscriberAccountWithUser(final String subscriberId, @NonNull Token userToken, @Nullable Response.Listener<Void> callback,
                                              @Nullable Response.ErrorListener failureCallback) {

        // Only the access token of the passed Token is sent, serialized by SafeGson, while the
        // subscriber id selects the headers.
        String requestBody = SafeGson.toJson(userToken.getAccessToken());

        GsonRequest<Void> syncSubscriberRequest = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getSyncProfileURL(),
                Void.class,
                ApiCallUtils.getBaseHeadersWithToken(subscriberId),
                requestBody,
                callback,
                failureCallback);
        syncSubscriberRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(syncSubscriberRequest);
    }


    /*
    Trigger the server to resend the user's verification email.
     */
    public void resendUserVerificationEmail(final String subscriberId,  @Nullable Response.Listener<Void> callback,
                                            @Nullable Response.ErrorListener failureCallback) {
        // Empty POST body; the user id in the URL tells the server whose verification email to
        // resend, and the request goes through wrapRequest with the application context.
        GsonRequest<Void> request = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.resendUserVerificationEmailURL(getUser().getId()),
                Void.class,
                ApiCallUtils.getBaseHeadersWithToken(subscriberId),
                "",
                callback,
                failureCallback);

        request.setTag(MbDataService.getCurrentActivity());
        mbDataService.wrapRequest(request, _context);
    }

    /*
    Updates the user data by sending the serialized User object
     */
    public Request<Void> updateUserData(@Nullable User user, @Nullable Response.Listener<Void> callback, @NonNull Response.ErrorListener failCallback) {
        // The URL is built from getUser before serializing. With no signed-in user, getUser
        // supplies a new User and that object's id goes into the URL.
        String url = ApiCallUtils.updateUserDataURL(getUser().getId());

        Gson gson = mbDataService.getGsonInstance();
        HashMap<String, String> headers = ApiCallUtils.getBaseHeadersWithToken();
        // The passed user, not the signed-in one, becomes the PUT body, so callers send whatever
        // fields they have set on it.
        String requestBody = gson instanceof Gson ? GsonInstrumentation.toJson((Gson) gson, user) : gson.toJson(user);

        GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.PUT,
                url,
                Void.class, headers, requestBody,
                callback, failCallback);
        gsonRequest.setTag(MbDataService.getCurrentActivity());
        // Volley caching is switched off for this update request.
        gsonRequest.setShouldCache(false);
        mbDataService.wrapRequest(gsonRequest, _context);

        // The request is returned so the caller can keep a handle on it, for example to cancel it.
        return gsonRequest;
    }


    /*
    Fetches the billing info items
     */
    public void getBillingInfo(@Nullable Response.Listener<BillingInfoItem[]> callback, @Nullable Response.ErrorListener failureCallback) {
        // wrapAsRequest builds and dispatches the request in one call. The response is parsed as
        // an array of billing items, one per stored record.
        mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getBillingInfoUrl(getUser().getId()),
                BillingInfoItem[].class,
                ApiCallUtils.getBaseHeadersWithToken(),
                callback,
                failureCallback);
    }

    /*
    Adds billing information to an account
     */
    public void addBillingInfo(@NonNull BillingInfoItem billingInfoItem, @Nullable Response.Listener<Void> callback, @Nullable Response.ErrorListener failureCallback) {
        // The billing item is passed as an object rather than a ready JSON string, so turning it
        // into the body is left to wrapAsRequest.
        mbDataService.wrapAsRequest(
                Request.Method.POST,
                ApiCallUtils.getBillingInfoUrl(getUser().getId()),
                Void.class,
                ApiCallUtils.getBaseHeadersWithToken(),
                billingInfoItem,
                callback,
                failureCallback);
    }

    /*
    Removes a specific billing info record by billingInfoId
     */
    public void removeBillingInfo(long billingInfoId, @Nullable Response.Listener<Void> callback, @Nullable Response.ErrorListener failureCallback) {
        // DELETE with both the user id and billingInfoId in the URL and no body.
        mbDataService.wrapAsRequest(
                Request.Method.DELETE,
                ApiCallUtils.removeBillingInfoUrl(getUser().getId(), billingInfoId),
                Void.class,
                ApiCallUtils.getBaseHeadersWithToken(),
                callback,
                failureCallback);
    }

    /*
    Gets the user's profile image
     */
    public void getUserProfileImage(@Nullable Response.Listener<ProfileImageResponse> callback, @NonNull Response.ErrorListener failureCallback) {

        // When the id is 0 the method returns without sending anything. Neither callback runs in
        // that case, so callers must not wait on one.
        if(getUser() == null || getUser().getId() == 0) {
            return;
        }

        GsonRequest<ProfileImageResponse> request = new GsonRequest<>(
                Request.Method.GET,
                ApiCallUtils.getProfileImageUrl(getUser().getId()),
                ProfileImageResponse.class,
                ApiCallUtils.getBaseHeadersWithToken(),
                callback,
                failureCallback
        );

        request.setTag(MbDataService.getCurrentActivity());
        mbDataService.wrapRequest(request, _context);
    }

    /**
     * Upload the user's profile image
     *
     * @param image the {@link File} image
     * @param callback  success callback
     * @param failureCallback {@link Response.ErrorListener}
     */
    public void setUserProfileImage(@NonNull File image, @Nullable Response.Listener<Void> callback, @NonNull Response.ErrorListener failureCallback) {
        // The whole file is read into memory as bytes, and its name becomes the part name for the
        // upload overload below.
        byte[] fileBytes = FileUtil.convertFileToByteArray(image);
        setUserProfileImage(image.getName(), fileBytes, callback, failureCallback);
    }

    /**
     * Upload the user's profile image
     *
     * @param fileName       image name
     * @param fileContent    image byte content
     * @param callback       success callback
     * @param failureCallback {@link Response.ErrorListener}
     */
    public void setUserProfileImage(@NonNull String fileName, @NonNull byte[] fileContent, @Nullable Response.Listener<Void> callback, @NonNull Response.ErrorListener failureCallback) {
        if(getUser() == null || getUser().getId() == 0) {
            Timber.d("Uploading user profile image...");
        }

        // One-part multipart POST: the name array and the byte-array array are paired by index, so
        // each holds exactly one entry here.
        MultipartFormRequest<Void> req = new MultipartFormRequest<>(
                Request.Method.POST,
                ApiCallUtils.getProfileImageUrl(getUser().getId()),
                Void.class,
                ApiCallUtils.getBaseHeadersWithToken(),
                callback,
                failureCallback,
                new String[]{fileName},
                new byte[][]{fileContent});

        req.setTag(MbDataService.getCurrentActivity());
        mbDataService.wrapRequest(req, _context);
    }

    /*
    Does not return anything, but asks the server to email a validation for authenticating a password change
     */
    public void requestPasswordChangeOld(final String subscriberId, final long userId, @NonNull Token userToken, @Nullable Response.Listener<Void> callback,
                                   @NonNull Response.ErrorListener failureCallback) {
        // The user id is passed in rather than read from getUser, and headers come from the
        // explicit token and subscriber id, so this works without a signed-in user.
        GsonRequest<Void> request = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.requestPasswordChange(userId),
                Void.class,
                ApiCallUtils.getBaseHeaders(userToken, subscriberId),
                "",
                callback,
                failureCallback);

        request.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(request);
    }

    public void requestPasswordChange(final String subscriberId, final String userName, @NonNull Token userToken, @Nullable Response.Listener<Void> callback,
                                         @NonNull Response.ErrorListener failureCallback) {

        // The user name string itself is the POST body, without going through Gson.
        Request<Void> request = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.requestPasswordChangeV2(),
                Void.class,
                ApiCallUtils.getBaseHeaders(userToken, subscriberId),
                userName,
                callback,
                failureCallback);

        // No activity tag is set, so a cancelAll keyed on the activity will not cancel this
        // request.
        mbDataService.getRequestQueue().add(request);
    }

    /*
    Asynchronously checks whether or not a user exists on the server
     */
    public void doesUserExist(@NonNull String userName, @NonNull Token userToken, @NonNull Response.Listener<User> callback,
                              @NonNull Response.ErrorListener failCallback) {
        // The user name travels in the URL, and headers come from the passed token alone without a
        // subscriber id. On success the callback receives the User the server returns.
        GsonRequest<User> gsonRequest = new GsonRequest<>(
                Request.Method.GET,
                ApiCallUtils.doesUserExistUrl(userName),
                User.class,
                ApiCallUtils.getBaseHeaders(userToken),
                callback,
                failCallback);
        gsonRequest.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(gsonRequest);
    }

    /*
    Fetches the user's sites; the response is marshalled as UserSite[]
     */
    public GsonRequest getUserSites(@Nullable Response.Listener<UserSite[]> callback, @NonNull Response.ErrorListener failureCallback) {
        // The GsonRequest created by wrapAsRequest is returned so the caller can track or cancel
        // the site lookup.
        return mbDataService.wrapAsRequest(
                Request.Method.GET,
                ApiCallUtils.getUserSitesUrl(getUser().getId()),
                UserSite[].class,
                ApiCallUtils.getBaseHeadersWithToken(),
                callback,
                failureCallback
        );
    }

    /**
     * Fetches the list of countries
     *
     * @param callback Callback to the auto-marshalled WorldRegionCountry list
     * @param failureCallback called when the request fails
     */
    public Request<WorldRegionCountry[]> getCountryList(@Nullable Response.Listener<WorldRegionCountry[]> callback, @NonNull Response.ErrorListener failureCallback) {
        // Headers use the token held by MBAuth rather than a token passed by the caller.
        GsonRequest<WorldRegionCountry[]> request = new GsonRequest<>(
                Request.Method.GET,
                ApiCallUtils.getCountryList(),
                WorldRegionCountry[].class,
                ApiCallUtils.getBaseHeaders(MBAuth.getUserToken()),
                callback,
                failureCallback
        );

        request.setTag(MbDataService.getCurrentActivity());
        mbDataService.wrapRequest(request, _context);
        // Marks the country list as cacheable in Volley, and the request is returned to the
        // caller.
        request.setShouldCache(true);
        return request;
    }

    /**
     * Fetches the list of provinces and states for a given country
     *
     * @param countryId the country whose provinces are fetched
     * @param callback Callback to the auto-marshalled WorldRegionProvince list
     * @param failureCallback called when the request fails
     */
    public Request<WorldRegionProvince[]> getProvinceList(
            @NonNull WorldRegionCountry countryId,
            @Nullable Response.Listener<WorldRegionProvince[]> callback,
            @NonNull Response.ErrorListener failureCallback) {
        // Only the id of the given country goes into the URL; the rest of the WorldRegionCountry
        // object is not used.
        GsonRequest<WorldRegionProvince[]> request = new GsonRequest<>(
                Request.Method.GET,
                ApiCallUtils.getProvinces(countryId.getId()),
                WorldRegionProvince[].class,
                ApiCallUtils.getBaseHeaders(MBAuth.getUserToken()),
                callback,
                failureCallback
        );
        request.setTag(MbDataService.getCurrentActivity());
        // Caching is enabled before dispatch, so repeated province lookups for the same country
        // can be served from Volley's cache.
        request.setShouldCache(true);
        // The current activity, not the stored application context, is handed to wrapRequest here.
        mbDataService.wrapRequest(request, MbDataService.getCurrentActivity());
        return request;
    }

    public void getUserActionContext(@NonNull Token userToken,
                                     @NonNull String guid,
                                     @Nullable Response.Listener<UserActionContext> callback,
                                     @NonNull Response.ErrorListener failureCallback) {
        // The guid in the URL identifies the action link, and headers come from the caller's token
        // without a subscriber id.
        GsonRequest<UserActionContext> request = new GsonRequest<>(
                Request.Method.GET,
                ApiCallUtils.getUserActionLinkUrl(guid),
                UserActionContext.class,
                ApiCallUtils.getBaseHeaders(userToken),
                callback,
                failureCallback);
        request.setTag(MbDataService.getCurrentActivity());
        mbDataService.getRequestQueue().add(request);
    }

    /*
    Associates the current logged in user with the guid
     */
    public void postUserSiteLink(String guid, @Nullable Response.Listener<UserActionContext> callback, @NonNull Response.ErrorListener failureCallback) {
        // Empty POST body; the guid in the URL and the stored-token headers let the server link
        // the current user, and it answers with a UserActionContext.
        GsonRequest<UserActionContext> request = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.postUserSiteUrl(guid),
                UserActionContext.class,
                ApiCallUtils.getBaseHeadersWithToken(),
                "",
                callback,
                failureCallback
        );

        // No activity tag is set, so this request survives an activity-tagged cancelAll.
        mbDataService.getRequestQueue().add(request);
    }

    /**
     * Returns the signed-in user from MBAuth, or a new empty User when there is none. Callers can
     * therefore chain getId without a null check, but they may get a blank user's id.
     */
    public User getUser() {
        User user = MBAuth.getUser();
        if(user == null) {
            user = new User();
        }
        return user;
    }

    public void createEngageUser(final String subscriberId, @NonNull Token engageUserToken, @NonNull EngageUser user,
                                 @Nullable Response.Listener<User> callback, @NonNull Response.ErrorListener failCallback) {
        Gson gson = mbDataService.getGsonInstance();
        // The EngageUser is serialized the same way as in createUser, but the reply is parsed into
        // a full User rather than an Integer.
        String requestBody = gson instanceof Gson ?  GsonInstrumentation.toJson((Gson) gson, user) :
                gson.toJson(user);

        GsonRequest<User> request = new GsonRequest<>(
                Request.Method.POST,
                ApiCallUtils.getCreateEngageUserURL(),
                User.class, ApiCallUtils.getBaseHeaders(engageUserToken, subscriberId),
                requestBody, callback, failCallback);
        request.setTag(MbDataService.getCurrentActivity());
        // Goes straight onto the queue with the engage token's headers, bypassing wrapRequest.
        mbDataService.getRequestQueue().add(request);

    }
}
