/*
 * Shows a person's classes and appointments as rows grouped under uppercased month-and-year
 * headers. Each bind fills the class name, optional staff, location, a short day label and a time
 * box split into hour and AM/PM. It also shows a confirmation icon and chevron only for visits
 * whose start is not in the past. Each holder, when it is built, restyles the time box background
 * with a dashed border and a darkened fill.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileMyClassesAdapter extends SectionArrayAdapter<Visit> {

    private boolean showStaffName;
    private boolean hideWaitlistInfo;

    public ProfileMyClassesAdapter(final Context context, final List<Visit> data, boolean canShowStaffName, boolean showWaitlistInfo) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, data, new Sectionizer<Visit>() {
            // Headers use the full month name and four-digit year in the default locale, so all
            // visits in one month share a header string.
            private DateFormat formatter = new SimpleDateFormat("MMMM yyyy");

            @Override
            public String getSection(Visit item) {
                return (item.getStartDateTime() != null) ? formatter.format(item.getStartDateTime()).toUpperCase()
                        : "";
            }
        });
        this.showStaffName = canShowStaffName;
        this.hideWaitlistInfo = showWaitlistInfo;

    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.profile_myclasses_row;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int position, View convertView) {
        return new MyClassesHolder(convertView);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        Visit item = getItem(position);

        Integer appointmentID = item.getAppointmentID();
        // The null check comes first so the Integer is never unboxed when null; any non-zero id
        // marks the row as an appointment.
        boolean isAppointment = (appointmentID != null && appointmentID != 0);

        MyClassesHolder holder = (MyClassesHolder)viewHolder;

        // Start times equal to or after now count as enabled; a missing start time is treated as
        // not enabled.
        boolean isEnabled = item.getStartDateTime() != null && !item.getStartDateTime().before(Calendar.getInstance().getTime());
        holder.className.setText(Html.fromHtml(item.getName()));
        if (showStaffName) {
            holder.staffName.setVisibility(View.VISIBLE);
            if(item.getStaff() != null) {
                holder.staffName.setText(item.getStaff().getName());
            }
            else {
                // With the staff flag on but no staff object, the line stays visible and shows the
                // empty_message string.
                holder.staffName.setText(R.string.empty_message);
            }
        } else {
            holder.staffName.setVisibility(View.GONE);
        }

        if(item.getLocation() != null) {
            holder.location.setText(item.getLocation().getName());
        }
        else {
            holder.location.setText(null);
        }
        holder.chevron.setVisibility(isEnabled ? View.VISIBLE : View.GONE);


        // Past visits and appointments never show the confirmation icon.
        holder.confirmed.setVisibility(isEnabled && !isAppointment ? View.VISIBLE : View.GONE);

        FontAwesomeIcons icon = item.isConfirmed() ? FontAwesomeIcons.fa_check_circle_o : FontAwesomeIcons.fa_exclamation_triangle;
        // Iconify's IconTextView renders text in braces, such as "{" + key + "}", as the named
        // FontAwesome glyph.
        holder.confirmed.setText("{" + icon.key() + "}");
        holder.confirmed.setTextColor(ContextCompat.getColor(getContext(), ( item.isConfirmed() ? R.color.successAction : R.color.neutralAction)));
        // This label depends only on confirmation, so it also shows on past or appointment rows
        // that are unconfirmed.
        holder.waitlistUnconfirmed.setVisibility(item.isConfirmed() ? View.GONE : View.VISIBLE);

        // The constructor's fourth argument, stored as hideWaitlistInfo, hides the whole icon
        // column when true.
        holder.iconView.setVisibility(hideWaitlistInfo ? View.GONE : View.VISIBLE);

        Date startDate = item.getStartDateTime();
        holder.classDate.setText(startDate != null ? dateFormatter.format(startDate) : "");

        // A 12-hour time like "7:30 PM" splits into two parts and shows AM/PM; a 24-hour "19:30",
        // or "" for a missing start, gives one part and hides it.
        String time_ampm[] = (startDate != null ? timeFormatter.format(startDate) : "").split(" ");
        boolean hasAMPM = time_ampm.length > 1;
        // Reset to 14sp on every bind because a TBD row shrinks the text and the holder may be
        // reused.
        holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if(item.isVisitTimeTBD()) {
            holder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            hasAMPM = false;
            // Index 0 always exists, since splitting even an empty string yields one element.
            time_ampm[0] = getContext().getString(R.string.enrollment_time_tbd);
        }
        holder.hourAMPM.setVisibility(hasAMPM ? View.VISIBLE : View.GONE);
        holder.hourAMPM.setText(hasAMPM ? time_ampm[1] : "");
        holder.classTime.setText(time_ampm[0]);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }
    /*  Holder pattern  */
    private class MyClassesHolder extends  SectionItemViewHolder {
        TextView staffName;
        TextView className;
        TextView classDate;
        TextView classTime;
        TextView hourAMPM;
        TextView location;
        IconTextView confirmed;
        TextView waitlistUnconfirmed;
        View iconView;
        IconTextView chevron;
        View row;

        public MyClassesHolder(View itemView) {
            super(itemView);
            staffName = (TextView)itemView.findViewById(R.id.class_staff);
            className = (TextView)itemView.findViewById(R.id.class_name);
            classDate = (TextView)itemView.findViewById(R.id.class_day);
            classTime = (TextView)itemView.findViewById(R.id.class_hour);
            hourAMPM = (TextView)itemView.findViewById(R.id.class_ampm);
            location = (TextView)itemView.findViewById(R.id.class_location);

            confirmed = (IconTextView)itemView.findViewById(R.id.confirmed);
            waitlistUnconfirmed = (TextView)itemView.findViewById(R.id.waitlist_unconfirmed);
            iconView = itemView.findViewById(R.id.class_confirmed_icon);
            chevron = (IconTextView)itemView.findViewById(R.id.row_arrow);
            row = itemView.findViewById(R.id.class_row);
            // The time-box restyling below runs once per holder.
            final Context context = getContext();
            final Resources res = context.getResources();
            View rowampm = itemView.findViewById(R.id.class_row_ampm);
            // row_left_bg must be a state list whose enabled state is a layer list with border and
            // background gradient layers, or the casts fail.
            StateListDrawable leftBgDrawableStateList = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowampm.setBackgroundDrawable(leftBgDrawableStateList);

            // Switches temporarily to the enabled state so getCurrent returns that layer, then
            // restores the saved state at the end.
            final int[] currentState = leftBgDrawableStateList.getState();
            leftBgDrawableStateList.setState(new int[]{android.R.attr.state_enabled});
            // mutate() detaches these drawables from shared constant state, so the new stroke and
            // colour do not leak to other users of row_left_bg.
            final LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
            GradientDrawable selectedBgBorder = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable selectedBg = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.background).mutate();
            int backgroundColor = ContextCompat.getColor(context, android.R.color.black);
            // The border keeps more opacity than the fill: with a darkening factor of 0.5, the
            // border alpha is 0.6 and the fill alpha 0.5.
            int borderColor = ColorHelper.setAlpha(backgroundColor, 1.0f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
            int darkenBackgroundColor = ColorHelper.setAlpha(backgroundColor, 1.0f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
            // A dashed stroke whose width, dash length and gap come from dimension resources,
            // converted to pixels.
            selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), borderColor, res.getDimension(R.dimen.schedule_time_border_dash_width), res.getDimension(R.dimen.schedule_time_border_dash_gap));
            selectedBg.setColor(darkenBackgroundColor);
            leftBgDrawableStateList.setState(currentState);
        }
    }

    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
    /**
     * Abbreviated weekday plus two-digit day of month; field initialisers run after the super
     * constructor.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("EEE dd");
}
