/*
 * Shows perks in a sectioned list: the sectionizer files each perk under an uppercase redeeming or
 * earning heading. Selection is tracked by adapter position in a SparseBooleanArray. In
 * single-choice mode a click clears all selections and then toggles the clicked position.
 * getCheckedItem returns the first selected perk, or null when none is selected.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.List;

public class PerksArrayAdapter extends SectionArrayAdapter<Perk> {

    /**
     * Keys are adapter positions, not perks, so they point at different perks if the list changes.
     * resetSelectedItems clears them.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public PerksArrayAdapter(final Context context, List<Perk> list) {
        super(context,
                R.layout.appointment_header_row,
                android.R.id.text1,
                list,
                new SectionArrayAdapter.Sectionizer<Perk>() {

                    @Override
                    public String getSection(Perk appt) {
                        // Redeem is checked first, so a perk that both redeems and earns is listed
                        // under redeeming. A perk that does neither gets an empty section name.
                        return appt.isRedeem() ? context.getString(R.string.pkv_redeeming_perks).toUpperCase()
                                : appt.isEarn() ? context.getString(R.string.pkv_earning_perks).toUpperCase() : "";
                    }
                });
        // Single choice is set here so that onClick clears earlier selections before toggling.
        mChoiceMode = ListView.CHOICE_MODE_SINGLE;
    }

    public void resetSelectedItems() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the changed row is refreshed. In single mode onClick resets first, so the position
     * always ends up selected; clicking a selected perk keeps it selected.
     */
    public void toggleItemAtPosition(int position) {
        boolean isChecked = selectedItems.get(position, false);
        selectedItems.put(position, !isChecked);
        notifyItemChanged(position);
    }

    public Perk getCheckedItem() {
        List<Perk> list = new ArrayList<>();
        // The loop stops at the first selected position. With positions 2 and 5 selected, the item
        // at 2 is returned.
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedItems.get(i)) {
                list.add(getItem(i));
                break;
            }
        }
        return list.size() > 0 ? list.get(0) : null;
    }

    @Override
    protected int getItemResource(int viewType) {
        return R.layout.perk_row;
    }

    @Override
    protected PerkHolder createItemViewHolder(int viewType, View v) {
        return new PerkHolder(v);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        Perk item = getItem(position);
        PerkHolder holder = (PerkHolder) viewHolder;

        holder.name.setText(Html.fromHtml(item.getTitle()));
        String points;
        // The sign follows the perk kind: 50 points becomes "+50" when earned, "-50" when
        // redeemed, and "50" otherwise, before being formatted by pkv_perks_pts.
        if (item.isEarn()) {
            points = "+" + item.getPoints();
        } else if (item.isRedeem()) {
            points = "-" + item.getPoints();
        } else {
            points = "" + item.getPoints();
        }
        holder.points.setText(getContext().getString(R.string.pkv_perks_pts, points));

        boolean isChecked = selectedItems.get(position);
        // Marking the row view as selected lets its state-based drawables show the choice.
        holder.itemView.setSelected(isChecked);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    private class PerkHolder extends SectionArrayAdapter<Perk>.SectionItemViewHolder {

        TextView name;
        TextView points;

        public PerkHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.perk_name);
            points = (TextView) itemView.findViewById(R.id.perk_points);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Clicks do nothing unless a section listener is set and the parent adapter reports
            // the position as enabled.
            if (mSectionListener != null && isEnabled(position)) {
                if (mChoiceMode == ListView.CHOICE_MODE_SINGLE) {
                    resetSelectedItems();
                }
                toggleItemAtPosition(position);
                mSectionListener.onItemClick(getItem(position));
            }
        }
    }
}
