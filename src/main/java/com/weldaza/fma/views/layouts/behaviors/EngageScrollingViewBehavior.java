/*
 * Coordinator behavior that resizes a FrameLayout child under an app bar so its height fills the
 * space the app bar leaves in the parent. The screen height, read once from the default display in
 * the XML constructor, decides whether the app bar's height is subtracted.
 */
package com.weldaza.fma.views.layouts.behaviors;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class EngageScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Display height in pixels; stays 0 with the no-argument constructor, so any positive combined
     * height then passes the test below.
     */
    private int screenHeight;

    public EngageScrollingViewBehavior(){}

    public EngageScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        screenHeight = displaySize.y;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout && child instanceof FrameLayout) {
            int parentHeight = parent.getHeight();
            int toolBarOffset = dependency.getHeight();
            // Example: screen 1920, parent 1800, app bar 200 tall with top -50 after scrolling:
            // 2000 exceeds 1920, so the child gets 1800 - 200 + 50 = 1650.
            toolBarOffset = parentHeight + toolBarOffset > screenHeight ? toolBarOffset : 0;
            int toolbarTop = dependency.getTop();
            int newHeight = parentHeight - toolBarOffset - toolbarTop;
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            layoutParams.height = newHeight;
            child.setLayoutParams(layoutParams);
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
