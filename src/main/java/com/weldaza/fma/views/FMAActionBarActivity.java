/*
 * After the superclass onCreate, looks up the activity's content view group once and keeps it in
 * container, so subclasses can place fragments into it by its id.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.weldaza.fma.views.interfaces.AppContainer;

/**
 * Base activity with an action bar; subclasses inflate their layout into {@link #container}.
 */
public abstract class FMAActionBarActivity extends FMAActivity {

    private static final AppContainer APP_CONTAINER = new AppContainer() {
        @Override
        public ViewGroup get(Activity activity) {
            return (ViewGroup) activity.findViewById(android.R.id.content);
        }
    };

    protected ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so subclasses must call super first before they use
        // container.
        container = APP_CONTAINER.get(this);
    }
}
