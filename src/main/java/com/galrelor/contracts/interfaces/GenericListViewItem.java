package com.galrelor.contracts.interfaces;

import android.content.Context;
import android.view.View;

/**
 * T is the data type passed to each view instance through setData.
 */
public interface GenericListViewItem<T> {

    /**
     * creates a new instance of this view
     */
    GenericListViewItem<T> getInstance(Context context);

    View getView();

    void setData(T data);
}
