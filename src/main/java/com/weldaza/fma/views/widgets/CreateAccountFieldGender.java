/*
 * Create-account field backed by a radio group whose value is the tag string of the checked
 * button.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.weldaza.fma.R;

public class CreateAccountFieldGender extends CreateAccountFieldView<RadioGroup> {

    public CreateAccountFieldGender(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldGender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldGender(Context context) {
        super(context);
    }

    @Override
    protected void setWidgetHint(String hint) {
        // The gender does not have a hint.
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The value comes from the button's tag, so each radio button in the layout needs
                // a string tag.
                View checked = group.findViewById(checkedId);
                onWidgetValueChanged((String) checked.getTag());
            }
        });
    }

    @Override
    protected RadioGroup createWidget() {
        return (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.create_account_gender_row, null);
    }

    @Override
    public void setWidgetValue(String value) {
        // male in any case checks the male button and any other non-null value checks female;
        // check fires the listener, so the tag value is reported, while null leaves the group as
        // it is.
        if (value != null) {
            widget.check("male".equals(value.toLowerCase()) ? R.id.male : R.id.female);
        }
    }
}
