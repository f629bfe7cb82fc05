/*
 * Base layout for one form row: a fixed-width bold label on the left and a subclass-made input
 * widget filling the rest, both centred vertically. Each constructor builds the row through setup,
 * which asks the subclass for its widget via createWidget and then lets it attach listeners in
 * doSetupWidget. setInfo binds a CreateAccountFieldInfo that supplies the label text and an
 * optional hint. Subclasses push user input back into that info through onWidgetValueChanged, and
 * setFieldViewAsInvalid tints the widget's background to flag an error.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.util.ColorHelper;

public abstract class CreateAccountFieldView<T extends View> extends RelativeLayout {

    /**
     * Model for this row; it is null until setInfo is called, and while it is null, value changes
     * are dropped.
     */
    private CreateAccountFieldInfo info;

    protected TextView label;
    protected T widget;

    public CreateAccountFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public CreateAccountFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CreateAccountFieldView(Context context) {
        super(context);
        setup();
    }

    /**
     * Runs from the constructor of this base class, so createWidget and doSetupWidget execute
     * before subclass field initializers; overrides must not rely on subclass instance fields at
     * that point.
     */
    private void setup() {
        // Setup label
        label = new TextView(getContext());
        label.setId(R.id.label);

        Resources r = getResources();

        // Setup padding
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        // Padding is 10dp on the sides and half that on top and bottom; at a density of 2.0 this
        // is 20px on the sides and 10px above and below.
        setPadding(padding, padding/2, padding, padding/2);

        // Setup label layout params
        float labelWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        // The label has a fixed 70dp width, so widgets in stacked rows start at the same
        // horizontal position.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lParams.addRule(RelativeLayout.CENTER_VERTICAL);

        float marginRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        lParams.setMargins(0, 0, (int) marginRight, 0);
        label.setLayoutParams(lParams);

        // Setup label text
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);

        // Lets the label's color state list follow the row's pressed and other states.
        label.setDuplicateParentStateEnabled(true);
        ColorStateList labelTextColor = ContextCompat.getColorStateList(getContext(), R.color.service_label);
        label.setTextColor(labelTextColor);
        addView(label);

        // Setup widget
        widget = createWidget();
        widget.setId(R.id.widget);

        // Reuses params set by inflation when they exist, which must be RelativeLayout params for
        // this cast; otherwise it defaults to full width and wrapped height.
        LayoutParams widgetParams = (LayoutParams) widget.getLayoutParams();
        if (widgetParams == null) {
            widgetParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        widgetParams.addRule(RelativeLayout.RIGHT_OF, R.id.label);
        widgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        widgetParams.addRule(RelativeLayout.CENTER_VERTICAL);

        widget.setLayoutParams(widgetParams);

        addView(widget);

        doSetupWidget();
    }

    protected abstract void doSetupWidget();
    protected abstract T createWidget();

    public CreateAccountFieldInfo getInfo() {
        return info;
    }

    /**
     * A hint resource id of 0 means no hint, so setWidgetHint is only called for a real id.
     */
    public void setInfo(CreateAccountFieldInfo info) {
        this.info = info;

        if (info != null) {
            Resources res = getResources();

            if (label != null) {
                label.setText(info.getLabel());
            }

            if (info.getHint() != 0) {
                setWidgetHint(res.getString(info.getHint()));
            }
        }
    }

    protected abstract void setWidgetHint(String hint);

    /**
     * Stores the widget's current value on info; subclasses pass null for no selection.
     */
    protected void onWidgetValueChanged(String value) {
        if (info != null) {
            info.setValue(value);
        }
    }

    /**
     * Applies the cancelAction color at 60% alpha over the background with SRC_ATOP, or removes
     * the filter when isInvalid is false.
     */
    public void setFieldViewAsInvalid(boolean isInvalid) {
        Drawable image = widget.getBackground();

        // TODO What should happen if the image is null?
        if (image != null) {
            int tint = ColorHelper.adjustAlpha(ContextCompat.getColor(getContext(), R.color.cancelAction), 0.6f);
            image.setColorFilter(isInvalid ? new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP) : null);
        }
    }

    public abstract void setWidgetValue(String value);
}
