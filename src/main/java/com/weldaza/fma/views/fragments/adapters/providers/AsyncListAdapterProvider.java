/*
 * Base for providers that fetch data asynchronously and turn the response into a RecyclerView
 * adapter handed to a listener. startRequest cancels any pending request and stores the one built
 * by createRequest. That request reports back through onResponse or onErrorResponse, which this
 * class implements as Volley listeners. On success the adapter is built by createListAdapter on
 * the handler's thread. It is kept in the adapter field so subclasses can reuse it, and is then
 * handed to the listener.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.galrelor.android.util.api.request.MBRequest;

import java.util.Date;

public abstract class AsyncListAdapterProvider<T> implements Response.Listener<T>, Response.ErrorListener {
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the provider.
     */
    protected Handler mHandler = new Handler();
    private AsyncListProviderListener listener;
    private Context context;
    private MBRequest<T> request;
    private MBOTab mboTab;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    protected Date startDate;

    public AsyncListAdapterProvider(Context ctx, MBOTab mboTab) {
        context = ctx;
        this.mboTab = mboTab;
    }

    public void startRequest() {
        if(request != null) {
            request.cancel();
        }
        request = createRequest();
    }

    public void cancelRequest() {
        if(request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * Hook called on a background thread just before the adapter build is posted; it does nothing
     * here.
     */
    protected void waitForOtherThreads() {

    }

    public AsyncListProviderListener getAsyncListAdapterListener() {
        return listener;
    }

    public void setAsyncListAdapterListener(AsyncListProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(final T response) {
        // Nothing is built when no listener is set, so a response that arrives without one is
        // dropped.
        if(listener != null) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    waitForOtherThreads();
                    //build the adapter and notify the listener on the handler's thread
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is checked again because it may have been cleared
                            // between the response and the posted run.
                            if(listener != null) {
                                adapter = createListAdapter(response);
                                listener.onAsyncCallSuccess(AsyncListAdapterProvider.this, adapter);
                            }
                        }
                    });
                }
            });
            t.start();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(listener != null) {
            // Errors skip the worker thread and are reported on the thread that delivers the
            // error.
            listener.onAsyncCallError(this, getErrorMessageFromException(error));
        }
    }

    protected abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createListAdapter(T response);

    protected abstract MBRequest<T> createRequest();

    protected abstract String getErrorMessageFromException(Exception exception);

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public void setDateParam(Date date) {
        startDate = date;
    }

    public abstract Fragment getFragmentFromListPosition(Object itemObj);

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    protected MBRequest<T> getRequest() {
        return request;
    }

    public MBOTab getMboTab() {
        return mboTab;
    }

    public void setMboTab(MBOTab mboTab) {
        this.mboTab = mboTab;
    }
}
