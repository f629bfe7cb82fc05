/*
 * Shows the user's waitlist entries as rows grouped under month-and-year headers, using the
 * Sectionizer handed to SectionArrayAdapter to choose each entry's header. For each row,
 * bindItemView fills in the class name, an optional duration, the location and the waitlist
 * position, and formats the start time into a day, hour and AM/PM box, falling back to a TBD label
 * when the time is unknown. MyClassesHolder caches the row's views and builds their backgrounds
 * once per holder. Rows are reused, so bindItemView resets the visibility and text size it changes
 * on every bind.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.views.widgets.StateDrawable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMyWaitlistAdapter extends SectionArrayAdapter<WaitlistEntry> {

    /**
     * Start times are split at the first space in bindItemView, so a 12-hour result such as "9:30
     * AM" fills both the hour view and the AM/PM view.
     */
    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
    /**
     * Gives the abbreviated weekday and a two-digit day of month, e.g. a start on the 5th falling
     * on a Tuesday formats as "Tue 05" in an English locale.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("EEE dd");

    /**
     * When false, the duration line stays hidden for every row, whatever the entry's times are.
     */
    private boolean canShowClassLength;
    public ProfileMyWaitlistAdapter(Context context, List<WaitlistEntry> waitlist, boolean canShowClassLength) {
        // Header rows use appointment_header_row with their text in text1. An entry's section is
        // its start month and year in upper case, e.g. "MARCH 2016" in an English locale, and
        // entries without a start time all fall into the "" section.
        super(context, R.layout.appointment_header_row, android.R.id.text1, waitlist,
                new Sectionizer<WaitlistEntry>() {

                    private DateFormat formatter = new SimpleDateFormat("MMMM yyyy");
                    @Override
                    public String getSection(WaitlistEntry item) {
                        return (item.getStartDateTime() != null) ? formatter.format(item.getStartDateTime()).toUpperCase() : "";
                    }
                });
        this.canShowClassLength = canShowClassLength;
    }

    @Override
    protected int getItemResource(int indexPosition) {
        // Every item row uses the same layout, whatever its position.
        return R.layout.profile_myclasses_row;
    }

    @Override
    protected MyClassesHolder createItemViewHolder(int indexPosition, View row) {
        return new MyClassesHolder(row);
    }

    private void applyColorToLeftBg(int color, LayerDrawable background) {
        Context context = getContext();
        Resources res = context.getResources();
        GradientDrawable selectedBgBorder = (GradientDrawable) background.findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable selectedBg = (GradientDrawable) background.findDrawableByLayerId(R.id.background).mutate();

        int borderColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
        int darkenBackgroundColor = ColorHelper.colorByDarkeningOrLighteningTo(color, ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
        selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), borderColor,
                res.getDimension(R.dimen.schedule_time_border_dash_width), res.getDimension(R.dimen.schedule_time_border_dash_gap));
        selectedBg.setColor(darkenBackgroundColor);
    }

    private StateListDrawable createStateDrawableColorBackground(int pressedColor, int normalColor, int disabledColor) {
        StateListDrawable bgDrawableStateList = new StateListDrawable();

        bgDrawableStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        bgDrawableStateList.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(normalColor));
        bgDrawableStateList.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabledColor));

        return bgDrawableStateList;
    }

    @Override
    protected void bindItemView(int indexPosition, RecyclerView.ViewHolder holder, int adapterPosition) {
        WaitlistEntry item = getItem(indexPosition);
        MyClassesHolder theHolder = (MyClassesHolder) holder;
        theHolder.className.setText(Html.fromHtml(item.getClassName()));

        // Both values stay 0 when there is no start time, so diff is 0 and the duration line is
        // hidden.
        long milliseconds1 = 0;
        long milliseconds2 = 0;

        if (item.getStartDateTime() != null) {
            milliseconds1 = item.getStartDateTime().getTime();
            milliseconds2 = item.getEndDateTime().getTime();
        }

        long diff = milliseconds2 - milliseconds1;
        // The staff view is reused here to show the class length, not a staff name.
        if (canShowClassLength && diff > 0) {
            theHolder.staffName.setVisibility(View.VISIBLE);
            // Integer division drops the leftover seconds, e.g. 10:00 to 11:15 is 4,500,000 ms,
            // which gives 75 minutes for the classDuration string.
            long diffMinutes = diff / (60 * 1000);
            String classDuration = getContext().getString(R.string.classDuration, diffMinutes);
            theHolder.staffName.setText(classDuration);
        } else {
            theHolder.staffName.setVisibility(View.GONE);
        }

        // The location is cleared explicitly so a reused row does not keep the previous entry's
        // text.
        if (item.getLocationName() != null) {
            theHolder.location.setText(item.getLocationName());
        } else {
            theHolder.location.setText(null);
        }

        // The confirmed icon is always hidden. The status view instead shows the waitlist
        // position, e.g. position 3 shows "#3".
        theHolder.iconView.setVisibility(View.GONE);
        theHolder.userStatusIcon.setVisibility(View.VISIBLE);
        theHolder.userStatusIcon.setText(String.format("#%1$s", item.getPosition()));

        if (item.getStartDateTime() != null) {
            // Resets the size to 14sp because the TBD paths shrink it to 8sp, and the row may have
            // been one of those before.
            theHolder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            theHolder.classDate.setVisibility(View.VISIBLE);
            Date startDate = item.getStartDateTime();
            theHolder.classDate.setText(dateFormatter.format(startDate));
            String time = timeFormatter.format(item.getStartDateTime());
            // "9:30 AM" splits into ["9:30", "AM"]. A 24-hour result such as "21:30" gives one
            // element, so the AM/PM view is hidden.
            String[] time_ampm = time.split(" ");

            boolean hasAMPM = time_ampm.length > 1;
            // A start equal to the end marks a time that is not yet known. The hour slot shows the
            // TBD text at 8sp instead, and the AM/PM slot is hidden.
            if (item.getStartDateTime().equals(item.getEndDateTime())) {
                theHolder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
                hasAMPM = false;
                time_ampm[0] = getContext().getString(R.string.enrollment_time_tbd);
            }

            theHolder.hourAMPM.setVisibility(hasAMPM ? View.VISIBLE : View.GONE);
            theHolder.hourAMPM.setText(hasAMPM ? time_ampm[1] : "");
            theHolder.classTime.setText(time_ampm[0]);
        } else { //TBD
            theHolder.classTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            theHolder.classDate.setVisibility(View.VISIBLE);
            theHolder.classDate.setText(null);
            theHolder.hourAMPM.setVisibility(View.GONE);
            theHolder.classTime.setText(R.string.enrollment_time_tbd);
        }
    }

    @Override
    protected CharSequence getEmptySectionText() {
        // No text is supplied for the empty-section case.
        return null;
    }


    /**
     * Built once per inflated row. Finding the views and setting up the drawables here keeps that
     * work out of each bind.
     */
    private class MyClassesHolder extends SectionArrayAdapter<WaitlistEntry>.SectionItemViewHolder {
        View row;
        TextView staffName;
        TextView className;
        TextView classDate;
        TextView classTime;
        TextView hourAMPM;
        TextView location;
        TextView userStatusIcon;
        View iconView;

        public MyClassesHolder(View v) {
            super(v);

            staffName = (TextView) v.findViewById(R.id.class_staff);
            className = (TextView) v.findViewById(R.id.class_name);
            classDate = (TextView) v.findViewById(R.id.class_day);
            classTime = (TextView) v.findViewById(R.id.class_hour);
            hourAMPM = (TextView) v.findViewById(R.id.class_ampm);
            location = (TextView) v.findViewById(R.id.class_location);
            userStatusIcon = (TextView) v.findViewById(R.id.user_status_icon);

            iconView = v.findViewById(R.id.class_confirmed_icon);

            Context context = ProfileMyWaitlistAdapter.this.getContext();
            Resources res = context.getResources();
            // The container that holds the day, hour and AM/PM views. It gets the row_left_bg
            // state-list background.
            View rowampm = v.findViewById(R.id.class_row_ampm);

            // The state list is switched to its enabled state only so that getCurrent() returns
            // that state's LayerDrawable. The border and background layers of that drawable are
            // recolored, and then the previous state is restored. Each drawable is mutated so that
            // the color changes do not spread to other rows that share the same resource state.
            StateListDrawable leftBgDrawableStateList = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowampm.setBackgroundDrawable(leftBgDrawableStateList);
            int[] currentState = leftBgDrawableStateList.getState();

            leftBgDrawableStateList.setState(new int[] { android.R.attr.state_enabled });

            LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
            GradientDrawable selectedBgBorder = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable selectedBg = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.background).mutate();

            // Both colors are black with alpha taken from the darkening constant. The border uses
            // only 0.8 of the darkening, so its alpha differs from the fill's by that factor.
            int backgroundColor = ContextCompat.getColor(context, android.R.color.black);

            int borderColor = ColorHelper.setAlpha(backgroundColor, 1.f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
            int darkenBackgroundColor = ColorHelper.setAlpha(backgroundColor, 1.f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
            selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), borderColor,
                    res.getDimension(R.dimen.schedule_time_border_dash_width), res.getDimension(R.dimen.schedule_time_border_dash_gap));
            selectedBg.setColor(darkenBackgroundColor);

            // Restoring the saved state makes the background reflect the row's real state again
            // rather than the forced enabled one.
            leftBgDrawableStateList.setState(currentState);

            // Wraps cell_waitlist in a StateDrawable with normal, pressed and disabled colors,
            // drawn behind the "#n" position label.
            StateDrawable statusIconDrawable = new StateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.cell_waitlist)});
            statusIconDrawable.setNormalColor(ContextCompat.getColor(context, R.color.scheduleLabelNormal));
            statusIconDrawable.setPressedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
            statusIconDrawable.setDisabledColor(ContextCompat.getColor(context, R.color.scheduleLabelUnavailable));

            userStatusIcon.setBackgroundDrawable(statusIconDrawable);
        }
    }
}
