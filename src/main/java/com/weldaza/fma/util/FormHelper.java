package com.weldaza.fma.util;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

/**
 * Helper utilities for simplifying form usage.
 */
public class FormHelper {

    /**
     * Removes validation errors from the given TextInputLayout.
     * @param tl TextInputLayout
     * @param et EditText associated with TextInputLayout
     */
    public static void clearTextLayout(TextInputLayout tl, EditText et) {
        // Removes both the error text and its reserved space. It also drops the colour filter so
        // no error tint stays on the field.
        tl.setError(null);
        tl.setErrorEnabled(false);
        et.getBackground().clearColorFilter();
    }

}
