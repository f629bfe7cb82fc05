/*
 * Touch listener for a RateReviewDialog that returns false, so the touched view still handles
 * every event itself.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.view.MotionEvent;
import android.view.View;

class RateReviewDialogClosure implements View.OnTouchListener {
    final RateReviewDialog rateReviewDialog;

    RateReviewDialogClosure(RateReviewDialog rateReviewDialog) {
        this.rateReviewDialog = rateReviewDialog;
    }

    // keep the parent from intercepting touches until the gesture ends
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so interception is allowed again on release.
        view.getParent().requestDisallowInterceptTouchEvent(event.getAction() != 1);
        return false;
    }
}
