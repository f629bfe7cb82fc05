/*
 * Small view helpers. They format currency, dropping decimals for whole amounts unless forced.
 * They animate a progress bar from 0 to its max over a duration, with an end callback. They also
 * detect ellipsis in a TextView and convert dp to pixels.
 */
package com.galrelor.android.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrelor.contracts.interfaces.TaskCallback;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helpers for view hierarchy
 */
public class ViewUtil {

    /**
     * Formats the passed in price with an appropriate currency symbol, decimals (if necessary), and grouping separators
     *
     * @param price  the monetary value to format
     * @param locale the user's locale
     * @return A formatted (and possibly localized) currency price string
     */
    public static String getFormattedCurrency(double price, Locale locale) {
        // Delegates with forceDecimals false, so whole prices print without decimals.
        return getFormattedCurrency(price, locale, false);
    }

    public static String getFormattedCurrency(double price, Locale locale, boolean forceDecimals) {
        NumberFormat currency = NumberFormat.getCurrencyInstance(locale);

        currency.setMaximumFractionDigits(2);
        // price % 1 == 0 means a whole amount: in a US locale 5.0 gives $5, 5.5 gives $5.50, and
        // forceDecimals true gives $5.00.
        if ((price % 1 == 0) && !forceDecimals) {
            currency.setMinimumFractionDigits(0);
        } else {
            currency.setMinimumFractionDigits(2);
        }
        return currency.format(price);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void animateProgressBar(final int millis, final ProgressBar view,
                                          final TaskCallback<Void> animationEndCallback) {
        // Wraps the callback in a listener that reacts only to the end event; start, cancel and
        // repeat do nothing.
        ViewUtil.animateProgressBar(millis, view, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                animationEndCallback.onTaskComplete(null);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void animateProgressBar(final int millis, final ProgressBar view, Animator.AnimatorListener
            animatorListener) {
        // With one value the animator counts from 0 up to the bar's max; with no bar it still runs
        // 0 to 100 so the listener gets its end event.
        final ValueAnimator progress = ValueAnimator.ofInt(view != null ? view.getMax() : 100);

        progress.setDuration(millis);
        // The update listener is added only when a bar exists; each frame sets the progress to the
        // animated Integer.
        if (view != null) {
            progress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    view.setProgress((Integer) valueAnimator.getAnimatedValue());
                }
            });
        }
        progress.addListener(animatorListener);
        progress.start();
    }

    public static boolean isEllipsized(TextView tv) {
        Layout layout = tv.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            for (int line = 0; line < lines; line++) {
                if (layout.getEllipsisCount(line) > 0) {
                    return true;
                }
            }
        } else {
            // No layout yet, so assume the text is ellipsized
            return true;
        }
        // Reached only when a layout exists and no line is ellipsized, including a layout with
        // zero lines.
        return false;
    }

    /*
   * Converts Density-independent Pixels to Pixels
   * DO NOT use this to convert sp units
   */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, rounded
        // to 5.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

}
