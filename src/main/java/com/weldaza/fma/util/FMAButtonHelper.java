/*
 * Recolors a button from one base color. It inflates the fma_button layer resource, clones it into
 * normal, pressed and disabled copies, tints each copy's background layer and combines the three
 * in a StateListDrawable. The text color is chosen to contrast with the base color.
 */
package com.weldaza.fma.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.weldaza.fma.R;

public class FMAButtonHelper {

	public static void setButtonBackgroundColor(Button button, int backgroundColor) {
		int textColor = ColorHelper.textColorForBackground(backgroundColor);
		int pressedColor = ColorHelper.colorByDarkeningOrLighteningTo(backgroundColor, 0.7f);
		int disabledColor = ColorHelper.adjustAlpha(backgroundColor, 0.7f);
		button.setBackgroundResource(R.drawable.fma_button);
		// mutate keeps the tint from reaching other views that use the same resource. The clones
		// are built from its constant state and mutated so that each one holds its own color.
		Drawable background = button.getBackground().mutate().getCurrent(); 
		Drawable pressedBackground = background.getConstantState().newDrawable().getCurrent().mutate();
		Drawable disabledBackground = background.getConstantState().newDrawable().getCurrent().mutate();
		StateListDrawable res = new StateListDrawable();
		LayerDrawable lPressed = (LayerDrawable) pressedBackground;
		GradientDrawable bPressed = (GradientDrawable) lPressed.findDrawableByLayerId(R.id.background);
		LayerDrawable lNormal = (LayerDrawable) background;
		GradientDrawable bNormal = (GradientDrawable) lNormal.findDrawableByLayerId(R.id.background);
		LayerDrawable lDisabled = (LayerDrawable) disabledBackground;
		GradientDrawable bDisabled = (GradientDrawable) lDisabled.findDrawableByLayerId(R.id.background);
		
		bNormal.setColor(backgroundColor);
		bPressed.setColor(pressedColor);
		bDisabled.setColor(disabledColor);

		// The first matching state wins, so disabled comes first, and pressed comes before the
		// plain enabled entry, which would also match a pressed button.
		res.addState(new int[] { -android.R.attr.state_enabled }, disabledBackground);
		res.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
		res.addState(new int[] { android.R.attr.state_enabled }, background);
		button.setTextColor(textColor);
		button.setBackgroundDrawable(res);
	}
}
