/*
 * Rates and reviews one visit. The visit and the show-visit-info flag travel in the arguments
 * bundle, while the earlier rating, the callback and the dismiss listener sit only in fields set
 * by newInstance. onCreateDialog builds the view and fills it from the earlier rating; onStart
 * swaps in a click listener on the submit button that must run after the dialog is shown.
 * saveReview sends the review; on success the rating is cached, read back for the callback and the
 * dialog closes, and on failure the button comes back and an error dialog shows.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Rating;
import com.galrelor.domain.apiModels.VisitReview;

import timber.log.Timber;

/**
 * Lets the user rate (1 to 5 stars) and review a past visit, or edit the rating given before. The review is
 * saved through the ReviewsService and cached; the saved {@link Rating} is handed to the callback.
 */
public class RateReviewDialog extends DialogFragment {
    /**
     * Keys of the arguments bundle; onCreateDialog and saveReview read the visit back under the
     * same key.
     */
    private static final String ARGS_VISIT = "visit";
    private static final String ARGS_SHOW_VISIT_INFO = "showVisitInfo";

    private Rating rating;
    private TaskCallback<Rating> callback;
    private DialogInterface.OnDismissListener onDismissListener;
    private RatingBar ratingBar;
    private EditText reviewText;

    /**
     * Short form: no dismiss listener and the visit's name and date stay hidden.
     */
    public static RateReviewDialog newInstance(Visit visit, Rating rating, TaskCallback<Rating> callback) {
        return newInstance(visit, rating, callback, null, false);
    }

    /**
     * @param showVisitInfo true to show which visit is rated (name and date), when the dialog is not opened from its row
     */
    public static RateReviewDialog newInstance(Visit visit, Rating rating, TaskCallback<Rating> callback,
                                               DialogInterface.OnDismissListener onDismissListener, boolean showVisitInfo) {
        RateReviewDialog dialog = new RateReviewDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_VISIT, visit);
        args.putBoolean(ARGS_SHOW_VISIT_INFO, showVisitInfo);
        // Unlike the three fields below, the arguments are kept by the fragment framework when it
        // recreates the dialog.
        dialog.setArguments(args);
        dialog.rating = rating;
        dialog.callback = callback;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Visit visit = getArguments().getParcelable(ARGS_VISIT);
        EngageDialog.Builder builder = DialogHelper.getDialogBuilder(getActivity());
        // Inflated with the builder's context rather than the activity's, so the views take
        // whatever theme the builder carries.
        View v = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_rate_review, null, false);

        TextView visitInfo = (TextView) v.findViewById(R.id.rateReviewVisit);
        if (getArguments().getBoolean(ARGS_SHOW_VISIT_INFO)) {
            visitInfo.setText(getString(R.string.rate_review_visit, visit.getName(),
                    DateFormatHelper.getDateString(visit.getStartDateTime())));
        } else {
            visitInfo.setVisibility(View.GONE);
        }
        ratingBar = (RatingBar) v.findViewById(R.id.rateReviewRating);
        reviewText = (EditText) v.findViewById(R.id.rateReviewText);
        reviewText.setOnTouchListener(new RateReviewDialogClosure(this));
        // A null rating means a new review: the bar and the text keep their empty defaults.
        if (rating != null) {
            ratingBar.setRating(rating.getRating());
            reviewText.setText(rating.getReviewText());
        }

        return builder.setTitle(R.string.rate_review_button)
                .setView(v)
                // replaced in onStart so that the dialog stays open while the review is saved
                .setPositiveButton(R.string.rate_review_submit, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button exists only once the dialog is shown, which super.onStart does, so the
        // listener can only be set here.
        final Button submit = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An untouched bar reads 0, so anything under one star gets a hint and the dialog
                // stays open.
                if (ratingBar.getRating() < 1) {
                    Toast.makeText(getContext(), R.string.rate_review_select_rating, Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled while the request runs so a second tap can't send the review twice;
                    // the error path enables it again.
                    submit.setEnabled(false);
                    saveReview(submit);
                }
            }
        });
    }

    private void saveReview(final Button submit) {
        final Visit visit = getArguments().getParcelable(ARGS_VISIT);
        final VisitReview review = new VisitReview();
        review.setVisitId(visit.getId());
        review.setSiteId(Application.getInstance().getCredentialsManager().getGymInfo().getSiteId());
        review.setReviewTypeId(visit.getVisitTypeId());
        // The cast drops any fraction, so a bar reading 3.5 is sent as 3.
        review.setRating((int) ratingBar.getRating());
        // Trimmed text; an empty review is still sent with its rating.
        review.setReviewText(reviewText.getText().toString().trim());

        MbDataService.getServiceInstance().loadReviewsService().addReview(review, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                // Caching first lets getRating below, keyed by the visit id, return the rating
                // just saved.
                MBCacheService.getInstance().addRating(review);
                if (callback != null) {
                    callback.onTaskComplete(MBCacheService.getInstance().getRating(visit.getId()));
                }
                // The answer can arrive after the activity saved its state, when a plain dismiss
                // would throw.
                dismissAllowingStateLoss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Saving the review of visit %d failed", visit.getId());
                // Lets the user retry with the same stars and text.
                submit.setEnabled(true);
                new DialogHelper(getActivity()).showErrorDialog(error);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal: cancel, back, and the dismiss after a successful save.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
