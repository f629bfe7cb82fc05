/*
 * Lists class schedules in a sectioned list, filling each row with class name, trainer, date
 * range, time range and days of the week. It plugs into SectionArrayAdapter through its hooks: the
 * same row layout for every view type, no text for empty sections, EnrollmentHolder creation, and
 * bindItemView to fill a holder. Schedules not marked available are reported disabled and their
 * rows drawn in the disabled state.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.StringUtil;

import java.text.DateFormat;
import java.util.List;
import java.util.Set;

public class EnrollmentsArrayAdapter extends SectionArrayAdapter<ClassSchedule> {

    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
    /**
     * Dates use the locale's short style; times come from DateFormatHelper's formatter.
     */
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

    public EnrollmentsArrayAdapter(Context context, List<ClassSchedule> items) {
        super(context, items, null);
    }

    @Override
    public boolean isEnabled(int position) {
        ClassSchedule item = this.getItem(position);
        // Boolean.TRUE.equals treats a null availability the same as false, so only an explicit
        // true enables the row.
        return Boolean.TRUE.equals(item.getIsAvailable());
    }

    @Override
    protected int getItemResource(int viewType) {
        return R.layout.enrollment_row;
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }

    @Override
    protected EnrollmentHolder createItemViewHolder(int viewType, View view) {
        return new EnrollmentHolder(view);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        ClassSchedule item = this.getItem(position);
        EnrollmentHolder holder = (EnrollmentHolder)viewHolder;

        // The row's enabled state mirrors isEnabled so the layout can style unavailable entries.
        holder.row.setEnabled(this.isEnabled(position));

        String startStrTime;
        // A missing start time shows the enrollment_time_tbd text and a missing end time shows
        // nothing, so a schedule with neither reads as that text followed by " - ".
        if (item.getStartTime() != null) {
            startStrTime = timeFormatter.format(item.getStartTime());
        } else {
            startStrTime = this.getContext().getString(R.string.enrollment_time_tbd);
        }

        String endStrTime;
        if (item.getEndTime() != null) {
            endStrTime = timeFormatter.format(item.getEndTime());
        } else {
            endStrTime = "";
        }

        // Start and end dates are formatted without a null check, so both must be present.
        String startStrDate = dateFormatter.format(item.getStartDate());
        String endStrDate = dateFormatter.format(item.getEndDate());

        String dateRange = String.format("%s - %s", startStrDate, endStrDate);
        String time = String.format("%s - %s", startStrTime, endStrTime);

        holder.enrollmentName.setText(item.getClassDescription().getName());
        holder.enrollmentDateRange.setText(dateRange);
        holder.enrollmentTime.setText(time);

        Staff staff = item.getStaff();
        // Html.fromHtml then toString turns markup and entities in the staff name into plain text;
        // no staff gives an empty name.
        String trainerName = staff != null ? Html.fromHtml(staff.getName()).toString() : "";
        holder.enrollmentTrainer.setText(trainerName);

        // Only the keys of the days map are shown, joined with " - " in the map's own iteration
        // order.
        Set<String> days = item.getDaysOfWeekString().keySet();
        String[] dayArray = new String[days.size()];
        String[] dayNames = days.toArray(dayArray);
        holder.enrollmentDaysOfWeek.setText(StringUtil.join(dayNames, " - "));
    }

    public class EnrollmentHolder extends SectionItemViewHolder {

        TextView enrollmentName;
        TextView enrollmentTrainer;
        TextView enrollmentDateRange;
        TextView enrollmentTime;
        TextView enrollmentDaysOfWeek;
        View row;

        public EnrollmentHolder(View itemView) {
            super(itemView);
            enrollmentName = (TextView) itemView.findViewById(R.id.enrollment_name);
            enrollmentTrainer = (TextView) itemView.findViewById(R.id.enrollment_trainer);
            enrollmentDateRange = (TextView) itemView.findViewById(R.id.enrollment_date_range);
            enrollmentTime = (TextView) itemView.findViewById(R.id.enrollment_time);
            enrollmentDaysOfWeek = (TextView) itemView.findViewById(R.id.enrollment_days_of_week);
            row = itemView.findViewById(R.id.class_row);

            // Gym settings are read once per holder; missing settings hide the trainer, and
            // INVISIBLE rather than GONE keeps its space in the row.
            GymSettings gymSettings = Application.getInstance().getCredentialsManager().getGymSettings();
            boolean showInstructorName = gymSettings != null && gymSettings.isInstructorNameAvailable();

            if(showInstructorName) {
                enrollmentTrainer.setVisibility(View.VISIBLE);
            } else {
                enrollmentTrainer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
