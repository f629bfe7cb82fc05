/*
 * Text field for names that caps input at 25 characters and asks for capitalized person-name text
 * entry.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldName extends CreateAccountFieldText {
    public CreateAccountFieldName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldName(Context context) {
        super(context);
    }

    @Override
    protected void doSetupWidget() {
        // Base setup runs first; setFilters replaces any earlier filters, so typing a 26th
        // character has no effect.
        super.doSetupWidget();
        widget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
        widget.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }
}
