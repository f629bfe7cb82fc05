/*
 * Text field for phone numbers with a phone keypad, a 20-character cap and formatting as the user
 * types.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

public class CreateAccountFieldPhoneNumber extends CreateAccountFieldText {
    public CreateAccountFieldPhoneNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldPhoneNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldPhoneNumber(Context context) {
        super(context);
    }

    @Override
    protected void doSetupWidget() {
        super.doSetupWidget();
        // The cap counts the separators the formatting watcher inserts, not only digits.
        widget.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        widget.setInputType(InputType.TYPE_CLASS_PHONE);
        // The watcher formats by the rules of the default locale's country.
        widget.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }
}
