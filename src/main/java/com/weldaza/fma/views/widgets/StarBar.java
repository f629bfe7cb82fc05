/*
 * A compound widget that inflates a five-star layout into itself and shows an integer rating by
 * giving each star either a filled or a hollow icon glyph. Every constructor ends in initialize,
 * which caches the five star views, so setStarRating works once construction is done.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

public class StarBar extends LinearLayout {

    /**
     * Looked up by id in initialize; starN is filled when the rating is at least N.
     */
    IconTextView star1;
    IconTextView star2;
    IconTextView star3;
    IconTextView star4;
    IconTextView star5;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @TargetApi(21)
    public StarBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Attaching to this widget makes the inflated stars its children, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_star_bar, this, true);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);
    }


    /**
     * Each star checks the rating against its own threshold. With 3, stars one to three get the
     * filled glyph and rated color, while four and five stay hollow. Zero or a negative value
     * leaves every star hollow, and anything above five fills them all.
     */
    public void setStarRating(int numberOfStars) {
        // Colors are read from theme attributes on every call, so they follow the context's
        // current theme.
        int starRatedColor = ColorHelper.getColorFromAttr(getContext(), R.attr.starFullFill);
        int starNotRatedColor = ColorHelper.getColorFromAttr(getContext(), R.attr.starHollowStroke);
        // Braces wrap the key so Iconify's IconTextView renders it as a glyph instead of plain
        // text.
        String starFilledIcon = "{" + FontAwesomeIcons.fa_star.key() + "}";
        String starUnfilledIcon = "{" + FontAwesomeIcons.fa_star_o.key() + "}";


        // Set Stars to their correct color
        star1.setText(String.valueOf(numberOfStars > 0 ? starFilledIcon : starUnfilledIcon));
        star1.setTextColor(numberOfStars > 0 ? starRatedColor : starNotRatedColor);

        star2.setText(String.valueOf(numberOfStars > 1 ? starFilledIcon : starUnfilledIcon));
        star2.setTextColor(numberOfStars > 1 ? starRatedColor : starNotRatedColor);

        star3.setText(String.valueOf(numberOfStars > 2 ? starFilledIcon : starUnfilledIcon));
        star3.setTextColor(numberOfStars > 2 ? starRatedColor : starNotRatedColor);

        star4.setText(String.valueOf(numberOfStars > 3 ? starFilledIcon : starUnfilledIcon));
        star4.setTextColor(numberOfStars > 3 ? starRatedColor : starNotRatedColor);

        star5.setText(String.valueOf(numberOfStars > 4 ? starFilledIcon : starUnfilledIcon));
        star5.setTextColor(numberOfStars > 4 ? starRatedColor : starNotRatedColor);
    }
}
