/*
 * Text field for postal codes: plain text input, so letters are allowed, capped at 10 characters.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldPostalCode extends CreateAccountFieldText {
    public CreateAccountFieldPostalCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldPostalCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldPostalCode(Context context) {
        super(context);
    }

    @Override
    protected void doSetupWidget() {
        // Base setup runs first and setFilters replaces earlier filters; an 11th character is
        // dropped.
        super.doSetupWidget();
        widget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        widget.setInputType(InputType.TYPE_CLASS_TEXT);
    }
}
