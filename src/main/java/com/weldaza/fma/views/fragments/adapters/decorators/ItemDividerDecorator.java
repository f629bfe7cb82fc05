/*
 * Gives every row of a vertical list room below it and paints the theme's list divider into that
 * room. The constructor resolves the divider drawable once; getItemOffsets reserves its intrinsic
 * height under each row, and onDraw paints it there for each attached row except the last, across
 * the list's width between its left and right padding.
 */
package com.weldaza.fma.views.fragments.adapters.decorators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below every row of a vertical RecyclerView but the last.
 */
public class ItemDividerDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public ItemDividerDecorator(Context context) {
        // A TypedArray must be recycled once read, so the drawable is taken out before the recycle
        // call below.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stopping one short skips the last attached row; with zero or one attached row nothing is
        // drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the bottom margin puts the divider in the room getItemOffsets
            // reserved, not over the row itself.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
