/*
 * Builds a business-hours table in code: a bold title row spanning both columns, then one row per
 * map entry, with the day on the left and its hours on the right. getView is the public entry
 * point and delegates to createView, which creates the TableLayout and adds the rows from
 * createTitleRow and createRow. Rows follow the HashMap's iteration order, which is neither sorted
 * nor insertion order.
 */
package com.weldaza.fma.views.fragments.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.fma.R;

import java.util.HashMap;

public class ContactBusinessHoursViewFactory {
	
	public static View getView(Context ctx, String businessHoursTitle, HashMap<String, String> businessHoursDays){
		return createView(ctx, businessHoursTitle, businessHoursDays);
	}
	
	private static View createRow(Context ctx, String day, String hours){
		TableRow rowHour = new TableRow(ctx);
		rowHour.setGravity(Gravity.CENTER_VERTICAL);
		
		//day
		TextView dayView = new TextView(ctx);
		dayView.setText(day);
		dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		dayView.setTypeface(Typeface.DEFAULT);
		dayView.setTextColor(ContextCompat.getColor(ctx, R.color.menuPrimaryText));
		
		TableRow.LayoutParams params = new TableRow.LayoutParams();
        rowHour.addView(dayView, params);
        
        //hours
		TextView hoursView = new TextView(ctx);
		hoursView.setText(hours);
		hoursView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		hoursView.setTypeface(Typeface.DEFAULT);
		hoursView.setTextColor(ContextCompat.getColor(ctx, R.color.menuPrimaryText));
		
		TableRow.LayoutParams hoursParams = new TableRow.LayoutParams();
		// The 15dp left margin is converted to pixels by screen density, for example 30 px at
		// density 2.0, and separates the hours from the day.
		float marginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources().getDisplayMetrics());
		hoursParams.leftMargin = (int) marginLeft;
		rowHour.addView(hoursView, hoursParams);
		
		return rowHour;
	}
	
	private static View createTitleRow(Context ctx, String businessHoursTitle){
		TableRow rowTitle = new TableRow(ctx);
		rowTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		
		TextView titleView = new TextView(ctx);
		titleView.setText(businessHoursTitle);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		titleView.setTextColor(ContextCompat.getColor(ctx, R.color.menuPrimaryText));
		
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// A span of 2 lets the title cover both the day and hours columns.
		params.span = 2;
        rowTitle.addView(titleView, params);
        
        return rowTitle;
	}
	
	private static View createView(Context ctx, String businessHoursTitle, HashMap<String, String> businessHoursDays){
		TableLayout table = new TableLayout(ctx);
		// Column 0 (days) may shrink and column 1 (hours) takes any leftover width.
		table.setColumnShrinkable(0, true);
		table.setColumnStretchable(1, true);
		table.setBackgroundColor(ContextCompat.getColor(ctx, R.color.menuBackgroundFrost));
		
		// 10dp becomes pixels by density, for example 25 at density 2.5, and the cast drops any
		// fraction.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());
		table.setPadding(padding, padding, padding, padding);
		//title
		table.addView(createTitleRow(ctx, businessHoursTitle));
		//rows
		for(String key : businessHoursDays.keySet()){
			// Each lookup uses the key from the same map, so every day gets its own stored hours
			// string.
			table.addView(createRow(ctx, key, businessHoursDays.get(key)));
		}
		
		return table;
	}

}
