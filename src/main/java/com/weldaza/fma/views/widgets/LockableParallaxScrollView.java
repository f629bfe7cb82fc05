/*
 * A parallax scroll view whose scrolling can be switched off; while locked, it neither claims
 * touch gestures nor intercepts them from its children.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

public class LockableParallaxScrollView extends ParallaxScrollView {

    private boolean mScrollable = true;

    public LockableParallaxScrollView(Context context) {
        super(context);
    }

    public LockableParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.mScrollable = enabled;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN while locked means this view does not take the
                // gesture, so the later events of that gesture are not delivered here.
                result = mScrollable ? super.onTouchEvent(ev) : mScrollable;
                break;
            default:
                result = super.onTouchEvent(ev);
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts while locked, which leaves the touch to child views.
        return !mScrollable ? false : super.onInterceptTouchEvent(ev);
    }
}
