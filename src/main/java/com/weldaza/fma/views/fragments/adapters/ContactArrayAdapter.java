/*
 * Builds list rows for contact entries and picks one of three layouts from each entry's type: an
 * action-button row for button, email and phone entries, a logo row, or a plain info row for every
 * other type. getView inflates a layout only when no recycled view is offered, caches its views in
 * a ContactHolder tag, then bindView fills the row. For button-style rows the info text is scanned
 * for social network names to choose a brand color and icon. Button clicks go to the entry's own
 * action listener.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.util.FMAButtonHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter<ContactInfo> {

    /**
     * Each pattern is a case-sensitive substring searched anywhere in the entry's info text;
     * "plus.google" catches Google Plus addresses.
     */
    private static final String FACEBOOK_PATTERN = "facebook";
    private static final String VIMEO_PATTERN = "vimeo";
    private static final String YOUTUBE_PATTERN = "youtube";
    private static final String TWITTER_PATTERN = "twitter";
    private static final String PINTEREST_PATTERN = "pinterest";
    private static final String INSTAGRAM_PATTERN = "instagram";
    private static final String FORSQUARE_PATTERN = "foursquare";
    private static final String LINKEDIN_PATTERN = "linkedin";
    private static final String WEIBO_PATTERN = "weibo";
    private static final String YELP_PATTERN = "yelp";
    private static final String VINE_PATTERN = "vine";
    private static final String GOOGLEPLUS_PATTERN = "plus.google";
    private static final String TUMBLR_PATTERN = "tumblr";

	/**
	 * Used for color lookups in bindView; it is the same context handed to ArrayAdapter, which
	 * getView reads through getContext().
	 */
	private Context context;

	public ContactArrayAdapter(Context context, List<ContactInfo> items) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses
		// ArrayAdapter's default row.
		super(context, 0, items);
		this.context = context;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		Context ctx = this.getContext();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout, type;
            // The type is the entry's ContactInfoType ordinal, or -1 for a null item, which falls
            // through to the plain contact row.
            type = this.getItemViewType(position);
            if (type == ContactInfo.ContactInfoType.ContactButton.ordinal()
                    || type == ContactInfo.ContactInfoType.ContactEmail.ordinal()
                    || type == ContactInfo.ContactInfoType.ContactPhone.ordinal()) {
                layout = R.layout.contact_extra_row;
            } else if (type == ContactInfo.ContactInfoType.ContactLogo.ordinal()) {
                layout = R.layout.contact_logo_row;
            } else {
                layout = R.layout.contact_row;
            }
			convertView = inflater.inflate(layout,
					parent, false);
            createHolder(convertView);
		}
		bindView(position, convertView);
		return convertView;
	}

    /**
     * One view type per ContactInfoType constant, so the list recycles a row only for an entry
     * that needs the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return ContactInfo.ContactInfoType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ContactInfo item = this.getItem(position);
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, which tells the list not to recycle that
        // row.
        return item == null ? -1 : item.getType().ordinal();
		
	}

    private class ContactHolder {
        TextView info;
        TextView title;
        IconButton button;
    }

    /**
     * All three views are looked up whichever layout was inflated; a layout lacking one leaves
     * that field null, which is why bindView checks title before using it.
     */
    private void createHolder(View convertView) {
        ContactHolder holder;
        holder = new ContactHolder();
        holder.button = (IconButton) convertView.findViewById(R.id.button);
        holder.info = (TextView) convertView.findViewById(R.id.contact_info);
        holder.title = (TextView) convertView.findViewById(R.id.contact_title);
        convertView.setTag(holder);
    }

    private void bindView(int position, View convertView) {
        final ContactInfo item = this.getItem(position);
        // A null item leaves the row as it was.
        if (item != null) {
            String extraIcon;
            int buttonColorResource;
            int type = this.getItemViewType(position);
            ContactHolder holder = (ContactHolder) convertView.getTag();
            if (type == ContactInfo.ContactInfoType.ContactButton.ordinal()
                    || type == ContactInfo.ContactInfoType.ContactEmail.ordinal()
                    || type == ContactInfo.ContactInfoType.ContactPhone.ordinal()) {
                // Defaults kept when no pattern matches: no extra icon and the generic contact
                // action color.
                extraIcon = null;
                buttonColorResource = R.color.contactAction;
                String info = item.getInfo();
                // The checks run in this order and the first match wins, so info containing both
                // "facebook" and "twitter" gets the Facebook color and icon.
                if (info.contains(FACEBOOK_PATTERN)) {
                    buttonColorResource = R.color.facebook;
                    extraIcon = FontAwesomeIcons.fa_facebook_square.key();
                } else if (info.contains(PINTEREST_PATTERN)) {
                    buttonColorResource = R.color.pinterest;
                    extraIcon = FontAwesomeIcons.fa_pinterest_square.key();
                } else if (info.contains(TWITTER_PATTERN)) {
                    buttonColorResource = R.color.twitter;
                    extraIcon = FontAwesomeIcons.fa_twitter_square.key();
                } else if (info.contains(YELP_PATTERN)) {
                    buttonColorResource = R.color.yelp;
                    extraIcon = FontAwesomeIcons.fa_yelp.key();
                } else if (info.contains(FORSQUARE_PATTERN)) {
                    buttonColorResource = R.color.forsquare;
                    extraIcon = FontAwesomeIcons.fa_foursquare.key();
                } else if (info.contains(GOOGLEPLUS_PATTERN)) {
                    buttonColorResource = R.color.googlePlus;
                    extraIcon = FontAwesomeIcons.fa_google_plus_square.key();
                } else if (info.contains(TUMBLR_PATTERN)) {
                    buttonColorResource = R.color.tumblr;
                    extraIcon = FontAwesomeIcons.fa_tumblr_square.key();
                } else if (info.contains(VIMEO_PATTERN)) {
                    buttonColorResource = R.color.vimeo;
                    extraIcon = FontAwesomeIcons.fa_vimeo_square.key();
                } else if (info.contains(YOUTUBE_PATTERN)) {
                    buttonColorResource = R.color.youtube;
                    extraIcon = FontAwesomeIcons.fa_youtube_square.key();
                } else if (info.contains(INSTAGRAM_PATTERN)) {
                    buttonColorResource = R.color.instagram;
                    extraIcon = FontAwesomeIcons.fa_instagram.key();
                } else if (info.contains(LINKEDIN_PATTERN)) {
                    buttonColorResource = R.color.linkedin;
                    extraIcon = FontAwesomeIcons.fa_linkedin_square.key();
                } else if (info.contains(WEIBO_PATTERN)) {
                    buttonColorResource = R.color.weibo;
                    extraIcon = FontAwesomeIcons.fa_weibo.key();
                } else if (info.contains(VINE_PATTERN)) {
                    buttonColorResource = R.color.vine;
                    extraIcon = FontAwesomeIcons.fa_vine.key();
                }

                // With an icon the button text reads "{<icon key>} <title>", which IconButton
                // renders as the glyph followed by the title.
                if (extraIcon != null) {
                    holder.button.setText(String.format(
                            "{%1$s} %2$s", extraIcon, item.getTitle()));
                } else {
                    holder.button.setText(item.getTitle());
                }

                FMAButtonHelper.setButtonBackgroundColor(holder.button,
                        ContextCompat.getColor(this.context, buttonColorResource));
                // A click handler is attached only when the entry has a listener; it passes both
                // the clicked view and the entry.
                if (item.getActionListener() != null) {
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.getActionListener().onContactItemActionClick(v, item);
                        }
                    });
                }
            } else if (type == ContactInfo.ContactInfoType.ContactLogo.ordinal()) {
                // Logo rows show the button only when the entry has a listener; GONE also removes
                // the space it would take.
                holder.info.setText(item.getInfo());
                if (item.getActionListener() != null) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.getActionListener().onContactItemActionClick(v, item);
                        }
                    });
                } else {
                    holder.button.setVisibility(View.GONE);
                }
            } else {
                holder.info.setText(item.getInfo());
                // Some plain-row layouts have no title view, so the title is set only when one was
                // found.
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());
                }
            }
        }
	}
}
