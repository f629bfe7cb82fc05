/*
 * Shows a list of gym classes grouped into day sections and colours each row by booking status.
 * The base section adapter owns the items and section rows; this subclass turns each class's
 * status into a view type with getItemViewType, and bindItemView then uses that type to pick
 * colours and icons. The filter and filteredItems methods narrow the list to classes taught by
 * selected staff. The gymSettings value must be set before any row holder is created or bound,
 * because both read it without a null check.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.widgets.StateDrawable;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;
import com.galrelor.domain.Status;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassArrayAdapter extends SectionArrayAdapter<ClassTypeObject> {
    /**
     * Time-of-day formatter used by bindView; its output is split on a space to separate the hour
     * from any AM/PM marker.
     */
    private final DateFormat formatter = DateFormatHelper.getSupportedTimeFormatter();
    private GymSettings gymSettings;
    private Filter filter;
    /**
     * Staff whose classes stay visible; null or empty means no staff filtering.
     */
    private List<Staff> staffFilter;
    private boolean isSubsInRed;

    public ClassArrayAdapter(Context context, List<ClassTypeObject> items,
                             GymSettings gymSettings, boolean isSubsInRed) {
        // Section rows use the header layout with the standard text1 view for the title, and the
        // sectionizer below decides which section each class belongs to.
        super(context, R.layout.appointment_header_row, android.R.id.text1, items,
                new SectionArrayAdapter.Sectionizer<ClassTypeObject>() {
                    private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");

                    @Override
                    public String getSection(ClassTypeObject item) {
                        // Classes with the same start day share one upper-cased section title, and
                        // classes with no start date all fall into the section with an empty
                        // title.
                        return (item.getStartDate() != null) ? formatter.format(item.getStartDate()).toUpperCase()
                                : "";
                    }
                });
        this.gymSettings = gymSettings;

        this.isSubsInRed = isSubsInRed;
    }

    @Override
    public int getItemViewType(int position) {

        // Section rows take the types -55 and -56 from the base adapter; every other row takes its
        // type from the class status id.
        int viewType = super.getItemViewType(position);

        // section rows keep the type given by the base adapter
        if (viewType == -55
                || viewType == -56) {
            return viewType;
        }

        // Exception. We should never hit this if we've passed inputs correctly
        ClassTypeObject item = getItem(position);
        if (item != null) {
            // Counts as true only when the setting is present and explicitly true, so a null
            // setting behaves like false.
            boolean isSubstitibleClass = (gymSettings != null
                    && gymSettings.isAllowMobileSignup() != null && gymSettings.isAllowMobileSignup());
            Status classStatus = item.getStatus();
            viewType = classStatus.getId();

            // SWAP OUT SOME STATUS TO ADJUST VISIBILITY COLORS
            if (!isSubstitibleClass && item.isAvailable()
                    && !item.isFull() && !item.onTheWaitlist()) {
                // Type 11 gets plain normal colours with the booked count hidden. For example,
                // with mobile signup off, an available class that is not full and not waitlisted,
                // with status id 1, becomes type 11 instead of 1 and so gets no people icon.
                viewType = 11;
            }
        } else {
            viewType = 0;
        }

        return viewType;

    }


    private void setBackgroundColor(ClassHolder holder, @ColorInt int color) {
        holder.row_bg.setColor(color);
    }

    /**
     * Returns the index of the first row whose class is available. For example, with a header at
     * 0, a passed class at 1 and an available class at 2, the result is 2. When no row qualifies,
     * the loop runs to the end and the result equals getItemCount().
     */
    public int getFirstActiveItemPosition() {
        int position = 0;
        int maxItemCount = getItemCount();

        for (; position < maxItemCount; position++) {
            int viewType = getItemViewType(position);

            // Ignore headers and items without a type
            if (viewType != -55 && viewType != 0) {

                ClassTypeObject item = getItem(position);

                if (item.isAvailable()) {
                    break;
                }
            }
        }

        return position;
    }

    /**
     * A row is enabled only when its class is neither cancelled nor already over; the result
     * drives the row's enabled state, the arrow, and whether the status icon shows.
     */
    private boolean isRowEnabled(ClassTypeObject item) {
        boolean isRowEnabled = true;
        boolean isClassCancelled = item.isCancelled();
        boolean hasClassPassed = item.hasClassPassed();
        isRowEnabled = isRowEnabled && !isClassCancelled;
        isRowEnabled = isRowEnabled && !hasClassPassed;
        return isRowEnabled;
    }

    /**
     * Stores the staff list and then runs the Filter; the constraint string is not used, because
     * the selection is done in filteredItems.
     */
    public void filter(List<Staff> staffFilter) {
        this.staffFilter = staffFilter;
        getFilter().filter("");
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering, which Android runs off the UI
        // thread, returns empty results. publishResults, which runs on the UI thread, makes the
        // base adapter re-run filteredItems and then refresh the list.
        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                filterItems();
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Drops the stored filter and staff list without refreshing the rows; items are next narrowed
     * by filteredItems with no staff set, so every item passes.
     */
    public void clearFilter() {
        filter = null;
        staffFilter = null;
    }

    @Override
    protected ArrayList<ClassTypeObject> filteredItems(ArrayList<ClassTypeObject> items) {
        ArrayList<ClassTypeObject> filteredItems = new ArrayList<ClassTypeObject>();
        for (ClassTypeObject item : items) {
            boolean add = false;
            boolean isStaffFilterSet = false;
            isStaffFilterSet = staffFilter != null && staffFilter.size() > 0;

            add = !isStaffFilterSet;

            boolean containsStaffInfo = false;
            if (isStaffFilterSet) {
                Staff itemStaff = item.getStaff();
                if (itemStaff != null) {
                    for (Staff staff : staffFilter) {
                        if (itemStaff.getId() == staff.getId()) {
                            containsStaffInfo = true;
                            break;
                        }
                    }
                }
            }
            add = add || containsStaffInfo;
            if (add) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    @Override
    protected int getItemResource(int viewType) {
        // Every class row uses one layout whatever its type; only the colouring differs by type.
        return R.layout.class_row;
    }

    @Override
    protected SectionArrayAdapter<ClassTypeObject>.SectionItemViewHolder createItemViewHolder(int viewType, View holder) {
        return new ClassHolder(holder);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder vholder, int viewType) {

        // getItem is given the adapter position, and the base adapter maps it to the class item.
        ClassTypeObject item = getItem(position);
        ClassHolder holder = (ClassHolder) vholder;

        /*
            Initially bind to data
         */
        bindView(holder, item, viewType);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return getContext().getString(R.string.no_classes);
    }

    /**
     * Caches the row's views and the drawables whose colours are changed per row, so binding does
     * not look them up again.
     */
    private class ClassHolder extends SectionItemViewHolder {
        TextView hour;
        TextView hourAMPM;
        TextView className;
        TextView classInstructor;
        TextView classTotalBooked;
        TextView userStatusIcon;
        IconTextView rowArrow;
        View row;
        GradientDrawable rowampm_border, rowampm_background;
        ColorDrawable row_bg;

        public ClassHolder(View holder) {
            super(holder);

            Context context = getContext();
            Resources res = context.getResources();
            hour = (TextView) holder.findViewById(R.id.class_hour);
            hourAMPM = (TextView) holder.findViewById(R.id.class_ampm);
            className = (TextView) holder.findViewById(R.id.class_name);
            classInstructor = (TextView) holder.findViewById(R.id.class_instructor);
            classTotalBooked = (TextView) holder.findViewById(R.id.class_total_booked);
            userStatusIcon = (TextView) holder.findViewById(R.id.user_status_icon);
            rowArrow = (IconTextView) holder.findViewById(R.id.row_arrow);

            row = holder.findViewById(R.id.class_row);
            View rowampm = holder.findViewById(R.id.class_row_ampm);

            // The row background is a state list. It is switched to the plain enabled state only
            // long enough to grab that state's ColorDrawable. Mutating it lets setBackgroundColor
            // recolour this row without affecting other drawables loaded from the same resource.
            StateListDrawable rowBgDrawableStateList = (StateListDrawable) ContextCompat.getDrawable(getContext(), R.drawable.class_row_bg);
            row.setBackgroundDrawable(rowBgDrawableStateList);
            int[] currentState = rowBgDrawableStateList.getState();
            // forget the pressed state and everything else
            rowBgDrawableStateList.setState(new int[]{android.R.attr.state_enabled});
            row_bg = (ColorDrawable) rowBgDrawableStateList.getCurrent().mutate();
            // set the state back to the prior value
            rowBgDrawableStateList.setState(currentState);

            StateListDrawable leftBgDrawableStateList = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowampm.setBackgroundDrawable(leftBgDrawableStateList);
            currentState = leftBgDrawableStateList.getState();
            // forget the pressed state and everything else
            leftBgDrawableStateList.setState(new int[]{android.R.attr.state_enabled});
            // The same trick gives the time box's enabled-state layers. The border layer gets a
            // dashed stroke and the background layer a fill, both made from black with a reduced
            // alpha.
            LayerDrawable bgSelectedDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();

            GradientDrawable bgSelectBorder = (GradientDrawable) bgSelectedDrawable.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable bgSelectBackground = (GradientDrawable) bgSelectedDrawable.findDrawableByLayerId(R.id.background).mutate();
            int baseColor = ContextCompat.getColor(context, android.R.color.black);
            // Alpha is 1 minus the darkening constant scaled by 0.8, so the stroke is more opaque
            // than the fill, which uses 1 minus the full constant. For example, if the constant
            // were 0.5, the stroke alpha would be 0.6 and the fill alpha 0.5.
            int strokeColor = ColorHelper.setAlpha(baseColor,
                    1.0f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * 0.8f);
            int backgroundColor = ColorHelper.setAlpha(baseColor,
                    1.0f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);


            bgSelectBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width), strokeColor,
                    res.getDimension(R.dimen.schedule_time_border_dash_width),
                    res.getDimension(R.dimen.schedule_time_border_dash_gap));
            bgSelectBackground.setColor(backgroundColor);

            // set the state back to the prior value
            leftBgDrawableStateList.setState(currentState);
            // After the prior state is restored, the layer current in that state supplies the
            // border and background stored on the holder.
            LayerDrawable bgDrawable = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();
            rowampm_border = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.border);
            rowampm_background = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.background);

            // INVISIBLE rather than GONE keeps the instructor line's space, so row heights stay
            // the same whether or not names are shown.
            if (!gymSettings.isInstructorNameAvailable() && !ApplicationConstants.CUSTOMIZATIONS_SHOW_SESSION_TYPE_NAME_IN_SCHEDULE) {
                classInstructor.setVisibility(View.INVISIBLE);
            } else {
                classInstructor.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setGymSettings(GymSettings gymSettings) {
        this.gymSettings = gymSettings;
    }

    private void setItemViewColors(ClassHolder holder, ClassTypeObject item, int viewType) {
        Context context = getContext();
        // Holders are recycled, so the status icon is hidden first. Only the booked and waitlisted
        // cases show it again.
        holder.userStatusIcon.setVisibility(View.GONE);

        int textColorId = R.color.scheduleLabelNormal;
        int backgroundColorId = R.color.scheduleBackgroundNormal;

        // Any view type not listed keeps the normal label and background colours set above.
        switch (viewType) {
            case 9:
                holder.classTotalBooked.setVisibility(View.GONE);
                break;
            case 1:
            case 6:
            case 19:
                textColorId = R.color.scheduleLabelNormal;
                backgroundColorId = R.color.scheduleBackgroundNormal;

                StateDrawable peopleDrawable = new StateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.cell_people)});
                peopleDrawable.setNormalColor(ContextCompat.getColor(context, textColorId));
                peopleDrawable.setPressedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
                peopleDrawable.setDisabledColor(ContextCompat.getColor(context, R.color.scheduleLabelUnavailable));
                holder.classTotalBooked.setCompoundDrawablesWithIntrinsicBounds(null, peopleDrawable, null, null);
                break;
            case 2:
            case 12:
            case 14:
            case 16:
                textColorId = R.color.scheduleLabelBooked;
                backgroundColorId = R.color.scheduleBackgroundBooked;

                holder.classTotalBooked.setVisibility(View.GONE);
                // The check icon appears only on enabled rows, so cancelled or past bookings show
                // booked colours without the icon.
                holder.userStatusIcon.setVisibility(isRowEnabled(item) ? View.VISIBLE : View.GONE);

                holder.userStatusIcon.setBackgroundDrawable(
                        new IconDrawable(context, FontAwesomeIcons.fa_check_circle_o)
                                .colorRes(textColorId).sizeDp(25));


                break;
            case 11:
                holder.classTotalBooked.setVisibility(View.GONE);

                textColorId = R.color.scheduleLabelNormal;
                backgroundColorId = R.color.scheduleBackgroundNormal;
                break;
            case 13:
                textColorId = R.color.scheduleLabelWaitlisted;
                backgroundColorId = R.color.scheduleBackgroundWaitlisted;

                holder.classTotalBooked.setVisibility(View.GONE);
                holder.userStatusIcon.setVisibility(isRowEnabled(item) ? View.VISIBLE : View.GONE);

                StateDrawable booleanDrawable = new StateDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.cell_waitlist)});
                booleanDrawable.setNormalColor(ContextCompat.getColor(context, textColorId));
                booleanDrawable.setPressedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
                booleanDrawable.setDisabledColor(ContextCompat.getColor(context, R.color.scheduleLabelUnavailable));
                holder.userStatusIcon.setBackgroundDrawable(booleanDrawable);
                break;
        }

        setBackgroundColor(holder, ContextCompat.getColor(context, backgroundColorId));

        // A ColorStateList uses the first entry whose states match. Disabled is therefore listed
        // before pressed, and the enabled default comes last, so a disabled row never shows the
        // pressed colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_enabled} // default
        };

        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.scheduleLabelUnavailable),
                ContextCompat.getColor(context, R.color.scheduleLabelSelected),
                ContextCompat.getColor(context, textColorId)
        };

        // One shared colour list makes every label in the row turn grey when the row is disabled
        // and switch colour together when pressed.
        ColorStateList myList = new ColorStateList(states, colors);
        holder.classTotalBooked.setTextColor(myList);
        holder.classInstructor.setTextColor(myList);
        holder.className.setTextColor(myList);
        holder.hour.setTextColor(myList);
        holder.hourAMPM.setTextColor(myList);

        holder.rowArrow.setTextColor(myList);
        holder.userStatusIcon.setTextColor(myList);
    }

    /**
     * Colours come first because they depend only on the view type. The text set after may depend
     * on colours already applied, as the instructor line copies the hour's text colours.
     */
    public void bindView(ClassHolder holder, ClassTypeObject item, int viewType) {

        /*
           Set all the colors and drawables of Holder View
         */
        setItemViewColors(holder, item, viewType);

        Context context = getContext();

        // Clears the waitlist number left from a recycled row; it is set again below only when the
        // class has a waitlist id.
        holder.userStatusIcon.setText("");

        boolean isClassCancelled = item.isCancelled();
        boolean isRowEnabled = isRowEnabled(item);

        holder.row.setEnabled(isRowEnabled);
        holder.rowArrow.setVisibility((isRowEnabled) ? View.VISIBLE : View.GONE);

        boolean hideSpaceAvailable = false;
        // The free-space count is hidden for classes the user is booked or waitlisted on, and for
        // classes with zero capacity.
        hideSpaceAvailable = item.isBooked() || item.onTheWaitlist();
        if (!hideSpaceAvailable) {
            hideSpaceAvailable = (item.getCapacity() == 0);
        }

        // Only an explicit FALSE hides the count; a null setting leaves it as decided above.
        hideSpaceAvailable = hideSpaceAvailable || Boolean.FALSE.equals(gymSettings.isSpaceInClassAvailable());

        // Sets the final visibility of the booked count, replacing any visibility chosen in
        // setItemViewColors for this view.
        holder.classTotalBooked.setVisibility(hideSpaceAvailable ? View.GONE : View.VISIBLE);

        boolean isRTL = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL);
        FontAwesomeIcons rowArrowIcon = isRTL ?
                FontAwesomeIcons.fa_chevron_left :
                FontAwesomeIcons.fa_chevron_right;
        // Iconify reads the braced key as an icon. In right-to-left locales the chevron points
        // left, so the arrow always points toward the row's end.
        holder.rowArrow.setText("{" + rowArrowIcon.key() + "}");


        // set time
        String time = formatter.format(item.getStartDate());
        // For example, "7:30 PM" splits into "7:30" for the hour and "PM" for the second view,
        // while "19:30" gives one part, so the AM/PM view is hidden.
        String[] time_ampm = time.split(" ");
        boolean hasAMPM = (time_ampm.length > 1);

        if(item.isClassTimeTBD()) {
            hasAMPM = false;
            // A class with a time still to be decided shows that text in the hour view and hides
            // AM/PM, whatever the formatter returned.
            time_ampm[0] = context.getString(R.string.enrollment_time_tbd);
        }

        holder.hourAMPM.setVisibility(hasAMPM ? View.VISIBLE : View.GONE);
        holder.hourAMPM.setText(hasAMPM ? time_ampm[1] : "");

        holder.hour.setText(time_ampm[0]);
        holder.className.setText(Html.fromHtml(item.getName()));
        List<String> classInstructorText = new ArrayList<String>();

        // Only one message is added, in priority order: cancelled first, then full, then the
        // instructor name when names are enabled.
        if (isClassCancelled) {
            classInstructorText.add(context.getString(R.string.class_cancelled));
        } else if (item.isFull()) {
            classInstructorText.add(context.getString(R.string.class_full));
        } else if (gymSettings.isInstructorNameAvailable()) {

            Staff staff = item.getStaff();
            String staffName = (staff != null ) ? Html.fromHtml(staff.getFullName()).toString() : "";
            holder.classInstructor.setTextColor(holder.hour.getTextColors());

            classInstructorText.add(staffName);
        }

        // Several entries would be joined with " | ". When the list is empty, the instructor
        // view's text is left as it was.
        if (classInstructorText.size() > 1) {
            String[] classInstructor_array = new String[classInstructorText.size()];
            holder.classInstructor.setText(StringUtil
                    .join(classInstructorText.toArray(classInstructor_array), " | "));
        } else if (classInstructorText.size() == 1) {
            holder.classInstructor.setText(classInstructorText.get(0));
        }


        if (item.getWaitlistID() > 0) {
            // Shows the user's waitlist position, such as "#3", in the status icon.
            holder.userStatusIcon.setText(String.format("#%1$d", item.getWaitlistPosition()));
        }

        if (holder.classTotalBooked.getVisibility() == View.VISIBLE
                && item.getCapacity() > 0) {

            // For example, with capacity 20 and 12 registered, 8 places remain, so the text is
            // built from 12 and 20. With 0 or fewer places, the text says the waitlist is open if
            // the class allows one, and otherwise that the class is full.
            int capacity = item.getCapacity();
            int totalBooked = item.getNumberRegistered();
            int leftSpace = capacity - totalBooked;
            String cellContent;
            boolean isWaitlistAvailable = item.isWaitlistable();

            if (leftSpace > 0) {
                cellContent = context.getString(R.string.class_space_left,
                        totalBooked, capacity);
            } else if (isWaitlistAvailable) {
                cellContent = context.getString(R.string.class_wait_list);
            } else {
                cellContent = context.getString(R.string.class_full);
            }

            holder.classTotalBooked.setText(cellContent);
        }
    }
}
