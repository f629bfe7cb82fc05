package com.weldaza.fma.views.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Provide an AppContainer to a caller.
 */
public interface AppContainer {
    /**
     * Provides an AppContainer to the caller.
     *
     * @param activity the Activity used to get an AppContainer
     * @return An AppContainer
     */
    ViewGroup get(Activity activity);
}
