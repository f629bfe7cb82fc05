/*
 * Shows a person's visits as rows grouped under uppercased weekday-and-date headers. Each row
 * shows the staff name when allowed, the location, the visit name decoded from HTML, a time range
 * or a TBD label, and rate/review controls for visits that have ended. Whether a visit already has
 * a rating is read from the MBCacheService cache by visit id. Tapping the button or the star bar
 * opens RateReviewDialog on the stored activity's support fragment manager, and its callback
 * refreshes the list.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.domain.Rating;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ProfileMyAttendanceAdapter extends SectionArrayAdapter<Visit> {

    /**
     * When false, the staff line is hidden on every row, whatever the visit holds.
     */
    private boolean showStaffName;
    /**
     * When true, rate/review controls never appear, even for ended visits.
     */
    private final boolean hideRateReview;
    /**
     * Kept for its support fragment manager, which enableRating needs to show the dialog.
     */
    private FragmentActivity activity;

    public ProfileMyAttendanceAdapter(final FragmentActivity activity, final List<Visit> data, final boolean canShowStaffName, final boolean hideRateReview) {
        super(activity, R.layout.appointment_header_row, android.R.id.text1, data, new Sectionizer<Visit>() {
            // Each adapter's sectionizer owns this SimpleDateFormat, which is not thread-safe and
            // uses the default locale; headers read as full weekday, " / ", full month name and
            // day number.
            private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM d");

            @Override
            public String getSection(Visit item) {
                // A visit with no start time gets an empty section string instead of a formatted
                // date.
                return (item.getStartDateTime() != null) ? formatter.format(item.getStartDateTime()).toUpperCase()
                        : "";
            }
        });
        this.showStaffName = canShowStaffName;
        this.hideRateReview = hideRateReview;
        this.activity = activity;

    }

    @Override
    protected int getItemResource(int position) {
        return R.layout.profile_myattendance_row;
    }

    @Override
    protected VisitHolder createItemViewHolder(int position, View itemView) {
        return new VisitHolder(itemView);
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        Visit item = getItem(position);

        // The cast holds because createItemViewHolder always returns a VisitHolder for item rows.
        VisitHolder holder = (VisitHolder)viewHolder;
        holder.setVisit(item);
    }

    @Override
    protected CharSequence getEmptySectionText() {
        return null;
    }
    /*  Holder pattern  */
    private class VisitHolder extends RecyclerView.ViewHolder {
        private TextView staffName;
        private TextView visitName;
        private TextView visitTime;
        private TextView location;
        private Button rateReviewButton;
        private StarBar starBar;

        public VisitHolder(View itemView) {
            super(itemView);
            staffName = (TextView)itemView.findViewById(R.id.visit_staff);
            visitName = (TextView)itemView.findViewById(R.id.visit_name);
            visitTime = (TextView)itemView.findViewById(R.id.visit_time);
            location = (TextView)itemView.findViewById(R.id.visit_location);

            rateReviewButton = (Button) itemView.findViewById(R.id.rate_review_button);
            starBar = (StarBar)itemView.findViewById(R.id.rate_review_starbar);

            // Runs once per holder, not per bind, so the colour survives recycling without being
            // reapplied.
            FMAButtonHelper.setButtonBackgroundColor(rateReviewButton, ContextCompat.getColor(getContext(), R.color.successAction));

        }

        /**
         * Every field is set or reset on each call, because a recycled holder still carries views
         * from the visit it showed before.
         */
        void setVisit(final Visit visit) {
            // staff
            if (showStaffName && visit.getStaff() != null && !TextUtils.isEmpty(visit.getStaff().getName())) {
                staffName.setVisibility(View.VISIBLE);
                staffName.setText(visit.getStaff().getName());
            } else {
                staffName.setVisibility(View.GONE);
            }

            //location
            if(visit.getLocation() != null) {
                location.setText(visit.getLocation().getName());
            }
            else {
                // Clears any location text left over from an earlier visit on this recycled row.
                location.setText(null);
            }

            // name
            visitName.setText(Html.fromHtml(visit.getName()));

            // time
            String visitTimeString = "";
            // TBD wins even when a start time exists; otherwise only the start is shown if there
            // is no end, else "start - end".
            if(visit.isVisitTimeTBD() || visit.getStartDateTime() == null) {
                visitTimeString = getContext().getString(R.string.enrollment_time_tbd);
            }
            else {
                if (visit.getEndDateTime() == null) {
                    visitTimeString = timeFormatter.format(visit.getStartDateTime());
                } else {
                    visitTimeString = String.format("%s - %s",
                            timeFormatter.format(visit.getStartDateTime()),
                            timeFormatter.format(visit.getEndDateTime()));
                }

            }
            visitTime.setText(visitTimeString);

            // A visit id of zero disables rating. A null end time counts as not ended, so such a
            // visit never offers rating.
            boolean allowReview = (visit.getId() != 0);
            boolean visitEnded = (visit.getEndDateTime() != null && visit.getEndDateTime().getTime() < System.currentTimeMillis());
            if(!hideRateReview && allowReview && visitEnded) {
                enableRating(visit);
            }
            else {
                hideRating();
            }
        }


        /**
         * Builds one listener that captures this visit and attaches it to the button, and to the
         * star bar when a rating exists.
         */
        void enableRating(final Visit visit) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the cached rating, which is null when the visit has not
                    // been rated yet.
                    RateReviewDialog.newInstance(visit, MBCacheService.getInstance().getRating(visit.getId()), new TaskCallback<Rating>() {
                        @Override
                        public void onTaskComplete(Rating result) {
                            // Re-reads the cache so this holder switches label and stars, then
                            // rebinds every row.
                            enableRating(visit);
                            notifyDataSetChanged();
                        }
                    }).show(activity.getSupportFragmentManager(), "RateReviewDialog");
                }
            };
            rateReviewButton.setVisibility(View.VISIBLE);
            rateReviewButton.setOnClickListener(onClickListener);
            rateReviewButton.setEnabled(true);
            rateReviewButton.setOnClickListener(onClickListener);
            rateReviewButton.setVisibility(View.VISIBLE);
            // A null rating gives the "rate" label and hides the stars; otherwise the label reads
            // "edit" and the stars show the stored value.
            Rating rating = MBCacheService.getInstance().getRating(visit.getId());
            if(rating == null) {
                starBar.setVisibility(View.GONE);
                rateReviewButton.setText(R.string.rate_review_button);
            }
            else {
                rateReviewButton.setText(R.string.edit_review_button);
                starBar.setVisibility(View.VISIBLE);
                starBar.setStarRating(rating.getRating());
                starBar.setOnClickListener(onClickListener);
            }
        }

        void hideRating() {
            rateReviewButton.setVisibility(View.GONE);
            // Removing the listener stops a recycled, hidden button from opening a dialog for an
            // earlier visit.
            rateReviewButton.setOnClickListener(null);
            starBar.setVisibility(View.GONE);
        }
    }

    /**
     * Set up when the adapter is built and shared by every holder for start and end times.
     */
    private final DateFormat timeFormatter = DateFormatHelper.getSupportedTimeFormatter();
}
