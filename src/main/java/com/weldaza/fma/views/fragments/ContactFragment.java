/*
 * Shows a gym's contact details as a column of rows, with an optional embedded map. onCreateView
 * shows the map only when Google Play services is available and the gym settings don't hide it.
 * With a map, setupView waits for onMapReady; without one, it runs at once. setupView renders any
 * cached contact, then requests fresh gym info from the server and renders the response again
 * through setContact. initContactList builds the rows and also starts placing the map marker, and
 * tapping the address row switches the map between its default height and the height below that
 * row.
 */
package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.server.api.json.GetGymInfoRequest;
import com.weldaza.fma.util.DateFormatHelper;
import com.weldaza.fma.util.StringUtil;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ContactArrayAdapter;
import com.weldaza.fma.views.fragments.helpers.ContactBusinessHoursViewFactory;
import com.weldaza.fma.views.widgets.LockableParallaxScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ContactFragment extends FMAFragment implements OnMapReadyCallback {

    protected Handler mHandler = new Handler();
    /**
     * Holds the in-flight server request. It is non-null from asyncGetContact until the response
     * or error listener clears it, so onPause cancels it only while it is still pending.
     */
    private GetGymInfoRequest getGymInfoRequest;
    private ViewGroup contactViewGroup;
    private View logoView;
    private ViewGroup mapContainer;
    /**
     * Assigned in onMapReady, so it stays null until then and whenever hideMap is true;
     * setupMapWithAddressAndName returns early while it is null.
     */
    private GoogleMap mapView;
    private SupportMapFragment mapFragment;
    private LockableParallaxScrollView scrollView;
    /**
     * Collapsed map height in pixels, restored when toggleMapView closes the map.
     */
    private int defaultMapHeight;
    private boolean hideMap;
    /**
     * Starts false (collapsed). Only toggleMapView flips it, after reading its old value.
     */
    private boolean mapOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Application application = getFMAApplication();
        CredentialsManager credentialManager = application.getCredentialsManager();
        GymSettings gymSettings =
                credentialManager != null && credentialManager.getGymInfo() != null ? credentialManager.getGymInfo()
                        .getSettings() : null;
        // A missing settings object or a null hide flag counts as not hidden, which avoids
        // unboxing a null Boolean.
        boolean isMapHidden = gymSettings != null && gymSettings.getHideMap() != null ? gymSettings.getHideMap()
                : false;
        int gpsError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Any result other than SUCCESS hides the map even when the settings allow it, because
        // there is nothing to render it with.
        hideMap = (gpsError != ConnectionResult.SUCCESS || isMapHidden);
        defaultMapHeight = getResources().getDimensionPixelSize(R.dimen.contact_map_default_height);

        // The no-map layout is used without looking up mapContainer, so mapContainer and
        // mapFragment stay null in that mode.
        View v =
                !hideMap ? inflater.inflate(R.layout.fragment_contact, container, false) :
                        inflater.inflate(R.layout.fragment_contact_no_map, container, false);

        // The rows are added to this ViewGroup one by one rather than through an adapter-backed
        // list.
        contactViewGroup = (ViewGroup) v.findViewById(android.R.id.list);
        scrollView = (LockableParallaxScrollView) v.findViewById(R.id.contactScrollView);
        if (!hideMap) {
            mapContainer = (ViewGroup) v.findViewById(R.id.mapContainer);

            // Create the SupportMapFragment
            mapFragment = SupportMapFragment.newInstance();

            // Embed the map fragment in its container
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            // The child fragment manager ties the map fragment's lifecycle to this fragment.
            t.add(R.id.mapContainer, mapFragment);
            t.commit();

            // setupView runs only from onMapReady here. That way the map setup inside
            // initContactList finds mapView set; otherwise it would return early and no marker
            // would be placed.
            mapFragment.getMapAsync(this);
        } else {
            setupView();
        }
        return v;
    }

    private void setupView() {
        CredentialsManager credentialManager = getFMAApplication().getCredentialsManager();
        // Gym info already held by the credentials manager, which may be null.
        GymInfo object = credentialManager.getGymInfo();
        Contact contact = null;
        if (object != null) {
            contact = object.getContact();
        }
        // Rendering the cached contact first keeps the screen from being empty while the request
        // runs; a later response that includes a contact replaces these rows.
        if (contact != null) {
            setContact(contact);
        }
        // The refresh always runs, even when cached data was shown.
        asyncGetContact(credentialManager);
    }

    private void setContact(Contact contact) {
        // Building the list also clears and re-places the map marker, so each call (cached, then
        // server) geocodes again.
        List<ContactInfo> contactInfos = initContactList(contact);

        ContactArrayAdapter adapter = new ContactArrayAdapter(getActivity(), contactInfos);
        // populate the list with data from the API
        contactViewGroup.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each non-hours row is inflated by the adapter; the hours placeholder is replaced by
            // a view from the hours factory.
            if (adapter.getItemViewType(i) != ContactInfo.ContactInfoType.ContactHours.ordinal()) {
                View childView = adapter.getView(i, null, contactViewGroup);
                contactViewGroup.addView(childView);
                // Index 0 is always the address row, because initContactList adds it first.
                // toggleMapView subtracts this row's height.
                if (i == 0) {
                    logoView = childView;
                }
            } else {
                // If no weekday has hours text, no hours view is added at all.
                HashMap<String, String> businessHours = initBusinessHoursMap(contact);
                if (!businessHours.isEmpty()) {

                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    View businessHoursView =
                            ContactBusinessHoursViewFactory.getView(getActivity(), this.getString(R.string.contact_title_hours), businessHours);

                    contactViewGroup.addView(businessHoursView, layoutParams);

                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pending request has a progress dialog still showing, so the dialog is hidden
        // together with the cancel.
        if (getGymInfoRequest != null) {
            getGymInfoRequest.cancel();
            getDialogHelper().hideModalProgressDialog();
        }
    }

    /**
     * Starts the server fetch and shows a modal progress dialog. Both listeners clear the request
     * field and hide the dialog, and an error also shows the connection error dialog.
     */
    protected void asyncGetContact(CredentialsManager credentialsManager) {
        getGymInfoRequest =
                new GetGymInfoRequest(credentialsManager.getGymId(), credentialsManager, new Response.Listener<GymInfo>() {
                    @Override
                    public void onResponse(GymInfo response) {
                        // Clearing the field keeps onPause from cancelling a request that has
                        // already finished.
                        getGymInfoRequest = null;
                        ((MainNavigationActivity) getActivity()).updateMenuTabs();
                        // A response without a contact leaves the rows already shown untouched.
                        if (response.getContact() != null) {
                            setContact(response.getContact());
                        }
                        getDialogHelper().hideModalProgressDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getGymInfoRequest = null;
                        getDialogHelper().hideModalProgressDialog();
                        // On error, any rows rendered from the cache stay on screen.
                        getDialogHelper().showConnectionErrorDialog();

                    }
                });

        getGymInfoRequest.execute();
        getDialogHelper().showModalProgressDialog();
    }

    /**
     * Places a marker and zooms the camera to the place. It uses the given coordinates when both
     * are present and otherwise geocodes the address. The lookup runs on a worker thread, and the
     * map changes are posted back to the thread that called this method.
     */
    private void setupMapWithAddressAndName(final String address, final String placeTitle, final Double latitude, final Double longitude) {
        if (mapView == null) {
            return;
        }
        // Removes the previous marker first, since this runs on every setContact.
        mapView.clear();

        // Created on the calling (UI) thread, so the runnable posted later runs there.
        final Handler handler = new Handler();

        // Convert the address string to a lat/long in a new thread
        // This is required to prevent blocking the UI
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Create a custom icon for the marker
                Bitmap icon = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon);
                // Scale to half size
                Bitmap iconHalf = Bitmap.createScaledBitmap(icon, icon.getWidth() / 2, icon.getHeight() / 2, false);
                final BitmapDescriptor customIcon = BitmapDescriptorFactory.fromBitmap(iconHalf);

                LatLng placeLatLong = null;


                // If lat and long are provided, use them
                if (latitude != null && longitude != null) {
                    // Both values must be present; if only one is given, the address is geocoded
                    // instead.
                    placeLatLong = new LatLng(latitude, longitude);
                    Timber.d("Using Lat/Long From WAP: %s", placeLatLong);

                }

                // lat/long not provided
                if (placeLatLong == null) {
                    // Geocoding can block on network I/O, which is why this whole block runs off
                    // the UI thread. It asks for at most one result.
                    Geocoder geo = new Geocoder(getActivity(), Locale.getDefault());
                    try {
                        List<Address> geoAddresses = geo.getFromLocationName(address, 1);
                        Timber.d("GeoCoder Addresses: %s", geoAddresses);
                        // Lookup was successful, use the first result
                        if (geoAddresses != null && geoAddresses.size() > 0) {
                            Address geoAddress = geoAddresses.get(0);
                            placeLatLong = new LatLng(geoAddress.getLatitude(), geoAddress.getLongitude());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // Without coordinates nothing is posted, so the map stays empty.
                if (placeLatLong != null) {
                    // Setup the position of the camera
                    final CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(placeLatLong, 14);

                    // Setup a marker for the place
                    final MarkerOptions markerOptions =
                            new MarkerOptions().position(placeLatLong).title(placeTitle).icon(customIcon);

                    // Setup a runnable which will be executed on the main thread
                    Runnable runnable = new Runnable() {
                        // GoogleMap objects must be changed on the main thread, hence the post
                        // through the handler.
                        @Override
                        public void run() {
                            mapView.addMarker(markerOptions);
                            mapView.animateCamera(cameraPosition);
                        }
                    };

                    // Execute the runnable on the main UI thread
                    handler.post(runnable);
                }
            }
        }).start();
    }

    /**
     * Builds the business hours map from the contact
     *
     * @return the business hours map
     */
    private HashMap<String, String> initBusinessHoursMap(Contact c) {
        // A LinkedHashMap keeps the days in insertion order, Monday to Sunday, whatever the
        // locale's first weekday. Keys are the uppercased short day names from DateFormatHelper,
        // and null or empty entries are skipped. For example, hours only for Monday and Sunday
        // give a two-entry map with Monday first.
        HashMap<String, String> businessHoursMap;
        {
            businessHoursMap = new LinkedHashMap<String, String>();
            String item = c.getMonday();

            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.MONDAY).toUpperCase(), item);
            }

            item = c.getTuesday();
            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.TUESDAY).toUpperCase(), item);
            }

            item = c.getWednesday();
            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.WEDNESDAY).toUpperCase(), item);
            }

            item = c.getThursday();
            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.THURSDAY).toUpperCase(), item);
            }

            item = c.getFriday();
            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.FRIDAY).toUpperCase(), item);
            }

            item = c.getSaturday();
            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.SATURDAY).toUpperCase(), item);
            }

            item = c.getSunday();
            if (item != null && !"".equals(item)) {
                businessHoursMap.put(DateFormatHelper.getShortDayName(Calendar.SUNDAY).toUpperCase(), item);
            }
        }
        return businessHoursMap;
    }

    /**
     * Add items details to the list and handles onClick listener
     */
    private List<ContactInfo> initContactList(Contact c) {
        // The rows appear in the order they are added: address (always), hours placeholder
        // (always), then comments, phone, email, website and extra links, each only if it has a
        // value.
        ContactInfo contact;
        List<ContactInfo> contactList = new ArrayList<ContactInfo>();

        // One listener is shared by the phone, email, website and extra-link rows; it builds an
        // intent from the row's type and trimmed info.
        ContactInfo.ContactItemActionClickListener clickListener = new ContactInfo.ContactItemActionClickListener() {
            @Override
            public void onContactItemActionClick(View v, ContactInfo args) {
                Intent intent = null;
                ContactInfo.ContactInfoType type = args.getType();
                // A null or empty info becomes "" so trim() never runs on null.
                String action = StringUtil.isEmpty(args.getInfo()) ? "" : args.getInfo().trim();

                // set up our UI elements
                if (type == ContactInfo.ContactInfoType.ContactEmail) {
                    // handle email address click
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mailto:" + action));
                } else if (type == ContactInfo.ContactInfoType.ContactPhone) {
                    // handle phone number click
                    intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    intent.setData(Uri.parse("tel:" + action));
                } else {
                    // handle url click
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(action));
                }

                // Verify it resolves
                PackageManager packageManager = getActivity().getPackageManager();
                // Checking for a matching activity first avoids ActivityNotFoundException from
                // startActivity; when nothing matches, an error dialog is shown instead.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                boolean isIntentSafe = activities != null && activities.size() > 0;
                if (isIntentSafe) {
                    Intent chooserIntent =
                            Intent.createChooser(intent, getString(R.string.app_name));
                    getActivity().startActivity(chooserIntent);
                } else {
                    getDialogHelper()
                            .showErrorDialog(new ApplicationException(getString(R.string.contact_invalid_intent_action)));
                }
            }
        };

        // Setup the map with the location from the contact
        String address = c.getAddress();
        // The map is given only the first address line, because address2 is appended after this
        // call and only for the card text.
        setupMapWithAddressAndName(address, c.getTitle(), c.getLatitude(), c.getLongitude());
        // Setup the card for the address
        if (c.getAddress2() != null) {
            // The second line goes below the first on a new line in the address card.
            address += "\n" + c.getAddress2();
        }

        // Add address
        contact = new ContactInfo();
        contact.setInfo(address);
        contact.setTitle(getString(R.string.contact_title_address));
        // The address row uses the logo type; setContact treats the first row as logoView.
        contact.setType(ContactInfo.ContactInfoType.ContactLogo);

        // Setup a click listener to hide/show the map when the address is clicked
        if (!hideMap) {
            contact.setActionListener(new ContactInfo.ContactItemActionClickListener() {
                @Override
                public void onContactItemActionClick(View v, ContactInfo args) {
                    IconButton btn = (IconButton)v;
                    // The icon is chosen from the state before toggling: a closed map shows the up
                    // chevron once it opens, and an open map shows down once it closes.
                    String iconName =
                            "{" + (mapOpen ? FontAwesomeIcons.fa_chevron_circle_down : FontAwesomeIcons.fa_chevron_circle_up).key() + "}";
                    btn.setText(iconName);
                    toggleMapView();
                }
            });
        }

        contactList.add(contact);

        // Add hours
        contact = new ContactInfo();
        // The row carries no info; setContact swaps it for the business-hours view, or drops it if
        // there are no hours.
        contact.setType(ContactInfo.ContactInfoType.ContactHours);
        contactList.add(contact);

        // Add comments
        address = c.getComments();
        if (address != null && !"".equals(address)) {
            contact = new ContactInfo();
            contact.setType(ContactInfo.ContactInfoType.ContactNormal);
            contact.setInfo(address);
            contact.setTitle(getString(R.string.contact_title_comments));
            contactList.add(contact);
        }

        // Add phone
        address = c.getPhone();
        if (address != null && !"".equals(address)) {
            contact = new ContactInfo();
            contact.setType(ContactInfo.ContactInfoType.ContactPhone);
            contact.setInfo(address);

            // The phone number is formatted into the title string.
            String phoneTitle = getString(R.string.contact_title_phone, address);
            contact.setTitle(phoneTitle);
            contact.setActionListener(clickListener);
            contactList.add(contact);
        }

        // Add email
        address = c.getEmail();
        if (address != null && !"".equals(address)) {
            contact = new ContactInfo();
            contact.setType(ContactInfo.ContactInfoType.ContactEmail);
            contact.setInfo(address);
            contact.setTitle(getString(R.string.contact_title_email));
            contact.setActionListener(clickListener);
            contactList.add(contact);
        }

        // Add website
        address = c.getWebsite();
        if (address != null && !"".equals(address)) {
            contact = new ContactInfo();
            contact.setType(ContactInfo.ContactInfoType.ContactButton);
            contact.setInfo(address);
            contact.setTitle(getString(R.string.contact_title_website));
            contact.setActionListener(clickListener);
            contactList.add(contact);
        }

        // Add extra links if they exist
        List<ExtraLink> links = c.getExtraLinks();
        if (links != null && links.size() > 0) {
            // Each link becomes a button row with its own label as the title and its URL as the
            // action.
            for (ExtraLink link : links) {
                contact = new ContactInfo();
                contact.setType(ContactInfo.ContactInfoType.ContactButton);
                contact.setInfo(link.getUrl());
                contact.setTitle(link.getLabel());
                contact.setActionListener(clickListener);
                contactList.add(contact);
            }
        }

        return contactList;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView = googleMap;

        UiSettings mapSettings = googleMap.getUiSettings();

        // The collapsed map has its gestures off so it does not steal touches from the scroll
        // view; toggleMapView turns scroll and zoom back on while the map is open.
        mapSettings.setScrollGesturesEnabled(false);
        mapSettings.setZoomGesturesEnabled(false);
        mapSettings.setTiltGesturesEnabled(false);
        mapSettings.setCompassEnabled(false);
        mapSettings.setRotateGesturesEnabled(false);
        mapSettings.setZoomControlsEnabled(false);

        // setupView runs only after the map exists, so the first setContact can place the marker.
        setupView();
    }

    private void toggleMapView() {
        // The open height fills the fragment below the address row; for example, 1800 px minus a
        // 300 px row gives 1500 px.
        int mapHeight = getView().getHeight() - logoView.getHeight();
        ViewGroup.LayoutParams mapParams = mapContainer.getLayoutParams();
        // These read mapOpen before it flips, so opening enables map gestures and locks the scroll
        // view, and closing does the reverse.
        mapView.getUiSettings().setScrollGesturesEnabled(!mapOpen);
        mapView.getUiSettings().setZoomGesturesEnabled(!mapOpen);
        if (scrollView != null) {
            scrollView.setScrollingEnabled(mapOpen);
        }
        // Opening uses the computed height; closing restores defaultMapHeight.
        mapParams.height = mapOpen ? defaultMapHeight : mapHeight;
        mapContainer.setLayoutParams(mapParams);
        // The flip comes last because every line above depends on the old state.
        mapOpen = !mapOpen;
    }
}
