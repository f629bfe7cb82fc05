/*
 * Declares a single switch that turns a "loading more" state on or off.
 */
package com.weldaza.fma.views.fragments.adapters;

public interface RecyclerViewLoadMore {
    void setLoadingMore(boolean isLoadingMore);
}
