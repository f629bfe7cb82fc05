/*
 * Draws a menu icon: a drawable loaded from resources, tinted with a colour the caller sets, with
 * an optional short bold text label centred over it. The constructor loads and mutates the icon
 * and sets up the text paint. The setters store the colour, text colour and label, then call
 * invalidateSelf so the host redraws. Bounds given to this drawable are passed straight to the
 * icon, and draw reads those icon bounds to centre the label, so setBounds must run before the
 * first draw.
 */
package com.weldaza.fma.views.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.weldaza.fma.R;

public class MenuIconDrawable extends Drawable {

    private Paint mBubbleTextPaint;
    private Drawable bubble;
    private int bubbleColor;
    private Context mContext;
    private String bubbleText;

    public MenuIconDrawable(Context context) {
        Resources r = context.getResources();
        mContext = context;

        bubble = ContextCompat.getDrawable(context, R.drawable.ic_my_classes);
        // mutate gives this instance its own copy of the drawable's state, so the colour filter
        // and alpha applied later do not change other users of the same resource.
        bubble.mutate();

        mBubbleTextPaint = new Paint();
        mBubbleTextPaint.setTextAlign(Paint.Align.CENTER);

        // 8sp is converted to pixels with the display metrics, so the label follows the user's
        // font scale; the cast truncates, e.g. a scaled density of 2.0 gives 16px.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, r.getDisplayMetrics());
        mBubbleTextPaint.setTextSize(textSize);
        mBubbleTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.getClipBounds();

        // Tinted bubble drawing
        canvas.save();
        // SRC_ATOP paints bubbleColor only where the icon already has pixels, so the icon keeps
        // its shape; bubbleColor stays 0 until setBubbleColor is called.
        bubble.setColorFilter(bubbleColor, PorterDuff.Mode.SRC_ATOP);
        bubble.draw(canvas);
        canvas.restore();


        if (bubbleText != null) {
            canvas.save();
            final Rect mBubbleBounds = bubble.getBounds();
            // drawText places the baseline at the given y, which leaves the glyphs above the
            // centre; moving the baseline down 2dp (4px at density 2.0) brings them closer to the
            // middle.
            final int textYFix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
            canvas.drawText(bubbleText, mBubbleBounds.centerX(), mBubbleBounds.centerY() + textYFix, mBubbleTextPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The icon fills exactly this drawable's bounds, which draw relies on when it centres the
        // label.
        bubble.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        bubble.setAlpha(alpha);
        mBubbleTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bubble.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setBubbleColor(@ColorInt int bubbleColor) {
        this.bubbleColor = bubbleColor;
        invalidateSelf();
    }

    public void setTextColor(int textColor) {
        // Paint.setColor also replaces the paint's alpha, so an alpha set earlier through setAlpha
        // is lost for the text.
        mBubbleTextPaint.setColor(textColor);
        invalidateSelf();
    }

    public void setBubbleText(String text) {
        // A null label makes draw skip the text step and show only the tinted icon.
        bubbleText = text;
        invalidateSelf();
    }
}
