/*
 * Rating bar that, after the standard touch handling, recomputes the rating from the touch x
 * position and keeps it so getRating reports that value.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AccurateRatingBar extends AppCompatRatingBar {
    /**
     * Last rating set by an enabled touch; null until then, when getRating falls back to the
     * superclass value.
     */
    private Float rating = null;
    public AccurateRatingBar(Context context) {
        super(context);
    }

    public AccurateRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccurateRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Rounds the touched position up to a whole star.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = super.onTouchEvent(event);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int totalPaddingLeftRight = paddingRight + paddingLeft;
        int width = getWidth() - totalPaddingLeftRight;
        if(isEnabled() && width > 0) {
            // Example: 5 stars, 500 pixels of content, a touch 230 pixels past the left padding
            // gives 0.46, then 2.3, rounded up to 3; touches outside the bar are clamped to 0 or
            // 5.
            float touchPercentage = (event.getX() - paddingLeft) / width;
            rating = (float) Math.ceil(getNumStars() * touchPercentage);
            if(rating > getNumStars()) {
                rating = (float) getNumStars();
            }
            if(rating < 0) {
                rating = 0f;
            }
            setRating(rating);
        }
        return returnValue;
    }

    @Override
    public float getRating() {
        return rating != null ? rating : super.getRating();
    }
}
