package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DimenRes;
import android.util.StateSet;

import com.weldaza.fma.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * A helper class to assist with using icon drawables
 */
public class IconValueHelper {

    /**
     * Given the character value of the character from the font file, returns the FontAwesomeIcon which represents this
     * character, or null if there is no corresponding icon
     * @param iconChar A character representing a font icon
     * @return The FontAwesomeIcon corresponding to the input character or null if there is no corresponding icon
     */
    public static FontAwesomeIcons iconValueFromChar(char iconChar) {
        // Linear scan over every icon on each call. The first match wins, and null means no icon
        // uses this character.
        FontAwesomeIcons fontAwesome = null;

        for(FontAwesomeIcons icon : FontAwesomeIcons.values() ) {
            if(icon.character() == iconChar) {
                fontAwesome = icon;
                break;
            }
        }

        return fontAwesome;
    }

    /**
     * Returns a StateListDrawable which shows an hollow star while unchecked and a filled star while checked
     * Here is where state_checked is defined as they will automatically be recognized as the keys of the state list
     * drawable when being added as a compound drawable to a TextView.
     * @param context Android context
     * @param iconSizeRes Dimension resource for the icon size
     * @return The StateListDrawable
     */
    public static StateListDrawable getQuickPickerStateListDrawable(Context context, @DimenRes int iconSizeRes) {
        StateListDrawable starCheckable = new StateListDrawable();

        // The checked entry must be added before the wildcard one, which matches every state and
        // would hide it.
        starCheckable.addState(new int[]{android.R.attr.state_checked},
                new IconDrawable(context, FontAwesomeIcons.fa_star)
                        .sizeRes(iconSizeRes)
                        .color(ColorHelper.getColorFromAttr(context, R.attr.starFullFill)));

        starCheckable.addState(StateSet.WILD_CARD,
                new IconDrawable(context, FontAwesomeIcons.fa_star_o)
                        .sizeRes(iconSizeRes)
                        .color(ColorHelper.getColorFromAttr(context, R.attr.starHollowStroke)));

        return starCheckable;
    }
}
