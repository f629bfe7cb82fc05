/*
 * Renders the signed-in member's account screen as a sectioned list with three kinds of rows: a
 * balance row with unpaid classes, a profile row with contact details and photo, and one row per
 * purchased service. Service rows are grouped under upper-cased month-and-year section titles
 * taken from their payment date. The constructor reads photo hiding and currency from the
 * credentials manager once, and every bind reuses those settings. getItemViewType turns each
 * item's type into its enum ordinal, and getItemResource, createItemViewHolder and bindItemView
 * each turn that int back with values()[type], so their three switches must stay in step.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CircleImageView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.CurrencyHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.StringUtil;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionProvince;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for displaying membership information for the user, including billing and service level.
 */
public class ProfileMyAccountAdapter extends SectionArrayAdapter<MyAccountItem<?>> {

    /**
     * Short date style in the default locale, shared by the unpaid-class list and by the purchase,
     * expiry and active dates of service rows.
     */
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Fixed at construction from the studio locale and region-currency flag, or from en-US when
     * there are no location settings.
     */
    private final NumberFormat currencyFormatter;
    /**
     * Taken from the gym settings, false when there is no gym info or settings; it hides the
     * photo, moves the edit icon and stops photo loads.
     */
    private boolean hideUserPhoto;
    /**
     * May be null; the click handler checks it before calling.
     */
    private final OnUnpaidClassesClickListener unpaidClassesClickListener;
    /**
     * Nullable; a non-null, non-empty province name replaces the user's own state in the profile
     * row.
     */
    private final WorldRegionProvince currentProvince;

    /**
     * Receives every unpaid class as "name date", while the balance row itself shows at most
     * three.
     */
    public interface OnUnpaidClassesClickListener {
        void onUnpaidClassesClicked(String[] unpaidClasses);
    }

    public ProfileMyAccountAdapter(Context context,
                                   CredentialsManager credentialManager,
                                   List<MyAccountItem<?>> serviceItems,
                                   OnUnpaidClassesClickListener unpaidClassesClickListener,
                                   @Nullable WorldRegionProvince currentProvince) {
        // Section titles use the header row layout with text1 as the title view, and the
        // sectionizer below supplies each item's title.
        super(context, R.layout.appointment_header_row,
                android.R.id.text1,
                serviceItems,
                new Sectionizer<MyAccountItem<?>>() {
                    // Pattern gives the full month name and four-digit year in the default locale,
                    // so services paid in the same month get the same title.
                    private DateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

                    @Override
                    public String getSection(MyAccountItem<?> obj) {
                        // Balance rows, client rows and services with no payment date all return
                        // the empty string, so they share one empty title.
                        String text = "";
                        if (obj.getData() instanceof ClientService) {
                            ClientService clientService = (ClientService) obj.getData();
                            if (clientService.getPaymentDate() != null) {
                                text = formatter.format(clientService.getPaymentDate()).toUpperCase();
                            }
                        }
                        return text;
                    }
                });

        // Either value may be null, and both are checked before use.
        LocationMBOSettings mboSettings = credentialManager.getMBOSettings();

        GymSettings settings = credentialManager.getGymInfo() != null ?
                credentialManager.getGymInfo().getSettings() : null;

        hideUserPhoto = settings != null ?
                settings.getHideUserPhoto() :
                false;
        currencyFormatter = mboSettings != null ?
                CurrencyHelper.getFormatter(mboSettings.getStudioLocale(), mboSettings.getUseRegionCurrency()) :
                CurrencyHelper.getFormatterFromLocaleCode("en-US");

        this.unpaidClassesClickListener = unpaidClassesClickListener;
        this.currentProvince = currentProvince;
    }

    @Override
    public int getItemViewType(int position) {
        // Other rows get their enum ordinal, so a BalanceInfo item returns BalanceInfo.ordinal(),
        // which the later switches map back to the balance layout, holder and binder.
        int value = super.getItemViewType(position);

        // -55 marks a section title row
        if (value != -55) {
            MyAccountItem<?> item = getItem(position);
            value = item.getType().ordinal();
        }

        return value;
    }

