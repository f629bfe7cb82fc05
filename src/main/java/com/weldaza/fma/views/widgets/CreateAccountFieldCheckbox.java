/*
 * Create-account field backed by a tinted checkbox whose value is the string true or false. The
 * check listener reports each change, and setup reports false once so the field has a value before
 * any touch.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.weldaza.fma.R;

public class CreateAccountFieldCheckbox extends CreateAccountFieldView<CheckBox> {
    public CreateAccountFieldCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldCheckbox(Context context) {
        super(context);
    }

    @Override
    protected void setWidgetHint(String hint) {
        //- The checkbox doesnot have a hint.
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onWidgetValueChanged(String.valueOf(isChecked));
            }
        });
        // Seeds the value, since the listener fires only when the checked state changes.
        onWidgetValueChanged("false");
    }

    @Override
    protected CheckBox createWidget() {
        // Inflated with this view as parent but not attached, so layout parameters are built for
        // this view type.
        AppCompatCheckBox checkBoxCompat = (AppCompatCheckBox) LayoutInflater.from(getContext()).inflate(R.layout.create_account_checkbox, this, false);
        setAppCompatCheckBoxColors(checkBoxCompat);
        return checkBoxCompat;
    }

    @Override
    public void setWidgetValue(String value) {
        // setChecked fires the listener when the state changes, so the new value is reported
        // through it; true in any case checks the box, other strings and null uncheck it.
        if (value != null) {
            widget.setChecked("true".equals(value.toLowerCase()));
        } else {
            widget.setChecked(false);
        }
    }

    /**
     * Both the unchecked and checked states use the same color, so the tint does not change with
     * state.
     */
    private ColorStateList getCheckboxColors() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.menuPrimaryText),
                ContextCompat.getColor(getContext(), R.color.menuPrimaryText)
        };
        return new ColorStateList(states, colors);
    }

    public void setAppCompatCheckBoxColors(final AppCompatCheckBox _checkbox) {
        _checkbox.setSupportButtonTintList(getCheckboxColors());
    }

}
