/*
 * A labelled form field whose input is a drop-down list of name/value pairs, with an optional hint
 * entry kept at position 0. Items arrive through setItems or setStringItems, and each of these
 * rebuilds the adapter. A user's choice flows through the selection listener into
 * onWidgetValueChanged, which stores the chosen value on the field's info object, or null for the
 * hint. setWidgetValue works the other way, selecting the item whose value matches a stored
 * string.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.weldaza.fma.R;
import com.weldaza.fma.views.fragments.adapters.CreateAccountSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreateAccountFieldSpinner extends CreateAccountFieldView<Spinner> {

    /**
     * Backing list for the adapter; when a hint is set it sits at index 0 and the real entries
     * follow it.
     */
    protected List<FieldSpinnerItem> items = new ArrayList<>();
    /**
     * Becomes true after the first onItemSelected call, which the spinner makes by itself once an
     * adapter is shown; skipping that call keeps it from overwriting the value already held in
     * info.
     */
    private boolean initialDisplayFinished = false;
    /**
     * Kept so the listener can spot the placeholder by reference, even when a real item has the
     * same text.
     */
    private FieldSpinnerItem hintItem;

    public CreateAccountFieldSpinner(Context context) {
        super(context);
    }

    public CreateAccountFieldSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resets the list to only the hint entry, using the hint text as both name and value, without
     * rebuilding the adapter, so callers can add items and update once.
     */
    protected void setWidgetHintNoUpdate(String hint) {
        items.clear();
        hintItem = new FieldSpinnerItem();
        hintItem.setName(hint);
        hintItem.setValue(hint);
        items.add(hintItem);

    }

    @Override
    protected void setWidgetHint(String hint) {
        setWidgetHintNoUpdate(hint);
        updateSpinnerAdapter();
    }

    public List<FieldSpinnerItem> getItems() {
        return items;
    }

    /**
     * When info carries a hint resource, the list is reset to the hint first; when the hint id is
     * 0, the new items are appended to whatever the list already holds.
     */
    public void setItems(List<FieldSpinnerItem> items) {
        Resources res = getResources();

        if (getInfo().getHint() != 0) {
            setWidgetHintNoUpdate(res.getString(getInfo().getHint()));
        }

        this.items.addAll(items);
        updateSpinnerAdapter();
    }

    /**
     * Works like setItems but wraps each string as an item whose name and value are both that
     * string; a null list leaves only the hint or the earlier items in place.
     */
    public void setStringItems(List<String> items) {
        Resources res = getResources();

        if (getInfo().getHint() != 0) {
            setWidgetHintNoUpdate(res.getString(getInfo().getHint()));
        }

        if (items != null) {
            for (String string : items) {
                FieldSpinnerItem spinnerItem = new FieldSpinnerItem();
                spinnerItem.setName(string);
                spinnerItem.setValue(string);
                this.items.add(spinnerItem);
            }
        }

        updateSpinnerAdapter();
    }

    /**
     * Builds a fresh adapter over the items list on each call, with the field's own layout for the
     * closed row and the platform's standard drop-down row for the open list.
     */
    protected void updateSpinnerAdapter() {
        ArrayAdapter<FieldSpinnerItem> adapter = new CreateAccountSpinnerAdapter(getContext(), R.layout.create_account_spinner_selected_row, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widget.setAdapter(adapter);
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialDisplayFinished) {
                    String selectedValue = null;
                    // Picking the hint reports null, meaning no value.
                    if (parent.getItemAtPosition(position) != hintItem) {
                        selectedValue = ((FieldSpinnerItem)parent.getItemAtPosition(position)).getValue();
                    }
                    onWidgetValueChanged(selectedValue);
                } else {
                    initialDisplayFinished = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onWidgetValueChanged(null);
            }
        });
    }

    @Override
    protected Spinner createWidget() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated against this view without attaching, so the Spinner gets RelativeLayout params
        // from its XML, which the base class then extends with its placement rules.
        return (Spinner)li.inflate(R.layout.create_account_spinner_row, this, false);
    }

    /**
     * Matches value against item values case-insensitively and selects the first hit; for example
     * "usa" selects an item whose value is "USA". A null or unmatched value selects index 0, which
     * is the hint when one is set.
     */
    @Override
    public void setWidgetValue(String value) {
        int index = 0;
        String searchValue = value != null ? value.toLowerCase() : "";

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue().toLowerCase().equals(searchValue)) {
                index = i;
                break;
            }
        }

        widget.setSelection(index);
    }

    /**
     * name is the display text returned by toString; value is what a selection stores in the field
     * info.
     */
    public static class FieldSpinnerItem {
        private String name;
        private String value;

        public void setName(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
        @Override
        public String toString() {
            return name;
        }
    }
}
