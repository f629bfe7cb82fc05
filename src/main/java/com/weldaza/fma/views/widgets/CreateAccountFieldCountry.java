/*
 * Spinner field that maps the selected item's value to a country by name, reports the country name
 * as the field value and notifies a listener when the country differs from the last one.
 * setCountries has to supply the array before any selection is handled, since the lookup loops
 * over it.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.galrelor.domain.WorldRegionCountry;

public class CreateAccountFieldCountry extends CreateAccountFieldSpinner {

    private WorldRegionCountry[] countries;
    private CreateAccountViewDomain.WorldRegionListener countryChangeListener;
    /**
     * Last country seen; null at first, so the first valid selection notifies the listener.
     */
    private WorldRegionCountry previousSelection;

    public CreateAccountFieldCountry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldCountry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldCountry(Context context) {
        super(context);
    }

    /**
     * Linear, case-insensitive match of the name against each country name; a null name or no
     * match returns null.
     */
    private WorldRegionCountry getItemForName(String name) {
        for (WorldRegionCountry country : countries) {
            if (name != null && name.compareToIgnoreCase(country.getName()) == 0) {
                return country;
            }
        }
        return null;
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without a country listener the selection is ignored entirely, so the field value
                // is not reported either.
                if (countryChangeListener != null) {
                    FieldSpinnerItem spinnerItem = (FieldSpinnerItem) parent.getItemAtPosition(position);
                    String selectedValue = spinnerItem.getValue();
                    WorldRegionCountry newSelection = getItemForName(selectedValue);
                    if (newSelection != null) {
                        // Reselecting the same country skips the listener call but still updates
                        // the stored selection and reports the value.
                        if (!newSelection.equals(previousSelection)) {
                            countryChangeListener.onCountryChanged(newSelection);
                        }
                        previousSelection = newSelection;
                        onWidgetValueChanged(newSelection.getName());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setOnCountryChangedListener(CreateAccountViewDomain.WorldRegionListener countryChangeListener){
        this.countryChangeListener = countryChangeListener;
    }

    public void setCountries(WorldRegionCountry[] countries){
        this.countries = countries;
    }
}
