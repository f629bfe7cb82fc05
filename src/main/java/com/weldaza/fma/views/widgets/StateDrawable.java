/*
 * A layer drawable that recolors itself from the view state it receives, applying one of three
 * stored colors as an SRC_ATOP color filter. Callers set the colors through the setters, and a new
 * color takes effect on the next state change.
 */
package com.weldaza.fma.views.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class StateDrawable extends LayerDrawable {

	private int normalColor;
	private int pressedColor;
	private int disabledColor;

	public StateDrawable(Drawable[] layers) {
		super(layers);
	}

	@Override
	protected boolean onStateChange(int[] states) {
		super.onStateChange(states);

		// Always reports a change, so the drawable is redrawn after every state update.
		boolean stateChanged = true;
		boolean isPressed = false;
		// Starts as disabled and is cleared only when state_enabled appears, so a state set
		// without it counts as disabled.
		boolean isDisabled = true;

		for (int state : states) {
			if (state == android.R.attr.state_selected || state == android.R.attr.state_pressed
					|| state == android.R.attr.state_focused) {
				isPressed = true;
			} else if (state == android.R.attr.state_enabled) {
				isDisabled = false;
			}
		}
		// Disabled takes priority over pressed, selected or focused.
		if (isDisabled) {
			super.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
		} else if (isPressed) {
			super.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			super.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
		}
		return stateChanged;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	public int getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	public int getPressedColor() {
		return pressedColor;
	}

	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
	}


	public int getDisabledColor() {
		return disabledColor;
	}


	public void setDisabledColor(int disabledColor) {
		this.disabledColor = disabledColor;
	}
}
