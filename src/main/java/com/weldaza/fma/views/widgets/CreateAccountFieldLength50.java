/*
 * Text field that caps input at 50 characters and asks for capitalized person-name text entry.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldLength50 extends CreateAccountFieldText {
    public CreateAccountFieldLength50(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldLength50(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldLength50(Context context) {
        super(context);
    }

    @Override
    protected void doSetupWidget() {
        // Runs the base setup first; setFilters then replaces any filters set before, so a 51st
        // typed character is dropped.
        super.doSetupWidget();
        widget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        widget.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
    }
}
