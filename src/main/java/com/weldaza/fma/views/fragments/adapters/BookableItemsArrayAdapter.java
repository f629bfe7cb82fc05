/*
 * Lists bookable schedule items in sections keyed by day. The sectionizer passed to the base
 * adapter maps each item to an upper-cased weekday and month-day label, or to an empty key when
 * the item has no start time. Each item row shows a short start–end time range. A second line
 * shows the staff name when it is non-blank and the gym settings allow instructor names.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class BookableItemsArrayAdapter extends SectionArrayAdapter<ScheduleItem> {
    /**
     * Short, locale-default time style used for the row time range, separate from the
     * sectionizer's day formatter.
     */
    private final DateFormat formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
    private GymSettings gymSettings;

    public BookableItemsArrayAdapter(Context context,
                                     List<ScheduleItem> bookableItems,
                                     GymSettings gymSettings) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, bookableItems,
                new SectionArrayAdapter.Sectionizer<ScheduleItem>() {
                    // Own formatter for section keys in the pattern weekday, slash, month name and
                    // day; upper-casing keeps labels uniform.
                    private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");

                    @Override
                    public String getSection(ScheduleItem item) {
                        // Items with no start time all share the empty-string section key.
                        return (item.getStartDateTime() != null) ? formatter.format(item.getStartDateTime()).toUpperCase()
                                : "";
                    }
                });
        this.gymSettings = gymSettings;
    }

    @Override
    protected int getItemResource(int viewType) {
        return R.layout.appointment_bookable_items_row;
    }

    @Override
    protected SectionArrayAdapter<ScheduleItem>.SectionItemViewHolder createItemViewHolder(int viewType, View holder) {
        return new ServiceHolder(holder);
    }


    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder vholder, int viewType) {
        ScheduleItem item = getItem(position);
        ServiceHolder holder = (ServiceHolder) vholder;
        // Start and end times are formatted without a null check, so each bound item needs both.
        String timeFrom = formatter.format(item.getStartDateTime());
        String timeTo = formatter.format(item.getEndDateTime());
        Staff staff = item.getStaff();
        // gymSettings is dereferenced here, so the adapter needs non-null settings; a blank or
        // whitespace-only name counts as no staff.
        if (staff != null && staff.getName() != null && !"".equals(staff.getName().trim()) && gymSettings.isInstructorNameAvailable()) {
            holder.text1.setVisibility(View.VISIBLE);
            holder.text1.setText(String.format("%s - %s", timeFrom, timeTo));
            holder.text2.setVisibility(View.VISIBLE);
            // The staff name is parsed as HTML so entities and tags in it render as text.
            holder.text2.setText(Html.fromHtml(staff.getName()));
        } else {
            holder.text1.setVisibility(View.VISIBLE);
            holder.text1.setText(String.format("%s - %s", timeFrom, timeTo));
            // INVISIBLE, not GONE, keeps the second line's space, so rows without a name keep the
            // same layout.
            holder.text2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected CharSequence getEmptySectionText() {
        // Text the base adapter receives for a section that has no items.
        return getContext().getResources().getString(R.string.no_slots_available);
    }

    /**
     * Holds the row layout's standard text1 and text2 views so binding avoids repeated lookups.
     */
    private class ServiceHolder extends SectionItemViewHolder {
        TextView text1;
        TextView text2;

        public ServiceHolder(View view) {
            super(view);
            text1 = (TextView) view.findViewById(android.R.id.text1);
            text2 = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
