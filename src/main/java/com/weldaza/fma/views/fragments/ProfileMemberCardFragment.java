/*
 * Shows the signed-in client's member card: name, contact details, a barcode of the client id and
 * a profile photo. onCreate caches the client from the credentials manager, onCreateView binds the
 * views and applies the gym's photo setting, and initialSetup fills them through
 * updateProfileInfo. The barcode is drawn on a worker thread and posted back to the UI thread,
 * while the photo url is requested from the user service when the cached user has none yet.
 */
package com.weldaza.fma.views.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CircleImageView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.util.StringUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ProfileImageResponse;
import com.galrelor.domain.User;

import java.util.Locale;

import timber.log.Timber;

/**
 * <p/>
 * This is used to show the member card fragment for the user
 */

public class ProfileMemberCardFragment extends ProfileAbstractFragment {

    private CircleImageView profilePic;

    private TextView profileClientName;

    private TextView profileClientMail;

    private TextView profileClientPhone;

    private TextView profileClientAddress;

    private TextView profileClientCity;

    private TextView profileClientCountry;

    /**
     * Read once in onCreate and used by updateProfileInfo and the photo fallbacks;
     * updateProfileInfo reads its fields directly, so it must be non-null by then.
     */
    private Client client;

    private TextView profileClientID;

    private ProgressBar loadingBarcode;

