/*
 * Contract for setting a custom action bar view by layout or view, reading it back, and showing or
 * hiding it.
 */
package com.weldaza.fma.views.interfaces;

import android.view.View;

public interface FMAActionBarCustomViewInterface {
    void setActionBarCustomView(int layout);

    void setActionBarCustomView(View customView);

    View getActionBarCustomView();

    void showActionBarCustomView();

    void hideActionBarCustomView();

}
