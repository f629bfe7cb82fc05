/*
 * Turns a list of MenuDrawerItem objects into an expandable drawer list: each top-level item is a
 * group, and the entries of its submenu are that group's children. Each item's MenuDrawerItemType
 * ordinal is its view type. getGroupView inflates a layout for that type only when no recycled
 * view is given, then binds through a holder kept in the view's tag. Header and section groups,
 * and all children, use menu_row and are filled by bindMenuItem. User groups use menu_client and
 * are filled by bindMenuClientItem, which may start an asynchronous Volley request for the profile
 * image URL and cache the answer on the MBAuth user. Logo groups are inflated but never bound.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItem.MenuDrawerItemType;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.widgets.StateDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * This class is used to adapter the ExpandableListAdapter array in order to display
 * it on the left drawer
 * 
 */
public class MenuDrawerExpandableArrayAdapter extends BaseExpandableListAdapter {

    /**
     * The list given to the constructor is kept as is, not copied. The add and clear methods
     * change that same list and then notify the view.
     */
    private ArrayList<MenuDrawerItem> items;
    private Context context;

    /**
     * Constructor receives the content to display as the ArrayList<> parameter
     * 
     * @param ctx
     * @param menuItems
     */
    public MenuDrawerExpandableArrayAdapter(Context ctx, ArrayList<MenuDrawerItem> menuItems) {
        this.items = menuItems;
        this.context = ctx;
    }

    /**
     * A null list skips the add, but the view is still told the data changed.
     */
    public void addItem(MenuDrawerItem item) {
        if (items != null) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike addItem, this assumes the list is non-null.
     */
    public void addAllItems(Collection<MenuDrawerItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose submenu is null reports zero children, so it has nothing to expand.
        return items.get(groupPosition).getSubmenu() == null ? 0 : items.get(groupPosition).getSubmenu().size();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no submenu. getChildId and getChildType cast and
        // dereference this result, so they depend on the list asking only for positions below
        // getChildrenCount.
        return items.get(groupPosition).getSubmenu() == null 
                ? null 
                : items.get(groupPosition).getSubmenu().get(childPosition);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs come from getMenuID. hasStableIds returns false, so the list does
        // not rely on these IDs staying fixed across data changes.
        return items.get(groupPosition).getMenuID();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((MenuDrawerItem)getChild(groupPosition, childPosition)).getMenuID();
    }

    @Override
    public int getChildTypeCount() {
        // There is one view type per enum constant, so every ordinal returned by getChildType and
        // getGroupType falls in the range 0 to count minus 1, as the recycling code needs.
        return MenuDrawerItemType.values().length;
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getType().ordinal();
    }
    
    
    @Override
    public int getGroupTypeCount() {
        return MenuDrawerItemType.values().length;
    }
    
    @Override
    public int getGroupType(int groupPosition){
        return ((MenuDrawerItem) getGroup(groupPosition)).getType().ordinal();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views are kept apart by getGroupType, so a convertView here was built for the
        // same item type and its tag holds the matching holder class. For example, a user row is
        // never handed to a header.
        if (convertView == null) {
            convertView = createGroupViewForItemType(groupPosition, isExpanded, parent);
        }

        MenuDrawerItem item = items.get(groupPosition);
        // The ordinal is turned back into the enum constant. A logo item falls to default and gets
        // no binding, since its layout is static.
        switch (MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
        case header:
        case section:
            bindMenuItem(item, false, isExpanded, convertView, parent);
            break;
        case user:
            bindMenuClientItem((MenuDrawerItemClient) item, convertView, parent);
            break;
        default:
            break;
        }

        return convertView;
    }

    // TODO look if this can be improved
    private int getDefaultTextColor(Context context, MenuDrawerItem item) {
        // Headers and sections use menuHeaderLabel and every other type uses menuPrimaryText.
        // bindMenuItem uses this as the disabled icon color and as the normal icon color when the
        // item has none of its own.
        int textColor = ContextCompat.getColor(context, R.color.menuPrimaryText);

        switch (item.getType()) {
        case header:
        case section:
            textColor = ContextCompat.getColor(context, R.color.menuHeaderLabel);
            break;
        default:
            break;
        }

        return textColor;
    }

    /**
     * Header and section rows get a MenuItemHolder and user rows get a UserItemHolder, each set as
     * the tag. Logo rows get no tag, and any type not matched here returns null.
     */
    private View createGroupViewForItemType(int groupPosition, boolean isExpanded, ViewGroup parent) {
        View convertView = null;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
        case header:
        case section: {
            MenuItemHolder holder = new MenuItemHolder();
            convertView = inflater.inflate(R.layout.menu_row, parent, false);
            holder.rightIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
            holder.tabName = (TextView) convertView.findViewById(R.id.menuName);
            holder.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);
            convertView.setTag(holder);
            break;
        }
        case user: {
            UserItemHolder holder = new UserItemHolder();
            convertView = inflater.inflate(R.layout.menu_client, parent, false);
            holder.profilePic = (CircleImageView) convertView.findViewById(R.id.profile_pic);
            holder.userName = (TextView) convertView.findViewById(R.id.client_name);
            holder.userEmail = (TextView) convertView.findViewById(R.id.client_mail);
            holder.membershipCard = (Button) convertView.findViewById(R.id.member_card_button);
            convertView.setTag(holder);
            break;
        }
        case logo: {
            convertView = inflater.inflate(R.layout.menu_item_logo, parent, false);
            break;
        }
        }
        