    @Override
    protected int getItemResource(int type) {
        final int itemResource;
        // Expects an ordinal from getItemViewType, not the section-title value.
        MyAccountItem.MyAccountType accountType = MyAccountItem.MyAccountType.values()[type];
        switch (accountType) {
            case BalanceInfo:
                itemResource = R.layout.profile_myaccount_balance_row;
                break;
            case ClientInfo:
                itemResource = R.layout.profile_myaccount_client_row;
                break;
            // Every other type, service rows included, uses the generic row layout, matching the
            // services holder below.
            default:
                itemResource = R.layout.profile_myaccount_row;
        }
        return itemResource;
    }

    @Override

    protected RecyclerView.ViewHolder createItemViewHolder(int type, View view) {
        RecyclerView.ViewHolder holder;
        MyAccountItem.MyAccountType viewType = MyAccountItem.MyAccountType.values()[type];
        switch (viewType) {
            case BalanceInfo:
                holder = new MyAccountBalanceHolder(view);
                break;
            case ClientInfo:
                holder = new MyAccountProfileHolder(view);
                break;
            default:
                holder = new MyAccountServicesHolder(view);
        }
        return holder;
    }

    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        // Each cast must match the holder createItemViewHolder built for the same type, or binding
        // throws a ClassCastException.
        MyAccountItem.MyAccountType viewItemType = MyAccountItem.MyAccountType.values()[viewType];
        switch (viewItemType) {
            case BalanceInfo:
                bindBalanceInfoView(position, (MyAccountBalanceHolder) viewHolder);
                break;
            case ClientInfo:
                bindClientInfoView(position, (MyAccountProfileHolder) viewHolder);
                break;
            default:
                bindAccountItemView(position, (MyAccountServicesHolder) viewHolder);
        }
    }

    /**
     * Applies the specified color as the background to the left border of the row item.
     *
     * @param color            Base color to be applied to the left background.
     * @param backgroundLayers LayerDrawable holding the border and background layers.
     */
    private void applyColorToLeftBg(int color, LayerDrawable backgroundLayers) {
        Context context = getContext();
        Resources res = context.getResources();

        // Mutating the drawables to prevent this action from affecting any other view that uses these resources.
        GradientDrawable selectedBgBorder = (GradientDrawable) backgroundLayers
                .findDrawableByLayerId(R.id.border).mutate();
        GradientDrawable selectedBg = (GradientDrawable) backgroundLayers
                .findDrawableByLayerId(R.id.background).mutate();
        int borderColor = ColorHelper.colorByDarkeningOrLighteningTo(color,
                ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8f);
        int darkenBackgroundColor = ColorHelper.colorByDarkeningOrLighteningTo(color,
                ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);
        selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width),
                borderColor,
                res.getDimension(R.dimen.schedule_time_border_dash_width),
                res.getDimension(R.dimen.schedule_time_border_dash_gap));
        selectedBg.setColor(darkenBackgroundColor);
    }

    private StateListDrawable createStateDrawableColorBackground(int selectedColor, int normalColor,
                                                                 int disabledColor) {
        StateListDrawable bgDrawableStateList = new StateListDrawable();
        bgDrawableStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedColor));
        bgDrawableStateList.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(selectedColor));
        bgDrawableStateList.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        bgDrawableStateList.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(normalColor));
        bgDrawableStateList.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(disabledColor));
        return bgDrawableStateList;
    }


    private void bindBalanceInfoView(int position, MyAccountBalanceHolder holder) {
        MyAccountItem<?> accountItem = getItem(position);
        ClientBalanceItem balanceItem = (ClientBalanceItem) accountItem.getData();

        // Builds the full list for the listener and a preview of at most three; for example five
        // unpaid classes give arrays of five and three, and two give two and two.
        List<Visit> unpaidClasses = balanceItem.getUnpaidClasses();
        final String[] allUnpaidClasses = new String[unpaidClasses.size()];
        String[] some = new String[Math.min(unpaidClasses.size(), 3)];
        for (int i = 0; i < allUnpaidClasses.length; i++) {
            Visit unpaidClass = unpaidClasses.get(i);
            // Each entry is the class name, a space and its short start date.
            allUnpaidClasses[i] = String.format("%s %s",
                    unpaidClass.getName(),
                    dateFormatter.format(unpaidClass.getStartDateTime()));
            if (i < some.length) {
                some[i] = allUnpaidClasses[i];
            }
        }

        // Balance is formatted with the currency formatter chosen in the constructor.
        holder.balance.setText(currencyFormatter.format(balanceItem.getBalance()));
        if (some.length > 0) {
            // Preview entries are shown one per line.
            holder.unpaidClasses.setText(StringUtil.join(some, "\n"));
            // The listener gets the full array, not the three-item preview shown in the row.
            holder.unpaidClasses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unpaidClassesClickListener != null) {
                        unpaidClassesClickListener.onUnpaidClassesClicked(allUnpaidClasses);
                    }
                }
            });
        } else {
            // With no unpaid classes the row shows the upper-cased "none" string and drops the
            // click listener, so a reused holder cannot keep the one from an earlier bind.
            holder.unpaidClasses.setText(getContext().getString(R.string.profile_myaccount_none).toUpperCase());
            holder.unpaidClasses.setOnClickListener(null);
        }
    }

    private void bindClientInfoView(int position, final MyAccountProfileHolder holder) {
        Resources res = getContext().getResources();
        MyAccountItem<?> accountItem = getItem(position);
        ClientAccountItem clientItem = (ClientAccountItem) accountItem.getData();

        User mboUser = clientItem.getMboUser();
        // Full name is first and last name joined by a space; the username fills the email field.
        holder.name.setText(mboUser.getFirstname() + " " + mboUser.getLastname());
        holder.email.setText(mboUser.getUsername());
        holder.address.setText(mboUser.getAddress());
        holder.city.setText(mboUser.getCity());
        holder.country.setText(mboUser.getCountry());

        //state/zip default use region information
        String state;
        // Province name wins only when it is non-null and non-empty; otherwise the user's own
        // state is used.
        if(currentProvince != null && currentProvince.getName() != null && !currentProvince.getName().isEmpty()) {
            state = currentProvince.getName();
        } else {
            state = mboUser.getState();
        }
        String zipCode = mboUser.getZip();

        // Both present gives zip then state, so zip Z and state S show "Z, S"; with only one
        // present, that one is shown.
        if (state != null && !"".equals(state) && zipCode != null && !"".equals(zipCode)) {
            holder.zipCodeState.setText(String.format("%1$s, %2$s", zipCode, state));
        } else if (state != null && !"".equals(state)) {
            // zipcode is empty. Show state instead
            holder.zipCodeState.setText(state);
        } else {
            // state is empty. Show zipcode instead.
            holder.zipCodeState.setText(zipCode);
        }

        // Only the mobile number is shown as the phone.
        holder.phone.setText(mboUser.getMobilePhone());

        // user photo might hidden by gym
        holder.profilePic.setVisibility(hideUserPhoto ? View.GONE : View.VISIBLE);
        // Fill and border use the same menu text color, and staff_profile is the picture shown
        // until a URL loads.
        holder.profilePic.setFillColorResource(R.color.menuPrimaryText);
        holder.profilePic.setBorderColorResource(R.color.menuPrimaryText);

        holder.profilePic.setDefaultImageResId(R.drawable.staff_profile);


        // The URL cached on the signed-in user has three states: null means not fetched yet, ""
        // means an earlier fetch failed, and any other value is a usable URL.
        String photoURL = null;

        // With no signed-in user the URL stays null and the remote fetch below runs.
        if (MBAuth.getUser() != null) {
            photoURL = MBAuth.getUser().profileImageUrl;
        }

        // if we have no photo url, load it, else load the saved photo url
        if (photoURL == null) {
            // Asynchronous request; on success the URL is stored on the user and saved through
            // setUser, so later binds take the cached branch and skip the network.
            MbDataService
                    .getServiceInstance()
                    .loadUserService()
                    .getUserProfileImage(
                            new Response.Listener<ProfileImageResponse>() {
                                @Override
                                public void onResponse(ProfileImageResponse imageResponse) {
                                    String photoURL = imageResponse.getUrl();
                                    // store new photo url
                                    MBAuth.getUser().profileImageUrl = photoURL;
                                    // Writes the updated user back so the new URL is kept.
                                    MBAuth.setUser(MBAuth.getUser());

                                    // Uses the holder captured at bind time and does nothing when
                                    // the photo is hidden.
                                    fetchPhoto(photoURL, holder, hideUserPhoto);
                                }
                            },
                            new Response.ErrorListener() {
                                // Storing "" sends later binds to the client-photo branch instead
                                // of repeating the request, and this branch loads the client photo
                                // only when its URL is non-empty.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // no photo
                                    // reset saved url to ""
                                    MBAuth.getUser().profileImageUrl = "";
                                    // fall back to the client photo
                                    Client client = Application.getInstance().getCredentialsManager().getClient();
                                    if (client != null) {
                                        String photoURL = client.getPhotoURL();
                                        if (!StringUtil.isEmpty(photoURL)) {
                                            fetchPhoto(photoURL, holder, hideUserPhoto);
                                        }
                                    }
                                }
                            });
        } else if (!"".equals(photoURL)){
                // A cached non-empty URL loads at once, with no request.
                fetchPhoto(photoURL, holder, hideUserPhoto);
        }else{
            // fall back to the client photo
            Client client = Application.getInstance().getCredentialsManager().getClient();
            // An earlier failure was recorded as "", so the client's photo is used; fetchPhoto
            // ignores a null URL.
            if (client != null) {
                photoURL = client.getPhotoURL();
                fetchPhoto(photoURL, holder, hideUserPhoto);
            }
        }


        // Edit icon is hidden only when the photo is hidden and there is no edit listener;
        // INVISIBLE keeps its space in the layout.
        holder.profileEdit.setVisibility(
                hideUserPhoto && clientItem.getClientEditOnClickListener() == null ?
                        View.INVISIBLE : View.VISIBLE);

        if (hideUserPhoto) {
            //user photo doesn't show, edit choose position right after name
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.profileEdit.getLayoutParams();

            // Converts 10dp to pixels, so at a density of 2.0 this is 20px.
            final int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());

            // Passing 0 clears the BELOW and ALIGN_BOTTOM rules left by a bind in the other mode,
            // since holders are reused, before aligning the icon with the bottom of the name.
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.client_name);
            // END_OF exists from API 17 (JELLY_BEAN_MR1), and older versions fall back to
            // RIGHT_OF; both modes set the same rule again, so a reused holder gets it replaced.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.END_OF, R.id.client_name);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.client_name);
            }
            params.leftMargin = leftMargin;
            params.topMargin = 0;
            holder.profileEdit.setLayoutParams(params);

        } else {
            // Places the icon below and after the photo, then pulls it back 15dp up and 35dp left
            // with negative margins so it sits over the photo's lower-right edge.
            final int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -15, res.getDisplayMetrics());
            final int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -35, res.getDisplayMetrics());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.profileEdit.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.BELOW, R.id.profile_pic);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.END_OF, R.id.profile_pic);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.profile_pic);
            }
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            holder.profileEdit.setLayoutParams(params);
        }

        // The photo and the edit icon share the item's edit listener, and a null listener clears
        // any earlier one.
        holder.profilePic.setOnClickListener(clientItem.getClientEditOnClickListener());
        holder.profileEdit.setOnClickListener(clientItem.getClientEditOnClickListener());

        // INVISIBLE rather than GONE keeps the button's space so the row layout does not shift.
        if (clientItem.getMemberCreditCardOnClickListener() == null) {
            // hide card button when there is no card listener
            holder.creditCardButton.setVisibility(View.INVISIBLE);
        } else {
            holder.creditCardButton.setVisibility(View.VISIBLE);
            holder.creditCardButton.setOnClickListener(clientItem.getMemberCreditCardOnClickListener());
        }

        // Set on every bind, so a null listener from the item clears the one from a reused holder.
        holder.syncWithFacebookButton.setOnClickListener(clientItem.getSyncFacebookOnClickListener());
    }

    /**
     * Does nothing for a null URL or when the gym hides photos; otherwise the image view loads the
     * URL through the data service's shared image loader.
     */
    protected void fetchPhoto(String photoURL, MyAccountProfileHolder holder, boolean hideUserPhoto) {
        if (photoURL != null && !hideUserPhoto) {
            holder.profilePic.setImageUrl(photoURL, MbDataService.getServiceInstance().getImageLoader());
        }
    }

    protected void bindAccountItemView(int position, MyAccountServicesHolder holder) {
        MyAccountItem<?> accountItem = getItem(position);
        // Rows that are neither balance nor client must carry a ClientService.
        ClientService clientServiceItem = (ClientService) accountItem.getData();

        holder.itemName.setText(clientServiceItem.getName());

        Date paidDate = clientServiceItem.getPaymentDate();
        Date expDate = clientServiceItem.getExpirationDate();
        Date activeDate = clientServiceItem.getActiveDate();

        // Expiry and purchase dates are placed into localized templates in short date style.
        holder.expirationDate.setText(getContext().getString(R.string.profile_myaccount_item_expires, dateFormatter.format(expDate)));
        holder.purchaseDate.setText(getContext().getString(R.string.profile_myaccount_item_purchased, dateFormatter.format(paidDate)));

        // Remaining and total are passed as strings, so remaining 3 of count 10 fills the template
        // with "3" and "10".
        String remaining = String.valueOf(clientServiceItem.getRemaining());
        String totalCount = String.valueOf(clientServiceItem.getCount());
        holder.remaining.setText(getContext().getString(R.string.profile_myaccount_item_remaining, remaining, totalCount));

        // A service is shown inactive in red, with its "since" line hidden, when it has expired or
        // is not marked current; a current service past its expiry date therefore still shows
        // inactive.
        boolean isExpired = expDate.before(Calendar.getInstance().getTime());
        if (isExpired || !clientServiceItem.getCurrent()) {
            holder.active.setText(R.string.profile_myaccount_item_inactive);
            holder.active.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            holder.since.setVisibility(View.GONE);
        } else {
            // Visibility is set again here because a reused holder may have had the "since" line
            // hidden by an inactive row.
            holder.since.setVisibility(View.VISIBLE);
            holder.since.setText(getContext().getString(R.string.profile_myaccount_item_since, dateFormatter.format(activeDate)));
            holder.active.setText(R.string.profile_myaccount_item_active);
            holder.active.setTextColor(ContextCompat.getColor(getContext(), R.color.successAction));
        }
    }

    @Override
    protected CharSequence getEmptySectionText() {
        // Supplies the localized message for a section with no rows.
        return getContext().getString(R.string.profile_myaccount_empty_section);
    }

    /**
     * Holds the balance text and the unpaid-class preview, which also takes the click.
     */
    private class MyAccountBalanceHolder extends RecyclerView.ViewHolder {
        TextView balance;
        TextView unpaidClasses;

        public MyAccountBalanceHolder(View view) {
            super(view);
            balance = (TextView) view.findViewById(R.id.user_balance);
            unpaidClasses = (TextView) view.findViewById(R.id.unpaid_classes);
        }
    }

    /**
     * Holds the profile row's views; the state view shows the combined zip and state text.
     */
    private class MyAccountProfileHolder extends RecyclerView.ViewHolder {
        CircleImageView profilePic;
        TextView name;
        TextView address;
        TextView city;
        TextView zipCodeState;
        TextView country;
        TextView phone;
        TextView email;
        ImageView profileEdit;
        Button creditCardButton;
        IconButton syncWithFacebookButton;

        public MyAccountProfileHolder(View view) {
            super(view);

            profilePic = (CircleImageView) view.findViewById(R.id.profile_pic);
            name = (TextView) view.findViewById(R.id.client_name);
            address = (TextView) view.findViewById(R.id.client_address);
            city = (TextView) view.findViewById(R.id.client_city);
            zipCodeState = (TextView) view.findViewById(R.id.client_state);
            country = (TextView) view.findViewById(R.id.client_country);
            phone = (TextView) view.findViewById(R.id.client_phone);
            email = (TextView) view.findViewById(R.id.client_mail);
            profileEdit = (ImageView) view.findViewById(R.id.profile_edit);
            creditCardButton = (Button) view.findViewById(R.id.member_card_button);
            syncWithFacebookButton = (IconButton) view.findViewById(R.id.fb_button);
            // The sync button gets its fixed color background once, when the holder is created,
            // not on each bind.
            FMAButtonHelper.setButtonBackgroundColor(syncWithFacebookButton, ContextCompat.getColor(getContext(), R.color.facebook));

        }
    }

    /**
     * Service row holder; its constructor tints the left strip once per holder.
     */
    private class MyAccountServicesHolder extends SectionArrayAdapter<MyAccountItem<?>>.SectionItemViewHolder {
        TextView active;
        TextView since;
        TextView itemName;
        TextView remaining;
        TextView purchaseDate;
        TextView expirationDate;

        public MyAccountServicesHolder(View itemView) {
            super(itemView);

            active = (TextView) itemView.findViewById(R.id.item_active);
            since = (TextView) itemView.findViewById(R.id.item_active_since);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            remaining = (TextView) itemView.findViewById(R.id.item_remaining);
            purchaseDate = (TextView) itemView.findViewById(R.id.item_purchased);
            expirationDate = (TextView) itemView.findViewById(R.id.item_expires);

            Context context = getContext();
            Resources res = context.getResources();

            // Loads the state-list background for the row's left strip and sets it on that view
            // before tinting it.
            View rowampm = itemView.findViewById(R.id.item_row_left);
            StateListDrawable leftBgDrawableStateList = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowampm.setBackgroundDrawable(leftBgDrawableStateList);

            // Saves the current state so it can be restored after tinting the enabled layer.
            int[] currentState = leftBgDrawableStateList.getState();
            // Forcing the enabled state makes getCurrent return the enabled LayerDrawable, which
            // is then mutated so other users of this resource are not tinted.
            leftBgDrawableStateList.setState(new int[]{android.R.attr.state_enabled});
            LayerDrawable backgroundLayers = (LayerDrawable) leftBgDrawableStateList.getCurrent().mutate();

            // Mutating the drawables to prevent this action from affecting any other view that uses these resources.
            GradientDrawable selectedBgBorder = (GradientDrawable) backgroundLayers
                    .findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable selectedBg = (GradientDrawable) backgroundLayers
                    .findDrawableByLayerId(R.id.background).mutate();
            // Strip colors are black with alpha applied, not the darkened base color.
            int backgroundColor = ContextCompat.getColor(context, android.R.color.black);


            // Border alpha is 1 minus 0.8 times the darkening constant and background alpha is 1
            // minus the full constant, so for any positive constant the border is more opaque than
            // the fill.
            int borderColor = ColorHelper.setAlpha(backgroundColor,
                    1f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING * .8F);
            int darkenBackgroundColor = ColorHelper.setAlpha(backgroundColor,
                    1f - ApplicationConstants.CUSTOMIZATIONS_SCHEDULE_TIME_BOX_DARKENING);

            selectedBgBorder.setStroke((int) res.getDimension(R.dimen.schedule_time_border_width),
                    borderColor,
                    res.getDimension(R.dimen.schedule_time_border_dash_width),
                    res.getDimension(R.dimen.schedule_time_border_dash_gap));
            selectedBg.setColor(darkenBackgroundColor);
            // Restores the saved drawable state once the enabled layer has been tinted.
            leftBgDrawableStateList.setState(currentState);
        }
    }
}
