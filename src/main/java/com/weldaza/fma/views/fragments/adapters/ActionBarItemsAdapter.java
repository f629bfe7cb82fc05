/*
 * Backs an action-bar spinner whose items are string resource ids. The closed spinner always shows
 * one title view, built once in the constructor, holding a fixed title and the username as a
 * subtitle when there is one. The drop-down list inflates or reuses a text row for each item and
 * sets its text from that id.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.galrelor.domain.User;

import java.util.List;

public class ActionBarItemsAdapter extends ArrayAdapter<Integer> {

	private LayoutInflater mInflater;
	private View selectedView;
	
	@SuppressLint("InflateParams")
	public ActionBarItemsAdapter(Context context, User user, String title, List<Integer> objects) {
		super(context, R.layout.studio_navigation, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setDropDownViewResource(R.layout.studio_navigation);

		// Inflated once with no parent, so the same view instance is returned for every position,
		// whichever item is selected.
		selectedView = mInflater.inflate(R.layout.title_view, null);
		((TextView)selectedView.findViewById(R.id.title)).setText(title);
		TextView tvSubtitle = (TextView)selectedView.findViewById(R.id.subtitle);

		// The subtitle row is collapsed when there is no user or no username, leaving only the
		// title.
		if(user != null && user.getUsername() != null) {
			tvSubtitle.setVisibility(View.VISIBLE);
			tvSubtitle.setText(user.getUsername());
		} else {
			tvSubtitle.setVisibility(View.GONE);
		}
	}
	
	@Override
	public long getItemId(int position) {
		Integer item = getItem(position);
		// The item id is the string resource id itself, so a selection listener receives the
		// resource id.
		return item.longValue();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return selectedView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;
	    if (convertView == null) {
           view = mInflater.inflate(R.layout.studio_navigation, parent, false);
        } else {
           view = convertView;
        }
	    // The cast requires the studio_navigation layout root to be a TextView.
	    TextView text = (TextView)view;
	    Integer item = getItem(position);
	    // items are string resource ids
	    text.setText(item.intValue());

	    return view;
	}

}
