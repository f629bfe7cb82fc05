package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.app.EngageDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldaza.fma.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.layouts.CheckableRelativeLayout;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link DialogFragment} that provides a multi-choice and a single select option list.
 *
 * @param <T> The type of item this DialogFragment will display as a list item.
 */
@Instrumented
public class MultipleChoiceDialogFragment<T extends MultipleChoiceDialogFragment.NameableInterface> extends DialogFragment implements TraceFieldInterface {
    /**
     * Argument keys. The listener and canceledOnTouchOutside are not stored under them.
     */
    private static final String KEY_ITEMS = "key_items";
    private static final String KEY_SELECTED_ITEMS = "key_selected_items";
    private static final String KEY_CHOICE_MODE = "key_choice_mode";
    private static final String KEY_TITLE = "key_title";

    private CheckBox allItemsCheckbox;
    private ListView itemListView;
    private ArrayAdapter<T> adapter;
    private ArrayList<T> items;
    private ArrayList<T> selectedItems;
    private OnDialogItemSelectedListener<T> onSuccessCallback;
    private boolean canceledOnTouchOutside = false;
    private int choiceMode;

    /**
     * Construct a new instance of {@link DialogFragment}.
     *
     * @param title              The dialog title
     * @param items              A list of items to display in the list
     * @param selectedItems      A list of items that have been selected for display by default. parameter can be null
     * @param choiceMode         The list choice mode (single or multiple)
     * @param dialogItemListener A callback implementation that will receive the selected items
     * @return a new {@link DialogFragment} instance
     */
    public static MultipleChoiceDialogFragment newInstance(String title, List<?> items, List<?> selectedItems, int choiceMode,
                                                           OnDialogItemSelectedListener dialogItemListener) {

        MultipleChoiceDialogFragment dialogFragment = new MultipleChoiceDialogFragment<>();
        dialogFragment.onSuccessCallback = dialogItemListener;

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        // These casts need both lists to be Serializable, for example ArrayList, or newInstance
        // throws ClassCastException.
        args.putSerializable(KEY_ITEMS, (Serializable) items);
        args.putSerializable(KEY_SELECTED_ITEMS, (Serializable) selectedItems);
        args.putInt(KEY_CHOICE_MODE, choiceMode);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FMAAlertDialogTheme);

        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            List<T> items = (List<T>) bundle.getSerializable(KEY_ITEMS);
            this.items = new ArrayList<>();
            if (items != null) {
                this.items.addAll(items);
            }
            List<T> selectedItems = (List<T>) bundle.getSerializable(KEY_SELECTED_ITEMS);
            if (selectedItems != null) {
                this.selectedItems = new ArrayList<>(selectedItems);
            }
            choiceMode = bundle.getInt(KEY_CHOICE_MODE);
            if (this.items == null) {
                throw new IllegalArgumentException("A list must be provided");
            }
            // A missing or empty preselection starts every item checked. In single mode that means
            // the first item.
            if (selectedItems == null || selectedItems.size() == 0) {
                this.selectedItems = new ArrayList<>(this.items);
                Collections.copy(this.selectedItems, this.items);
            }
        }

        builder.setTitle(bundle.getString(KEY_TITLE));
        builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A non-empty selection is reported and dismisses the dialog. With nothing to
                // choose from, it only dismisses. Otherwise a toast asks for a choice and no
                // callback is made.
                if (getSelectedItems().size() > 0) {
                    // From here the field holds only the selection. The adapter keeps the list it
                    // was built with.
                    items = getSelectedItems();
                    if (onSuccessCallback != null) {
                        onSuccessCallback.onDialogItemsSelected(items);
                    }
                    dismiss();
                } else if (items == null || items.isEmpty()) {
                    dismiss();
                } else {
                    if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.please_select_item, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.please_select_item_single, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_multiple_choice_list, (ViewGroup) getView(), false);

        // set up member variables for interface elements
        allItemsCheckbox = (CheckBox) v.findViewById(R.id.allStaffCheckbox);
        itemListView = (ListView) v.findViewById(R.id.staffListView);
        TextView allItemsLabel = (TextView) v.findViewById(R.id.allStaffLabel);
        View topDivider = v.findViewById(R.id.topDiv);

        // create the adapter to be used as the data source
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items) {
            /*
             * (non-Javadoc)
             * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
             */
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // inflate the xml layout
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.view_select_multiple_list_item, parent, false);
                }

                // set the label information for the checkable view
                TextView staffNameLabel = (TextView) convertView.findViewById(R.id.staffNameLabel);
                // Names are parsed as HTML, so markup in getName() is rendered, and characters
                // such as < and & must be escaped to show literally.
                staffNameLabel.setText(Html.fromHtml(getItem(position).getName()));

                // Set on every bind because rows are recycled. The tag read here is the position
                // stored below. Unchecking any row clears the "all" box, and checking the last
                // unchecked row sets it.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row layout's root must be a CheckableRelativeLayout for this cast.
                        if (((CheckableRelativeLayout) v).isChecked()) {
                            itemListView.setItemChecked((Integer) v.getTag(), false);
                            allItemsCheckbox.setChecked(false);
                        } else {
                            itemListView.setItemChecked((Integer) v.getTag(), true);
                            if (itemListView.getCheckedItemCount() == adapter.getCount()) {
                                allItemsCheckbox.setChecked(true);
                            }
                        }
                    }
                });

                // each view needs a tag so it can be identified in an onItemClick
                convertView.setTag(position);

                // In single mode this listener replaces the one above. setItemChecked in
                // CHOICE_MODE_SINGLE unchecks the previous row, so at most one stays checked.
                if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
                    ((CheckableRelativeLayout) convertView).setRadio();
                    final int currentSelection = itemListView.getSelectedItemPosition();
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((Integer) v.getTag() != currentSelection) {
                                itemListView.setItemChecked((Integer) v.getTag(), true);
                            }
                        }
                    });
                }

                return convertView;
            }
        };

        // set up the selectable list of items contained in the dialog
        itemListView.setAdapter(adapter);
        // The value comes straight from the arguments, so it must be one of AbsListView's
        // CHOICE_MODE constants.
        itemListView.setChoiceMode(choiceMode);

        // Single mode hides the "all" controls and checks the row equal to the first preselected
        // item. If several rows are equal, the last one stays checked.
        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            allItemsCheckbox.setVisibility(View.GONE);
            allItemsLabel.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            for (int i = 0; i < adapter.getCount(); ++i) {
                if (items.get(i).equals(selectedItems.get(0))) {
                    itemListView.setItemChecked(i, true);
                }
            }
        } else {
            // check every item that is in the selected list
            for (int i = 0; i < adapter.getCount(); ++i) {
                // Matching uses equals(), so item types that do not override it match only by
                // identity.
                for (int x = 0; x < selectedItems.size(); ++x) {
                    if (items.get(i).equals(selectedItems.get(x))) {
                        itemListView.setItemChecked(i, true);
                    }
                }
            }

            // Only the sizes are compared, not the contents. With no preselection the list is a
            // full copy of the items, so the box starts checked.
            if (selectedItems.size() == items.size()) {
                allItemsCheckbox.setChecked(true);
            }
        }

        // set the click listeners relating to handling all items selected
        allItemsCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs, so isChecked() is the new
                // state.
                if (((CheckBox) v).isChecked()) {
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        itemListView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        itemListView.setItemChecked(i, false);
                    }
                }
            }
        });

        allItemsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is not checkable itself, so it toggles the box and then applies the
                // same check-all or clear-all.
                allItemsCheckbox.toggle();
                if (allItemsCheckbox.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        itemListView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); ++i) {
                        itemListView.setItemChecked(i, false);
                    }
                }
            }
        });

        builder.setView(v);

        return builder.create();
    }

    /**
     * @return a list of selected items from the current dialog instance
     */
    private ArrayList<T> getSelectedItems() {
        ArrayList<T> retVal = new ArrayList<>();
        // Positions never touched are absent from the array, and the false default treats them as
        // unchecked.
        SparseBooleanArray checkedPositions = itemListView.getCheckedItemPositions();
        // The result is in list order, not click order. In single mode it holds at most one item.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedPositions.get(i, false)) {
                retVal.add(adapter.getItem(i));
            }
        }
        return retVal;
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) { }

    // Uses New Relic SDK to check if app is foreground or background
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    // Uses New Relic SDK to check if app is foreground or background
    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    /**
     * A simple interface that defines a method for the dialog fragment to get the
     * name of an item to display for each item in the list
     */
    public interface NameableInterface {
        /**
         * The returned text is rendered as HTML.
         */
        String getName();
    }

    /**
     * A simple callback interface to implement to listen for item selected events.
     */
    public interface OnDialogItemSelectedListener<T> {
        void onDialogItemsSelected(List<T> items);
    }
}
