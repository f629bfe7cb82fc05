/*
 * A labelled form field backed by a text editor that reports every edit to the base class, so the
 * field's info tracks the current text.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.weldaza.fma.R;

public class CreateAccountFieldText extends CreateAccountFieldView<EditText> {

    public CreateAccountFieldText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldText(Context context) {
        super(context);
    }

    @Override
    protected void setWidgetHint(String hint) {
        widget.setHint(hint);
    }

    @Override
    protected void doSetupWidget() {
        widget.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after each change, including those made by setWidgetValue through setText,
                // so programmatic values are also written back to info.
                onWidgetValueChanged(s.toString());
            }
        });
    }

    @Override
    protected EditText createWidget() {
        // Inflated with no parent, so the view has no layout params and the base class gives it
        // full width and wrapped height.
        EditText view = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.create_account_text_row, null);
        return view;
    }

    public void setInputType(int inputType) {
        widget.setInputType(inputType);
    }

    @Override
    public void setWidgetValue(String value) {
        widget.setText(value);
    }
}
