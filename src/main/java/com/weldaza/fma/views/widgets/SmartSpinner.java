/*
 * A spinner that can be chained to a next spinner to drill down a SelectionItem tree: selecting an
 * item hands that item's sub-items to the next spinner, and clearing a selection empties every
 * spinner further down the chain. setSelectionItems decides how the list is shown: a hint row is
 * added in front only when there are two or more items, a single item stands alone, and an empty
 * list shows just the hint. A private listener receives the platform callbacks and forwards only
 * real selections to the outside listener. setHint must be called before setSelectionItems for the
 * hint row to appear.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SmartSpinner extends AppCompatSpinner {

    private SmartSpinner nextSmartSpinner;
    private List<SelectionItem> selectionItems;
    private String hint;
    /**
     * When true, the spinner hides itself whenever its list holds exactly one item.
     */
    private boolean visibleOnlyWithMultipleItems = false;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * shouldHideItem marks a one-item list, hasMultipleItems a list of two or more, and emptyItems
     * the hint-only list made for null or empty input.
     */
    private boolean shouldHideItem = false;
    private boolean hasMultipleItems = false;
    private boolean emptyItems = true;

    public SmartSpinner(Context context) {
        super(context);
        init();
    }

    public SmartSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registers the internal listener through super, because this class's
        // setOnItemSelectedListener only stores the outside listener.
        super.setOnItemSelectedListener(createOnItemSelectedListener());
    }

    public SmartSpinner getNextSmartSpinner() {
        return nextSmartSpinner;
    }

    public void setNextSmartSpinner(SmartSpinner nextSmartSpinner) {
        this.nextSmartSpinner = nextSmartSpinner;
    }

    public List<SelectionItem> getSelectionItems() {
        return selectionItems;
    }

    /**
     * Examples: with a hint set, [A, B] shows [hint, A, B]; [A] shows [A] and marks it for hiding;
     * null or [] shows one row named by the hint, and that name is null if no hint was set. Each
     * call re-enables the spinner and rebuilds the adapter.
     */
    public void setSelectionItems(List<SelectionItem> selectionItems) {
        List<SelectionItem> items;
        hasMultipleItems = selectionItems != null && selectionItems.size() > 1;
        shouldHideItem = false;
        if (hint != null && hasMultipleItems) {
            items = new ArrayList<>();
            items.add(new SelectionItem(hint, null, null));
            items.addAll(selectionItems);
            emptyItems = false;
        } else if (hasMultipleItems) {
            items = selectionItems;
            emptyItems = false;
        } else if (selectionItems != null && selectionItems.size() == 1) {
            items = selectionItems;
            shouldHideItem = true;
            emptyItems = false;
        } else {
            items = new ArrayList<>();
            items.add(new SelectionItem(hint, null, null));
            emptyItems = true;
        }

        this.selectionItems = items;

        setEnabled(true);
        configureAdapter(items);
    }

    public String getHint() {
        return hint;
    }

    /**
     * Positions index the displayed list, which includes the hint row when one was added.
     */
    public String getItemName(int position) {
        return selectionItems.get(position).getName();
    }

    public void setHint(String setHint) {
        hint = setHint;
    }

    public void setHint(int resId) {
        setHint(getContext().getString(resId));
    }

    /**
     * True only when a hint row was added in front: that happens only for two or more items,
     * giving at least three rows, while every other case gives one row at most.
     */
    public boolean hasHint() {
        return hint != null && selectionItems != null && selectionItems.size() > 2;
    }

    public boolean hasMultipleItems() {
        return hasMultipleItems;
    }

    public boolean isVisibleOnlyWithMultipleItems() {
        return visibleOnlyWithMultipleItems;
    }

    public void setVisibleOnlyWithMultipleItems(boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    private void configureAdapter(List<SelectionItem> selectionItems) {
        ArrayAdapter<SelectionItem> adapter = null;
        // An empty list gets a null adapter; setSelectionItems never passes one, since it always
        // supplies at least one row.
        if (selectionItems != null && selectionItems.size() > 0) {
            adapter = new ArrayAdapter<SelectionItem>(getContext(), R.layout.init_location_selected_row, selectionItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        setAdapter(adapter);
    }

    private OnItemSelectedListener createOnItemSelectedListener() {
        OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SmartSpinner.this.onItemSelected(parent, view, pos, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SmartSpinner.this.onNothingSelected(parent);
            }
        };

        return listener;
    }

    /**
     * The listener is stored rather than registered, so outside code hears only about the real
     * selections and clears that onItemSelected lets through.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // Also refreshes the next spinner right away, so a programmatic selection cascades without
        // waiting for the selection callback.
        super.setSelection(position);
        updateNextSmartSpinner(position);
    }

    protected void onItemSelected(AdapterView<?> parent, View view, final int pos, final long id) {
        Timber.d("onItemSelected pos=%1$d : %2$s", pos, hint);
        // Visibility is recomputed on each selection, which is when a one-item list gets hidden.
        setVisibility(visibleOnlyWithMultipleItems && shouldHideItem ? View.GONE : View.VISIBLE);

        TextView text = (TextView) view;

        if (text != null) {
            text.setHintTextColor(ColorHelper.adjustAlpha(text.getTextColors().getDefaultColor(), 0.7f));
        }

        // The hint row and the hint-only list both count as no selection; that clears the chain
        // below and tells the outside listener nothing was chosen.
        if ((hasHint() && pos == 0) || emptyItems) {
            if (text != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            onNothingSelected(parent);
        } else {
            if (text != null) {
                // Show a check mark next to the selected item
                if ((!hasMultipleItems) || (hint != null && selectionItems.size() > 1)) {
                    Drawable dCheck = new IconDrawable(getContext(), FontAwesomeIcons.fa_check_circle_o)
                            .colorRes(R.color.menuPrimaryText)
                            .sizeDp(25);

                    text.setCompoundDrawablesWithIntrinsicBounds(null, null, dCheck, null);
                }
            }

            updateNextSmartSpinner(pos);

            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(parent, view, pos, id);
            }
        }
    }

    /**
     * Passes the sub-items of the item at pos to the next spinner and makes it visible; a leaf has
     * null sub-items, which leaves the next spinner with only its hint row.
     */
    private void updateNextSmartSpinner(int pos) {
        Timber.d("checking for nextSmartSpinner: %s", hint);

        if (nextSmartSpinner != null) {
            SelectionItem item = (SelectionItem) getAdapter().getItem(pos);
            List<SelectionItem> list = item != null ? item.getSubItems() : null;
            nextSmartSpinner.setVisibility(VISIBLE);
            nextSmartSpinner.setSelectionItems(list);
            Timber.d("nextSmartSpinner updated");
        }
    }

    /**
     * Recurses down the chain: each following spinner is reset to its hint-only list and clears
     * its own successor in turn, and then the outside listener is notified.
     */
    protected void onNothingSelected(AdapterView<?> parent) {
        Timber.d("onNothingSelected: %s", hint);

        if (nextSmartSpinner != null) {
            nextSmartSpinner.setSelectionItems(null);
            nextSmartSpinner.onNothingSelected(parent);
        }

        if (onItemSelectedListener != null) {
            onItemSelectedListener.onNothingSelected(parent);
        }
    }
}