        return convertView;
    }

    /**
     * Fills the user row from the item's User: full name, username, and a default profile image.
     * It then picks where the photo URL comes from.
     */
    private void bindMenuClientItem(MenuDrawerItemClient item, View convertView, ViewGroup parent) {
        UserItemHolder holder = (UserItemHolder) convertView.getTag();
        User mboClient = item.getMboClient();
        holder.userName.setText(mboClient.getFirstname() + " " + mboClient.getLastname());
        holder.userEmail.setText(mboClient.getUsername());
        holder.profilePic.setFillColorResource(R.color.menuPrimaryText);
        holder.profilePic.setBorderColorResource(R.color.menuPrimaryText);
        holder.profilePic.setDefaultImageResId(R.drawable.staff_profile);

        // The photo view is hidden, not just left empty, when the item asks to hide the user
        // photo.
        holder.profilePic.setVisibility(item.hideUserPhoto() ? View.GONE : View.VISIBLE);
        // A null URL is passed first, so the URL a recycled view held is replaced before the
        // branches below choose a new one.
        fetchPhoto(null, holder);
        if (!item.hideUserPhoto()) {
            // A URL that passes the StringUtil.isEmpty check is loaded directly. A null URL means
            // no lookup has run yet, so the service is asked. Any other value, such as the empty
            // string the error listener stores, falls back to the subscriber client's photo.
            String photoURL = MBAuth.getUser().profileImageUrl;
            if (!StringUtil.isEmpty(photoURL))
                fetchPhoto(photoURL, holder);
            else if (photoURL == null) {
                MbDataService.getServiceInstance().loadUserService().getUserProfileImage(new Response.Listener<ProfileImageResponse>() {

                    @Override
                    public void onResponse(ProfileImageResponse response) {
                        String photoURL = response.getUrl();
                        // The fetched URL is stored on the MBAuth user and saved through setUser,
                        // so later binds take the direct path without a new request.
                        MBAuth.getUser().profileImageUrl = photoURL;
                        MBAuth.setUser(MBAuth.getUser());
                        fetchPhoto(photoURL, holder);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Storing an empty string marks the lookup as done. On later binds
                        // photoURL is no longer null, so no request is sent and the subscriber
                        // photo branch is used.
                        MBAuth.getUser().profileImageUrl = "";
                        if (item.getSubscriberClient() != null) {
                            String photoURL = item.getSubscriberClient().getPhotoURL();
                            if (!StringUtil.isEmpty(photoURL)) {
                                fetchPhoto(photoURL, holder);
                            }
                        }
                    }
                });
            } else if (item.getSubscriberClient() != null) {
                // The subscriber photo URL is passed even if it is empty.
                photoURL = item.getSubscriberClient().getPhotoURL();
                fetchPhoto(photoURL, holder);
            }
        }

        // The listener is set on every bind, which replaces the one a recycled row carried, even
        // when the new value is null.
        holder.membershipCard.setVisibility(item.hideMembershipCard() ? View.GONE : View.VISIBLE);
        holder.membershipCard.setOnClickListener(item.getMembershipCardOnClickListener());
    }

    private void fetchPhoto(String photoURL, UserItemHolder holder) {
        holder.profilePic.setImageUrl(photoURL, MbDataService.getServiceInstance().getImageLoader());
    }

    // TODO look if this can be improved
    private ColorStateList getDefaultColorStateTextColor(Context context, MenuDrawerItem item) {
        // Headers and sections get the menu_header_row_text state list and every other type gets
        // menu_row_text. It is used for title, arrow and FontAwesome icon colors.
        ColorStateList textColor = ContextCompat.getColorStateList(context, R.color.menu_row_text);

        switch (item.getType()) {
        case header:
        case section:
            textColor = ContextCompat.getColorStateList(context, R.color.menu_header_row_text);
            break;
        default:
            break;
        }

        return textColor;
    }
    
    // TODO look if this can be improved
    private Drawable getDefaultColorStateBgColor(Context context, MenuDrawerItem item) {
        // Returns the menu_row_header_bg drawable for headers and sections and menu_row_bg for all
        // others. It is applied as the row background.
        Drawable textColor = ContextCompat.getDrawable(context, R.drawable.menu_row_bg);

        switch (item.getType()) {
        case header:
        case section:
            textColor = ContextCompat.getDrawable(context, R.drawable.menu_row_header_bg);
            break;
        default:
            break;
        }

        return textColor;
    }
    
    @SuppressLint("InlinedApi") 
    private ColorStateList getIconColor(Context context, MenuDrawerItem item) {
        ColorStateList iconColor;
        
        // When the item has its own color, a two-state list is built: pressed maps to
        // menuSelectedText and enabled maps to the item color. Entries are matched in order, so a
        // pressed, enabled row shows the selected color.
        if (item.getIconColor() != MenuDrawerItem.NO_COLOR) {
            int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed }, // pressed
                new int[] { android.R.attr.state_enabled } // enabled
            };
            
            int[] colors = new int[] {
                ContextCompat.getColor(context, R.color.menuSelectedText),
                item.getIconColor(),
            };

            iconColor = new ColorStateList(states, colors);
        }
        else {
            // Without an item color, the FontAwesome icon follows the same state list as the row
            // text.
            iconColor = getDefaultColorStateTextColor(context, item);
        }
        
        return iconColor;
    }

    private void bindMenuItem(MenuDrawerItem item, boolean isLastChild, boolean isExpanded, View convertView, ViewGroup parent) {
        Resources res = this.context.getResources();
        MenuItemHolder holder = (MenuItemHolder) convertView.getTag();
        FontAwesomeIcons fontAwesomeIcon = item.getAwesomeIcon();

        // A positive drawable resource wins over a FontAwesome icon. If the item has neither, the
        // left icon is hidden.
        if (item.getIconResource() > 0) {
            int iconItemColor = getDefaultTextColor(this.context, item);

            // The drawable is wrapped so it can be tinted per state: normal, pressed and disabled.
            StateDrawable statusIconDrawable = new StateDrawable(new Drawable[] { res.getDrawable(item.getIconResource()) });

            if (item.getIconColor() != MenuDrawerItem.NO_COLOR) {
                iconItemColor = item.getIconColor();
                // Mutating before applying the item's own color keeps the tint from reaching other
                // drawables that share the same constant state.
                statusIconDrawable.mutate();
            }

            statusIconDrawable.setNormalColor(iconItemColor);
            statusIconDrawable.setPressedColor(res.getColor(R.color.menuSelectedText));
            statusIconDrawable.setDisabledColor(getDefaultTextColor(this.context, item));

            // The text is cleared because a recycled row may still show a glyph from a FontAwesome
            // item.
            holder.leftIcon.setText("");
            holder.leftIcon.setBackgroundDrawable(statusIconDrawable);
            holder.leftIcon.setVisibility(View.VISIBLE);
        }
        else if (fontAwesomeIcon != null) {
            holder.leftIcon.setVisibility(View.VISIBLE);
            // The background is cleared for the same reason: a recycled row may still carry a
            // drawable from a resource-icon item.
            holder.leftIcon.setBackgroundDrawable(null);
            holder.leftIcon.setTextColor(getIconColor(this.context, item));
            // Braces around the icon key are the Iconify markup that IconTextView renders as the
            // glyph.
            holder.leftIcon.setText("{" + fontAwesomeIcon.key() + "}");
        }
        else {
            holder.leftIcon.setVisibility(View.GONE);
        }

        // Background, title, text color and content description are set on every bind, so nothing
        // from the view's earlier item remains.
        convertView.setBackgroundDrawable(getDefaultColorStateBgColor(this.context, item));
        holder.tabName.setText(item.getTitle());
        holder.tabName.setTextColor(getDefaultColorStateTextColor(this.context, item));

        convertView.setContentDescription(item.getMenuItemDescription());

        switch (item.getType()) {
        case header: {
            // Headers show the arrow only if they can collapse. It points up when expanded and
            // down when collapsed.
            holder.rightIcon.setVisibility(item.canCollapse() ? View.VISIBLE : View.GONE);
            holder.rightIcon.setTextColor(getDefaultColorStateTextColor(this.context, item));
            FontAwesomeIcons icons = isExpanded ? FontAwesomeIcons.fa_arrow_up : FontAwesomeIcons.fa_arrow_down;
            holder.rightIcon.setText("{" + icons.key() + "}");
            break;
        }
        default: {
            // All other types show a chevron in the locale's reading direction: left for
            // right-to-left locales, right otherwise. Their right icon's visibility is not set
            // here, so it keeps whatever the layout or an earlier bind left.
            boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
            holder.rightIcon.setTextColor(getDefaultColorStateTextColor(this.context, item));
            FontAwesomeIcons icons = isRTL ? FontAwesomeIcons.fa_chevron_left : FontAwesomeIcons.fa_chevron_right;
            holder.rightIcon.setText("{" + icons.key() + "}");
            break;
        }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {

        // Every child uses the menu_row layout and MenuItemHolder, whatever its type. So any
        // recycled child view already has the right tag.
        if (convertView == null) {
            MenuItemHolder holder = new MenuItemHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_row, parent, false);
            holder.rightIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
            holder.tabName = (TextView) convertView.findViewById(R.id.menuName);
            holder.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);
            convertView.setTag(holder);
        }

        MenuDrawerItem item = (MenuDrawerItem) getChild(groupPosition, childPosition);

        // Children are always bound as not expanded. A header-type child therefore shows the down
        // arrow.
        bindMenuItem(item, isLastChild, false, convertView, parent);

        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    /**
     * This class contains references to all the view components of the menu row
     * 
     */
    private class MenuItemHolder {
        /**
         * View references for menu_row, looked up once at inflation and reused on each bind.
         */
        TextView tabName;
        IconTextView leftIcon;
        IconTextView rightIcon;
    }

    /**
     * View references for the menu_client user row.
     */
    private class UserItemHolder {
        CircleImageView profilePic;
        TextView userName;
        TextView userEmail;
        Button membershipCard;
    }
}
