package com.galrelor.connect.utils;

import com.android.volley.VolleyError;
import com.galrelor.android.security.MboPubKeyManager;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.dexus.util.util.SafeGson;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import timber.log.Timber;

public class MBVolleyUtils {

    /**
     * Calls the callback (without a result) once every request has its answer.
     */
    public static void checkRequestsFinished(List<MBRequest<?>> requests, TaskCallback<Object> callback) {
        for (MBRequest<?> request : requests) {
            if (!request.isDone()) {
                return;
            }
        }
        callback.onTaskComplete();
    }

    /**
     * @return the error body of the answer, or null when there is no answer or it is not an error body
     */
    public static ErrorCodeResponse getErrorResponseFromVolleyError(VolleyError error) {
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        return SafeGson.fromJson(new String(error.networkResponse.data), ErrorCodeResponse.class);
    }

    /**
     * @return sockets that trust the servers {@link MboPubKeyManager} accepts, or null (the default sockets)
     * when TLS is not available
     */
    public static SSLSocketFactory getMboSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new MboPubKeyManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            Timber.e(e, "Could not make the pinned SSL socket factory");
            return null;
        }
    }
}
