/*
 * Passes each Volley error response on to the listener given at construction, if there is one. The
 * Context argument is not stored. setRequest and showErrorDialog have empty bodies here, so
 * subclasses must override them to add behaviour.
 */
package com.galrelor.data.services.http.services.listeners;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.android.util.api.request.MBRequest;

public class VolleyErrorListener<T> implements Response.ErrorListener {
    private Response.ErrorListener listener;

    public VolleyErrorListener(Context context, Response.ErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // With a null listener the error is dropped and nothing else happens.
        if (listener != null) {
            listener.onErrorResponse(volleyError);
        }
    }

    public void setRequest(MBRequest<T> request) {
    }


    protected void showErrorDialog(FragmentActivity activity) {
        //block changes in base error handling
        //use to override to make changes in called listener
    }

}
