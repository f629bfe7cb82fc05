package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Color arithmetic for the themed views.
 */
public class ColorHelper {

    /**
     * @return the color with its alpha multiplied by the factor
     */
    public static int adjustAlpha(int color, float factor) {
        return setAlpha(color, Color.alpha(color) / 255f * factor);
    }

    /**
     * @return the color with the given opacity (0 transparent to 1 opaque)
     */
    public static int setAlpha(int color, float alpha) {
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Darkens a light color to the given fraction of its brightness, or lightens a dark color by
     * the same amount towards white.
     */
    public static int colorByDarkeningOrLighteningTo(int color, float factor) {
        if (isDark(color)) {
            return Color.argb(Color.alpha(color), lighten(Color.red(color), factor),
                    lighten(Color.green(color), factor), lighten(Color.blue(color), factor));
        }
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    /**
     * @return black or white, whichever reads better on the background
     */
    public static int textColorForBackground(int backgroundColor) {
        return isDark(backgroundColor) ? Color.WHITE : Color.BLACK;
    }

    /**
     * @return the color the context's theme gives the attribute
     */
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    private static int lighten(int component, float factor) {
        return Math.round(component + (255 - component) * (1 - factor));
    }

    private static boolean isDark(int color) {
        // perceived brightness (ITU-R BT.601)
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128;
    }
}