    private ImageView barcode;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        // Taking the client here means it is set before onCreateView and initialSetup read it.
        client = credentialsManager.getClient();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        // With no gym info, settings stays null and the defaults below apply: photo shown.
        final GymSettings settings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        final View v = inflater.inflate(R.layout.fragment_profile_member_card, container, false);
        profilePic = (CircleImageView) v.findViewById(R.id.profile_pic);
        profileClientName = (TextView) v.findViewById(R.id.profile_client_name);
        profileClientMail = (TextView) v.findViewById(R.id.profile_client_mail);
        profileClientPhone = (TextView) v.findViewById(R.id.profile_client_phone);
        profileClientAddress = (TextView) v.findViewById(R.id.profile_client_address);
        profileClientCity = (TextView) v.findViewById(R.id.profile_client_city);
        profileClientCountry = (TextView) v.findViewById(R.id.profile_client_country);
        profileClientID = (TextView) v.findViewById(R.id.member_card_id);
        loadingBarcode = (ProgressBar) v.findViewById(R.id.member_card_loading);
        barcode = (ImageView) v.findViewById(R.id.member_card_barcode);
        int visibility = View.VISIBLE;
        // The photo is hidden only when gym settings exist and ask for it.
        if (settings != null && settings.getHideUserPhoto()) {
            visibility = View.GONE;
        }
        profilePic.setVisibility(visibility);
        return v;
    }

    /**
     * Needs the views from onCreateView, since updateProfileInfo writes to them all.
     */
    @Override
    public void initialSetup() {
        updateProfileInfo();
    }

    /**
     * Needs a non-null client and a non-null MBAuth user, because the user's profileImageUrl is
     * read at the end without a check.
     */
    protected void updateProfileInfo() {
        final User user = MBAuth.getUser();
        String phone;
        // Mobile wins over home, and work is the last resort even if it is empty. For example,
        // mobile "" and home "5551234" gives "5551234". Mobile and home must be non-null, since
        // length() is called on them.
        if (client.getMobilePhone().length() > 0) {
            phone = client.getMobilePhone();
        } else if (client.getHomePhone().length() > 0) {
            phone = client.getHomePhone();
        } else {
            phone = client.getWorkPhone();
        }
        //Change the phone number format when it exists.
        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        // When this constant is set, no parsing happens and the raw phone string is shown.
        if (!ApplicationConstants.CUSTOMIZATIONS_DISABLE_PHONE_FORMATTING) {
            final LocationMBOSettings mboSettings = credentialsManager.getMBOSettings();
            // The parse region is the location's country code when MBO settings exist, otherwise
            // the device locale's country.
            final String countryCode = mboSettings == null? Locale.getDefault().getCountry() : mboSettings.getLocationCountryCode();
            // A parse failure leaves phoneNumber null, so the raw string is kept below.
            try {
                phoneNumber = phoneUtil.parse(phone, countryCode);
            } catch (NumberParseException e) {
            }
        }
        if (phoneNumber != null) {
            // NATIONAL format drops the international prefix and uses the region's local layout.
            phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }
        final GymSettings settings = credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getSettings();
        // CODE_39 is the fallback when there is no gym settings object.
        final BarcodeFormat barcodeType = settings == null ? BarcodeFormat.CODE_39 : settings.getBarcodeType();
        profileClientName.setText(client.getFirstName() + " " + client.getLastName());
        profileClientMail.setText(client.getEmail());
        if (phone != null && !"".equals(phone)) {
            profileClientPhone.setVisibility(View.VISIBLE);
            profileClientPhone.setText(phone);
        } else {
            profileClientPhone.setVisibility(View.GONE);
        }
        String clientAddress = client.getAddressLine1();
        if (clientAddress != null && !"".equals(clientAddress)) {
            profileClientAddress.setVisibility(View.VISIBLE);
            profileClientAddress.setText(client.getAddressLine1());
        } else {
            profileClientAddress.setVisibility(View.GONE);
        }
        String clientCity = client.getCity();
        if (clientCity != null && !"".equals(clientCity)) {
            profileClientCity.setVisibility(View.VISIBLE);
            profileClientCity.setText(client.getCity());
        } else {
            profileClientCity.setVisibility(View.GONE);
        }
        String clientCountry = client.getCountry();
        if (clientCountry != null && !"".equals(clientCountry)) {
            profileClientCountry.setVisibility(View.VISIBLE);
            profileClientCountry.setText(client.getCountry());
        } else {
            profileClientCountry.setVisibility(View.GONE);
        }
        // This sets all five contact rows, so its VISIBLE or GONE choice replaces the per-field
        // visibility set just above.
        hideProfileInfo(settings != null && settings.getHideMembershipProfileInfo());

        // The padded id feeds both the barcode and the label, so the text under the card matches
        // the encoded value.
        String idString = getDataString(client.getId(), barcodeType);
        generateBarCode(idString, barcode, barcodeType);
        profileClientID.setText(idString);
        retrieveProfilePic(user.profileImageUrl);
    }

    /**
     * Only the contact rows change; name, id, barcode and photo are left as they are.
     */
    private void hideProfileInfo(boolean hide) {
        profileClientMail.setVisibility(hide ? View.GONE : View.VISIBLE);
        profileClientPhone.setVisibility(hide ? View.GONE : View.VISIBLE);
        profileClientAddress.setVisibility(hide ? View.GONE : View.VISIBLE);
        profileClientCity.setVisibility(hide ? View.GONE : View.VISIBLE);
        profileClientCountry.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the profile pic, fetching its url from the user service when it is not known yet.
     *
     * @param photoURL url to photos
     */
    private void retrieveProfilePic(final String photoURL) {
        // Colors and default image are applied on every call, including the second call made from
        // the response listener.
        profilePic.setFillColorResource(R.color.classDetailTextColor);
        profilePic.setBorderColorResource(R.color.classDetailTextColor);
        profilePic.setDefaultImageResId(R.drawable.staff_profile);
        // A null url means no lookup has been done yet, so one is requested. Any other empty value
        // falls through to the client's own photo url.
        if (!StringUtil.isEmpty(photoURL)) {
            // We have a valid image url, load with ImageLoader.
            profilePic.setImageUrl(photoURL, MbDataService.getServiceInstance().getImageLoader());
        } else {
            if (photoURL == null) {
                MbDataService.getServiceInstance().loadUserService().getUserProfileImage(new Response.Listener<ProfileImageResponse>() {
                    @Override
                    public void onResponse(final ProfileImageResponse response) {
                        // Storing the url on the cached user and writing it back through setUser
                        // means later calls start with that url instead of requesting again.
                        final String photoURL = response.getUrl();
                        MBAuth.getUser().profileImageUrl = photoURL;
                        MBAuth.setUser(MBAuth.getUser());
                        // This second call takes the direct-load branch when the returned url is
                        // non-empty.
                        retrieveProfilePic(photoURL);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // An empty string records that the lookup was tried, so a later call with
                        // the user's url takes the client-photo branch and makes no new request.
                        MBAuth.getUser().profileImageUrl = "";
                        if (client != null) {
                            final String photoURL = client.getPhotoURL();
                            profilePic.setImageUrl(photoURL, MbDataService.getServiceInstance().getImageLoader());
                        }
                    }
                });
            } else if (client != null) {
                // The lookup found no image, so use the client's photo url.
                final String clientPhotoUrl = client.getPhotoURL();
                profilePic.setImageUrl(clientPhotoUrl, MbDataService.getServiceInstance().getImageLoader());
            }
        }
    }

    /**
     * Add leading 'zero' accordingly to {@link BarcodeFormat}.
     *
     * @param data the id to encode
     * @param barcodeType the barcode format in use
     * @return the id padded for EAN formats, otherwise unchanged
     */
    private String getDataString(final String data, final BarcodeFormat barcodeType) {
        // Formats other than EAN_13 and EAN_8 return the id unchanged.
        String dataString = data;
        switch (barcodeType) {
            case EAN_13: {
                int dataLength = data.length();
                // Left-pads with zeros to 13 characters. For example, "12345" (length 5) becomes
                // 18 characters; substring(5) keeps the last 13, giving "0000000012345". An id
                // longer than 13 keeps only its last 13 characters.
                dataString = ("0000000000000" + data).substring(dataLength);
                dataString = dataString.substring(0, 13);
            }
            break;
            case EAN_8: {
                int dataLength = data.length();
                // Same padding to 8 characters. For example, "123" becomes "00000000123", and
                // substring(3) gives "00000123".
                dataString = ("00000000" + data).substring(dataLength);
                dataString = dataString.substring(0, 8);
            }
            break;
        }
        return dataString;
    }

    /**
     * Resources and the Display are taken on the calling thread. The encoding and the pixel fill
     * then run on a new thread, so the UI thread is not blocked.
     */
    public void generateBarCode(final String data, final ImageView imageView, final BarcodeFormat barcodeType) {
        Timber.d("Generating code for ID %s", data);
        final Resources res = getResources();
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Point size = new Point();
                display.getSize(size);
                // The width is the screen width minus 20 px. The height comes from a dimension
                // resource, so the bitmap fills the screen width.
                int width = size.x - 20;
                int height = res.getDimensionPixelSize(R.dimen.member_card_barcode_height);
                int foregroundColor = Color.BLACK;
                int backgroundColor = Color.WHITE;
                Bitmap mBitmap = null;
                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    // Locale.US keeps upper-casing independent of the device language. Code 39's
                    // standard set has no lowercase letters.
                    BitMatrix bitMatrix = writer.encode(data.toUpperCase(Locale.US), barcodeType, width, height);
                    mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Each matrix cell is copied into one pixel, so a set cell becomes black and
                    // an empty one becomes white.
                    for (int i = 0; i < width; i++) {
                        for (int j = 0; j < height; j++) {
                            mBitmap.setPixel(i, j, bitMatrix.get(i, j) ? foregroundColor : backgroundColor);
                        }
                    }
                } catch (WriterException e) {
                    // On an encoding error, such as non-digit data for an EAN format, the bitmap
                    // stays null. Nothing is posted and the loading bar stays on screen.
                    e.printStackTrace();
                }
                if (mBitmap != null) {
                    final Bitmap image = mBitmap;
                    // If the fragment is no longer visible, the finished bitmap is dropped instead
                    // of being posted.
                    if(isVisible()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(image);
                                // The loading bar is hidden only after the image is in place.
                                loadingBarcode.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });

        // A new thread is started on each call, and no handle to it is kept.
        thread.start();
    }
}
