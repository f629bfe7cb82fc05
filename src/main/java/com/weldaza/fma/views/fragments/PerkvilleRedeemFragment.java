/*
 * Lists the perks that can be redeemed, lets the user pick one and confirm it, then sends a
 * Perkville redeem-points request for it. Perks and the user entity come from the fragment
 * arguments in onCreateView. On each onResume the redeemable perks are filtered and sorted into a
 * new adapter. An item click enables the redeem button, and the button opens a confirmation
 * dialog. Its positive button starts the request. On success the user goes to the vouchers screen;
 * on failure an error dialog is shown.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.server.api.json.perkville.PerkvilleRedeemPointsRequest;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.PerksArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.VoucherConfirmationFragmentDialog;
import com.galrelor.data.services.MBAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the adapter's section listener, so item clicks arrive in onItemClick and
 * header clicks in onHeaderClick.
 */
public class PerkvilleRedeemFragment extends EngageRecyclerViewFragment implements SectionArrayAdapter.SectionArrayAdapterListener {

    /**
     * Argument keys read in onCreateView; a caller must supply both, or neither value is read.
     */
    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";
    public static final String ARGS_PKV_ENTITY = "PerkvillePerksFragment.ARGS_PKV_ENTITY";

    /**
     * Starts disabled and is enabled by the first item click reported through onItemClick.
     */
    private Button redeemPoints;
    /**
     * Full perk list from the arguments; processPerks filters it again on every resume without
     * changing it.
     */
    private ArrayList<Perk> perks;
    private PKVEntity userEntity;
    private PerkvilleRedeemPointsRequest perkvilleRedeemPointsRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_perkville_redeem, container, false);

        redeemPoints = (Button) v.findViewById(R.id.pkv_redeem_points);

        final Bundle args = getArguments();
        // If either key is missing, perks and userEntity stay null.
        if (args != null && args.containsKey(ARGS_PERKS) && args.containsKey(ARGS_PKV_ENTITY)) {
            perks = args.getParcelableArrayList(ARGS_PERKS);
            userEntity = args.getParcelable(ARGS_PKV_ENTITY);
        }

        int successColor = ContextCompat.getColor(getContext(), R.color.successAction);
        FMAButtonHelper.setButtonBackgroundColor(redeemPoints, successColor);
        redeemPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on processPerks having installed a PerksArrayAdapter; when no
                // perk is checked the click does nothing.
                final PerksArrayAdapter arrayAdapter = (PerksArrayAdapter) getRecyclerViewAdapter();
                final Perk selectedPerk = arrayAdapter.getCheckedItem();
                if (selectedPerk != null)
                    displayConfirmationDialog(selectedPerk);
            }
        });
        // Disabled so that no confirmation can be opened before a perk has been chosen.
        redeemPoints.setEnabled(false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt from the argument perks and a fresh adapter
        // replaces the previous one.
        processPerks(perks);
    }

    /**
     * Keeps only perks whose isRedeem() is true, sorts them with the POINT_ASC comparator and
     * installs them in a new adapter that reports clicks back to this fragment. For example, five
     * argument perks of which two are redeemable give an adapter with those two.
     */
    private void processPerks(final List<Perk> perks) {
        List<Perk> redeemPkvPerks = new ArrayList<>();

        for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext(); ) {
            Perk perk = iterator.next();
            if (perk.isRedeem()) redeemPkvPerks.add(perk);
        }

        Collections.sort(redeemPkvPerks, PerkSortOrder.POINT_ASC.getComparator());

        final PerksArrayAdapter arrayAdapter = new PerksArrayAdapter(getActivity(), redeemPkvPerks);
        arrayAdapter.addAllItems(redeemPkvPerks);
        arrayAdapter.setSectionListener(this);
        setRecyclerViewAdapter(arrayAdapter);
    }

    private void redeemPoints(final Perk selected) {
        // The modal progress dialog shown here is hidden first in both the response and the error
        // callback.
        getDialogHelper().showModalProgressDialog();

        final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

        final GymSettings gymSettings;
        if (credentialsManager.getGymInfo() != null) gymSettings = credentialsManager.getGymInfo().getSettings();
        else gymSettings = null;

        // Uses the loaded client's email, and falls back to the MBAuth user's username when no
        // client is available.
        String clientEmail = credentialsManager.getClient() != null ? credentialsManager.getClient().getEmail() : MBAuth.getUser().getUsername();
        final String locationId;
        final String gymAccountName = "%1$s%2$s";
        // Joins site id and location id with no separator, so site "12" and location "3" give
        // "123"; Locale.US keeps the formatting fixed.
        locationId = String.format(Locale.US, gymAccountName, credentialsManager.getGymCredentials().getSiteid(), credentialsManager.getGymCredentials().getLocationid());
        final String perkId = String.valueOf(selected.getId());
        // Without gym settings the business id is an empty string and the key and token are null.
        final String businessId = (gymSettings != null) ? (gymSettings.getPerkvilleBusinessID() + "") : "";
        final String openApiKey = (gymSettings != null) ? gymSettings.getPerkvilleUsername() : null;
        final String openApiToken = (gymSettings != null) ? gymSettings.getPerkvillePassword() : null;

        perkvilleRedeemPointsRequest = new PerkvilleRedeemPointsRequest(clientEmail, perkId, locationId, businessId, openApiKey, openApiToken, new Response.Listener<PKVRedeemPointsResponse>() {
            @Override
            public void onResponse(PKVRedeemPointsResponse response) {
                getDialogHelper().hideModalProgressDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        String message = getString(R.string.pkv_voucher_created);

                        getDialogHelper().showSuccessDialog(message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Assumes the host is MainNavigationActivity: it drops this screen
                                // and pushes the vouchers fragment so the user sees the new
                                // voucher list.
                                final MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                                activity.popFragmentStack();
                                activity.addFragmentToStack(NavigationActivityHelper.getPerkvilleVouchersFragment());

                            }
                        });
                    } else {
                        // Only the first reported error is shown.
                        PKVErrorCode errorCode = response.getErrors().get(0);

                        String errorMessage = errorCode.getMessage();

                        // The not-enough-points error gets the app's own string instead of the
                        // server text.
                        if (errorCode.getCodeType() == PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError) {
                            //Replace with our specific version of this message
                            errorMessage = getString(R.string.pkv_voucher_message_not_enough);
                        }
                        getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(errorMessage));
                    }
                } else {
                    // A null response is reported as a generic server data error.
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDialogHelper().hideModalProgressDialog();
                // Transport or HTTP failures are shown from the VolleyError itself.
                getDialogHelper().showErrorDialog(error);
            }
        });

        perkvilleRedeemPointsRequest.execute();
    }

    @Override
    public void onItemClick(Object item) {
        // Any item click enables the button, and nothing in this class disables it again, so it
        // stays enabled after the first click.
        redeemPoints.setEnabled(true);
    }

    @Override
    public boolean onHeaderClick(String header) {
        return false;
    }

    private void displayConfirmationDialog(final Perk selectedPerk) {
        // Only the positive button starts redemption of this perk; any other button dismisses
        // without a request.
        final DialogFragment confirmationDialog = VoucherConfirmationFragmentDialog.newInstance(R.string.pkv_redeem_points, userEntity, selectedPerk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        redeemPoints(selectedPerk);
                        break;
                    default:
                        break;
                }
            }
        });
        getDialogHelper().showFragmentDialog(this.getActivity(), confirmationDialog);
    }
}
