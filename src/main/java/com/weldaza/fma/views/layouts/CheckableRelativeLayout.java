/*
 * Makes a RelativeLayout act as a Checkable row. setChecked stores the flag, pushes it down to the
 * checkable views inside, and refreshes the drawable state. onCreateDrawableState then adds
 * state_checked to the layout's own state while it is checked. setRadio walks the child tree the
 * same way and gives each CompoundButton the platform radio drawable.
 */
package com.weldaza.fma.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

/**
 * RelativeLayout row usable in a choice-mode list: its checked state goes to the checkable views inside it.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Merged into this layout's drawable state while checked, so a background selector keyed on
     * state_checked switches with the row.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setChildrenChecked(this, checked);
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Shows the check boxes inside this row as radio buttons (single choice).
     */
    public void setRadio() {
        setRadio(this);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates needs free room in the array for
        // state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static void setChildrenChecked(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Tested before the ViewGroup case, so a Checkable container is set itself and its own
            // children are not visited; non-checkable ViewGroups are searched recursively.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setChildrenChecked((ViewGroup) child, checked);
            }
        }
    }

    private static void setRadio(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setButtonDrawable(android.R.drawable.btn_radio);
            } else if (child instanceof ViewGroup) {
                setRadio((ViewGroup) child);
            }
        }
    }
}
