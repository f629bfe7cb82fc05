package com.weldaza.fma.views.fragments.adapters.listeners;

import com.weldaza.fma.model.ClassData;

/**
 * Handles classes action clicks: add to favorites, book, waitlist etc.
 * 
 */
public interface OnClassActionClickListener {
	/**
	 * Called on class action item click.
	 * 
	 * @param classData
	 *            associated class data
	 */
	void onAction(ClassData classData, int position);
}
