/*
 * Spinner field whose options are rebuilt from a province array, showing names and holding codes
 * as values; an empty array yields one disabled placeholder entry.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.weldaza.fma.R;
import com.weldaza.fma.views.fragments.adapters.CreateAccountSpinnerAdapter;
import com.galrelor.domain.WorldRegionProvince;

public class CreateAccountFieldProvinceSpinner extends CreateAccountFieldSpinner {

    public CreateAccountFieldProvinceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldProvinceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldProvinceSpinner(Context context) {
        super(context);
    }

    /**
     * provinces must not be null, since its length is read.
     */
    public void setUpProvinces(WorldRegionProvince[] provinces) {
        // Clears the inherited list first so repeated calls replace rather than append options.
        items.clear();
        ArrayAdapter<FieldSpinnerItem> adapter = new CreateAccountSpinnerAdapter(getContext(), R.layout.create_account_spinner_selected_row, items);
        if (provinces.length > 0) {
            for (WorldRegionProvince province : provinces) {
                FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
                spinnerItem.setName(province.getName());
                spinnerItem.setValue(province.getCode());
                items.add(spinnerItem);
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } else {
            // Placeholder with an empty value; the dropdown layout is set only when there are real
            // provinces.
            FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
            spinnerItem.setName(getContext().getString(R.string.create_account_label_no_province_to_select));
            spinnerItem.setValue("");
            items.add(spinnerItem);
        }
        // Disabled for an empty array, so the placeholder cannot be changed.
        widget.setEnabled(provinces.length > 0);
        widget.setAdapter(adapter);
    }

}
