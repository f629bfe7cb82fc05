/*
 * Spinner adapter for create-account field items that keeps ArrayAdapter's own row building and
 * only adds a label color that dims when the row is disabled. The label is looked up under
 * android.R.id.text1, so the row resource must contain a TextView with that id.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner.FieldSpinnerItem;

import java.util.List;

public class CreateAccountSpinnerAdapter extends ArrayAdapter<FieldSpinnerItem> {

    /**
     * Each constructor hands its arguments straight to the matching ArrayAdapter constructor.
     */
    public CreateAccountSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public CreateAccountSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public CreateAccountSpinnerAdapter(Context context, int resource, FieldSpinnerItem[] objects) {
        super(context, resource, objects);
    }

    public CreateAccountSpinnerAdapter(Context context, int resource, List<FieldSpinnerItem> objects) {
        super(context, resource, objects);
    }

    public CreateAccountSpinnerAdapter(Context context, int resource, int textViewResourceId, FieldSpinnerItem[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public CreateAccountSpinnerAdapter(Context context, int resource, int textViewResourceId, List<FieldSpinnerItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The color list is applied only to freshly built rows; recycled rows already carry it
        // from when they were created.
        if (convertView == null) {
            TextView labelView = (TextView) view.findViewById(android.R.id.text1);

            int enabledColor = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
            // The disabled color is the enabled color run through ColorHelper.adjustAlpha with a
            // factor of 0.7.
            int disabledColor = ColorHelper.adjustAlpha(enabledColor, 0.7f);

            // A ColorStateList uses the first spec that matches, so enabled rows take the first
            // color and all others match the negated state_enabled entry; colors pair with specs
            // by index.
            int[][] states =  {
                    new int[] { android.R.attr.state_enabled},
                    new int[] {-android.R.attr.state_enabled}
            };

            int[] newColors = new int[] { enabledColor, disabledColor };

            ColorStateList newColorList = new ColorStateList(states, newColors);

            labelView.setTextColor(newColorList);
        }

        return view;
    }
}
