/*
 * Shows Rating reviews in a RecyclerView and can add one trailing null entry that is drawn as a
 * progress row while more reviews load. getItemViewType picks the row type by checking whether the
 * entry is null. Adding, replacing, removing and updating ratings each call the matching notify
 * method so the list can animate the change. Reviews are found by visit id for update and delete.
 * Review rows report taps through the TaskCallback given when they are created.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CircleImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.views.widgets.StarBar;
import com.galrelor.connect.utils.TimeUtils;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Stays true when no GymSettings are given. Otherwise it follows the gym's instructor-name
     * setting.
     */
    private boolean showInstructor = true;
    /**
     * A null entry in ratingList maps to this type and is drawn as the progress row.
     */
    final private static int VIEW_PROGRESS_LOADER = 0;
    final private static int VIEW_REVIEW_ITEM = 1;
    private boolean loadingMore = false;
    private List<Rating> ratingList = new ArrayList<>();
    private TaskCallback<Rating> itemOnClickListener;

    public ReviewAdapter(Context context, GymSettings gymSettings){
        this.context = context;
        if (gymSettings != null) {
            showInstructor = gymSettings.isInstructorNameAvailable();
        }
    }

    /**
     * The new items are reported starting at the old size, e.g. with 10 ratings, adding 5 reports
     * an insert at positions 10 through 14.
     */
    public void addRatings(List<Rating> ratings) {
        int oldSize = ratingList.size();
        ratingList.addAll(ratings);
        notifyItemRangeInserted(oldSize, ratings.size());
    }

    public void addRatings(Rating[] ratings) {
        addRatings(Arrays.asList(ratings));
    }

    public void setRatings(Rating[] ratings){
        setRatings(Arrays.asList(ratings));
    }

    /**
     * Replaces the whole contents and redraws everything, which also drops any loader placeholder.
     */
    public void setRatings(List<Rating> ratings){
        ratingList.clear();
        ratingList.addAll(ratings);
        notifyDataSetChanged();
    }

    public void clearRatings() {
        ratingList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than VIEW_REVIEW_ITEM gets the progress layout.
        switch (viewType) {
            case VIEW_REVIEW_ITEM:
                // The listener is handed to each holder when it is created, so
                // setItemOnClickListener must be called before rows are created. Holders built
                // earlier keep the listener they were given.
                viewHolder = new ReviewRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_review_row, parent, false), itemOnClickListener);
                break;
            default:
                viewHolder = new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type decides the binding. Progress rows take no data and only have their bar
        // set to indeterminate.
        if (holder instanceof ReviewRowHolder) {
            Rating rating = ratingList.get(position);
            ((ReviewRowHolder) holder).setRating(context, rating, showInstructor);
        } else {
            ((ProgressBarHolder) holder).setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return ratingList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ratingList.get(position) == null ? VIEW_PROGRESS_LOADER : VIEW_REVIEW_ITEM;
    }

    /**
     * At most one placeholder is added, tracked by loadingMore. For example, with 20 ratings,
     * passing true adds null at position 20. Passing false later removes it only if the last entry
     * is still null, and it reports removal at 20 because the size is back to 20.
     */
    public void setLoadingMore(boolean isLoadingMore) {
        if (isLoadingMore && !loadingMore) {
            loadingMore = true;
            ratingList.add(null);
            notifyItemInserted(ratingList.size() - 1);
        } else if (!isLoadingMore && loadingMore) {
            loadingMore = false;
            if (ratingList.get(ratingList.size() - 1) == null) {
                ratingList.remove(ratingList.size() - 1);
                notifyItemRemoved(ratingList.size());
            }
        }
    }

    /**
     * Scans from the front and returns the first entry with a matching visit id, or -1 when none
     * matches.
     */
    public int getReviewPositionByVisitId(long visitId) {
        for (int i=0;i <ratingList.size(); i++){
            if (ratingList.get(i).getVisitId() == visitId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when the visit id is not in the list.
     */
    public void deleteReview(long visitId){
        int position = getReviewPositionByVisitId(visitId);
        if (position >= 0) {
            ratingList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Matches on the incoming rating's visit id and swaps in the new object in place, so the row
     * keeps its position.
     */
    public void updateReview(Rating rating){
        int position = getReviewPositionByVisitId(rating.getVisitId());
        if (position >= 0) {
            ratingList.set(position, rating);
            notifyItemChanged(position);
        }
    }

    public void setItemOnClickListener(TaskCallback<Rating> listener){
        itemOnClickListener = listener;
    }

    /**
     * View holder for review item
     */
    public static class ReviewRowHolder extends RecyclerView.ViewHolder {

        /**
         * Replaced on each bind, so a tap always reports the rating currently shown in this row.
         */
        private Rating rating;
        private CircleImageView raterProfileImage;
        private StarBar starBar;
        private TextView raterName;
        private TextView visitName;
        private TextView visitStaff;
        private TextView reviewText;
        private TextView visitDate;

        public ReviewRowHolder(final View v, final TaskCallback<Rating> itemOnClickListener) {
            super(v);
            raterProfileImage = (CircleImageView) v.findViewById(R.id.rating_row_user_image);
            starBar = (StarBar) v.findViewById(R.id.rating_row_rating_bar);
            raterName = (TextView) v.findViewById(R.id.rating_row_rater_name);
            visitName = (TextView) v.findViewById(R.id.rating_row_visit_name);
            visitStaff = (TextView) v.findViewById(R.id.rating_row_visit_staff);
            reviewText = (TextView) v.findViewById(R.id.rating_row_review_text);
            visitDate = (TextView) v.findViewById(R.id.rating_row_visit_date);
            raterProfileImage.setFillColorResource(R.color.menuPrimaryText);
            raterProfileImage.setBorderColorResource(R.color.menuPrimaryText);
            raterProfileImage.setDefaultImageResId(R.drawable.staff_profile);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnClickListener.onTaskComplete(rating);
                }
            });
        }

        public void setRating(Context context, Rating rating, boolean showInstructor){
            this.rating = rating;
            starBar.setStarRating(rating.getRating());
            raterName.setText(context.getString(R.string.rating_by, rating.getUserFirstNameLastInitial()));
            visitName.setText(rating.getVisitName());
            // The instructor line appears only when there is a staff name and the gym allows
            // instructor names. Otherwise it is cleared so a reused row shows no stale name.
            if (!TextUtils.isEmpty(rating.getStaffName()) && showInstructor) {
                visitStaff.setText(context.getString(R.string.visit_with, rating.getStaffName()));
            } else {
                visitStaff.setText("");
            }
            if(!TextUtils.isEmpty(rating.getReviewText())){
                // Surrounding whitespace is trimmed from the review text. A null or empty review
                // clears the view.
                reviewText.setText(rating.getReviewText().trim());
            } else {
                reviewText.setText("");
            }
            // Loads the rater's picture through the shared image loader from MbDataService.
            // staff_profile, set in the constructor, is the default image.
            raterProfileImage.setImageUrl(rating.getUserImageUrl(), MbDataService.getServiceInstance().getImageLoader());
            visitDate.setText(TimeUtils.LONG_MONTH_DATE_YEAR_FORMAT.format(rating.getCreatedDate()));
        }
    }

    /**
     * Progress Holder
     */
    public static class ProgressBarHolder extends RecyclerView.ViewHolder {
        /**
         * The progress row's bar. setIndeterminate is the only setting this holder changes on it.
         */
        private ProgressBar progressBar;
        public ProgressBarHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        }

        public void setIndeterminate(boolean indeterminate){
            progressBar.setIndeterminate(indeterminate);
        }
    }
}
