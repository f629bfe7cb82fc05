/*
 * Lists matched clients by full name and shortened email, with per-position selection marks kept
 * in a SparseBooleanArray. Callers flip a position with toggleItemAtPosition and read the marks
 * through getSelectedPositions; a selected row shows its checkmark and is disabled. Marks are
 * keyed by position, not by client, so they apply to whatever item sits at that position.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.util.StringUtil;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

public class MatchedClientsArrayAdapter extends ArrayAdapter<Client> {

    /**
     * Keyed by adapter position; a position never toggled reads as false.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private Context mContext;

    public MatchedClientsArrayAdapter(Context context, List<Client> objects) {
        super(context, R.layout.matched_client_row, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.matched_client_row, parent, false);
            this.createHolder(convertView);
        }

        bindView(position, convertView, parent);
        return convertView;
    }

    private void createHolder(View convertView) {
        MatchedClientHolder holder = new MatchedClientHolder();
        holder.row = convertView;
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.email = (TextView) convertView.findViewById(R.id.email);
        holder.checkmark = (IconTextView) convertView.findViewById(R.id.checkmark);
        convertView.setTag(holder);
    }

    private void bindView(int position, View convertView, ViewGroup parent) {
        MatchedClientHolder holder = (MatchedClientHolder) convertView.getTag();

        Client client = getItem(position);
        holder.name.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
        holder.email.setText(StringUtil.ellipseWithSplit(client.getEmail(), "@"));

        // Selected: checkmark visible and row disabled. Unselected: checkmark GONE and row
        // enabled.
        boolean value = selectedItems.get(position, false);
        holder.checkmark.setVisibility(value ? View.VISIBLE : View.GONE);
        holder.row.setEnabled(!value);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Clearing with a redraw, so every row drops its checkmark right away.
        this.notifyDataSetInvalidated();
    }

    /**
     * Clears without notifying, so rows on screen keep their old marks until the next refresh.
     */
    public void resetSelectedItems() {
        selectedItems.clear();
    }

    public void toggleItemAtPosition(int position) {
        boolean value = selectedItems.get(position, false);
        // Toggling off stores false rather than removing the key, so after toggling position 3
        // twice the array still has one entry, with value false.
        selectedItems.put(position, !value);
        this.notifyDataSetInvalidated();
    }

    public SparseBooleanArray getSelectedPositions() {
        // Returns the adapter's own array, so later toggles show through it and callers must check
        // each valueAt, not just the keys.
        return selectedItems;
    }

    private class MatchedClientHolder {
        View row;
        TextView name;
        TextView email;
        IconTextView checkmark;
    }
}
