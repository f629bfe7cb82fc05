/*
 * Callback contract through which a list provider reports either an error message or the built
 * RecyclerView adapter, passing itself as sender.
 */
package com.weldaza.fma.views.fragments.adapters.listeners;

import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;

public interface AsyncListProviderListener {
    void onAsyncCallError(AsyncListAdapterProvider<?> sender, String message);
    void onAsyncCallSuccess(AsyncListAdapterProvider<?> sender, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter);
}
