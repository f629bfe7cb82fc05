/*
 * Shows the user's reward points, their progress toward the next redeemable perk, and buttons that
 * open the related perk screens. Each onResume hides the main view behind a loading view, then
 * fetchPerks runs. When its response comes back, fetchPerks removes filtered perks and picks the
 * next redeemable one, then calls fetchUserBalance. An active account then makes showMainScreen
 * fill in the view and animate the progress bar; any other balance outcome switches to the
 * subscribe fragment. onPause cancels both requests, and the buttons pass the fetched perks and
 * account on to the child fragments.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.server.api.json.perkville.GetPKVBalanceRequest;
import com.weldaza.fma.server.api.json.perkville.GetPerksRequest;
import com.weldaza.fma.util.FMAButtonHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PerkvilleMainFragment extends PerkvilleFragment {

    private ProgressBar perksProgress;
    private TextView perkProgressPoints;
    private TextView perkPoints;
    private TextView userName;
    private TextView email;
    private TextView nextAvailablePerk;
    private ImageView pkvArrow;
    private IconTextView awesomeIcon;
    private Button buttonRedeem;

    /**
     * Only one of these two groups is visible at a time: the loading group while requests run, the
     * main group once an active balance has arrived.
     */
    private ViewGroup loadingScreen;
    private ViewGroup mainScreen;

    private String perkvilleUsername;
    private String perkvilleBusinessID;
    private String perkvillePassword;

    final Handler mHandler = new Handler();

    /**
     * Each of the two request fields is non-null while a request may still be pending; onPause
     * cancels and clears both so no callback runs after the fragment has paused.
     */
    private GetPKVBalanceRequest getPKVBalanceRequest;
    private GetPerksRequest getPerksRequest;

    /**
     * Becomes the first redeem perk after sorting by POINT_ASC, or null when there is none;
     * showMainScreen measures progress against its points.
     */
    private Perk nextPerk;
    private PKVEntity pkvUserEntity;
    /**
     * Stays null until the first successful perks response; the earning, refer and redeem buttons
     * pass it on to the screens they open.
     */
    private ArrayList<Perk> perks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CredentialsManager credentialsManager = getFMAApplication()
                .getCredentialsManager();
        GymSettings settings = null;
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }

        // Same fallback as in the invite screen: empty business ID, null username and password
        // when the gym has no settings.
        perkvilleBusinessID = settings != null ? "" + settings.getPerkvilleBusinessID() : "";
        perkvilleUsername = settings != null ? settings.getPerkvilleUsername() : null;
        perkvillePassword = settings != null ? settings.getPerkvillePassword() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_perkville_main, container,
                false);
        loadingScreen = (ViewGroup) v.findViewById(R.id.perkville_loading);
        mainScreen = (ViewGroup) v.findViewById(R.id.perkville_main);

        perksProgress = (ProgressBar) v.findViewById(R.id.pkv_progress);
        perkProgressPoints = (TextView) v.findViewById(R.id.pkv_progress_points);
        perkPoints = (TextView) v.findViewById(R.id.pkv_points);
        userName = (TextView) v.findViewById(R.id.pkv_name);
        email = (TextView) v.findViewById(R.id.pkv_email);
        nextAvailablePerk = (TextView) v.findViewById(R.id.pkv_available_perk);
        pkvArrow = (ImageView) v.findViewById(R.id.pkv_arrow);
        awesomeIcon = (IconTextView) v.findViewById(R.id.pkv_success);

        int successColor = ContextCompat.getColor(getContext(), R.color.successAction);
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                handleButton((Button) v);
            }
        };

        Button earning = (Button) v.findViewById(R.id.earning);
        FMAButtonHelper.setButtonBackgroundColor(earning, successColor);
        earning.setOnClickListener(buttonClickListener);
        Button referAFriend = (Button) v.findViewById(R.id.refer_friends);
        FMAButtonHelper.setButtonBackgroundColor(referAFriend, successColor);
        referAFriend.setOnClickListener(buttonClickListener);
        Button vouchers = (Button) v.findViewById(R.id.vouchers);
        FMAButtonHelper.setButtonBackgroundColor(vouchers, successColor);
        vouchers.setOnClickListener(buttonClickListener);
        buttonRedeem = (Button) v.findViewById(R.id.redeem);
        FMAButtonHelper.setButtonBackgroundColor(buttonRedeem, successColor);
        buttonRedeem.setOnClickListener(buttonClickListener);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here and fetching again in onResume means every return to this screen reloads
        // both perks and balance.
        if (getPKVBalanceRequest != null) {
            getPKVBalanceRequest.cancel();
            getPKVBalanceRequest = null;
        }

        if (getPerksRequest != null) {
            getPerksRequest.cancel();
            getPerksRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main view stays hidden until showMainScreen runs, so partial data is never shown.
        mainScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        fetchPerks();
    }

    private void fetchUserBalance() {
        // Cancels any pending balance request before starting a new one, so only the latest
        // response can update the screen.
        if (getPKVBalanceRequest != null) {
            getPKVBalanceRequest.cancel();
        }

        getPKVBalanceRequest = new GetPKVBalanceRequest(
                perkvilleBusinessID,
                getEmail(),
                perkvilleUsername,
                perkvillePassword,
                new Response.Listener<GetBalanceResponse>() {
                    @Override
                    public void onResponse(GetBalanceResponse response) {
                        // Clears the field first, since this request has finished and has nothing
                        // left for onPause to cancel.
                        getPKVBalanceRequest = null;
                        boolean isSuccess = false;
                        if (response != null && response.isSuccess()) {
                            pkvUserEntity = response.getEntity();
                            // The entity is kept even when inactive, but only an active account
                            // counts as success and shows the main screen.
                            if(pkvUserEntity.isActive()) {
                                isSuccess = true;
                                showMainScreen();
                            }
                        }

                        // Reached when the response is null, unsuccessful or the account is
                        // inactive; the subscribe fragment replaces this screen.
                        if(!isSuccess) {
                            // no active Perkville membership found
                            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                            activity.switchFragment(PerkvilleSubscribeFragment.class.getName());
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getDialogHelper().showErrorDialog(error);
                    }
                }
        );

        getPKVBalanceRequest.execute();
    }

    private void fetchPerks() {
        if (getPerksRequest != null) {
            getPerksRequest.cancel();
        }

        getPerksRequest = new GetPerksRequest(
                perkvilleBusinessID,
                perkvilleUsername,
                perkvillePassword,
                new Response.Listener<PKVGetPerksResponse>() {
                    @Override
                    public void onResponse(PKVGetPerksResponse response) {
                        if (response != null) {
                            // When the response is not a success or has no perks, perks and
                            // nextPerk keep their earlier values, yet the balance is still fetched
                            // below.
                            if (response.isSuccess() && response.getPerks() != null) {
                                perks = new ArrayList<>(response.getPerks());
                                List<Perk> redeem = new ArrayList<>();
                                for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext(); ) {
                                    Perk perk = iterator.next();

                                    // Perks matched by filterValues are removed from the shared
                                    // list itself, so the child screens never receive them either.
                                    if(PerkFilters.filterValues(perk)){
                                        iterator.remove();
                                        continue;
                                    }

                                    if (perk.isRedeem()) {
                                        redeem.add(perk);
                                    }
                                }
                                // Only redeem perks are candidates; after sorting, the first one
                                // becomes nextPerk.
                                Collections.sort(redeem, PerkSortOrder.POINT_ASC.getComparator());
                                if (redeem.size() > 0) {
                                    nextPerk = redeem.get(0);
                                } else {
                                    nextPerk = null;
                                }
                            }
                            // The balance request starts only after the perks response, so
                            // nextPerk is already set when showMainScreen uses it.
                            fetchUserBalance();
                        } else {
                            getDialogHelper()
                                    .showErrorDialog(
                                            getString(R.string.dialog_error_title),
                                            new Throwable(
                                                    getString(R.string.server_data_error)));
                            // A null response hides the loading view and the success icon but
                            // leaves the main view hidden, so the screen shows neither group.
                            awesomeIcon.setVisibility(View.GONE);
                            loadingScreen.setVisibility(View.GONE);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getDialogHelper().showErrorDialog(error);
                    }
                }
        );

        getPerksRequest.execute();
    }

    /**
     * Each button adds a child fragment on top of the stack; the redeem screen also receives the
     * user entity so it can check the balance.
     */
    private void handleButton(Button b) {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        int id = b.getId();

        switch (id) {
            case R.id.earning:
                activity.addFragmentToStack(NavigationActivityHelper
                        .getPerkvillePerksFragment(perks));
                break;
            case R.id.refer_friends:
                activity.addFragmentToStack(NavigationActivityHelper
                        .getPerkvilleInviteFragment(perks));
                break;
            case R.id.vouchers:
                activity.addFragmentToStack(NavigationActivityHelper
                        .getPerkvilleVouchersFragment());
                break;
            case R.id.redeem:
                activity.addFragmentToStack(NavigationActivityHelper
                        .getPerkvilleRedeemPointsFragment(perks, pkvUserEntity));
                break;
            default:
                break;
        }

    }

    /**
     * Sets the bar and sizes the points label through its layout weight. Below 20 the weight is
     * forced to 0, e.g. progress 15 draws the bar at 15 but gives the label zero weight.
     */
    private void setPerkProgress(int progress) {
        perksProgress.setProgress(progress);
        if (progress < 20)
            progress = 0;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) perkProgressPoints.getLayoutParams();
        params.weight = progress;
        perkProgressPoints.requestLayout();
    }

    /**
     * Animates the bar from 0 to the target over 1.5 seconds with a decelerating curve and reveals
     * the success icon when the target is 100.
     */
    private void animatePerkProgress(final int progress) {

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Each frame scales the target by the interpolated time, e.g. target 60 at time
                // 0.5 gives 30.
                setPerkProgress((int) (progress * interpolatedTime));
            }
        };
        // Fill-after keeps the animation's final state once it finishes.
        a.setFillAfter(true);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(1500);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a full bar, which showMainScreen requests when the balance covers the next
                // perk, shows the success icon.
                if (progress == 100) {
                    awesomeIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        perksProgress.startAnimation(a);

    }

    /**
     * Fills the main view from pkvUserEntity and nextPerk, which fetchPerks and fetchUserBalance
     * must have set first, and picks one of three states: no perk, enough points, or still short.
     */
    protected void showMainScreen() {
        mainScreen.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        awesomeIcon.setVisibility(View.GONE);

        int nextPerkPoints = 0;

        if (nextPerk != null) {
            nextPerkPoints = nextPerk.getPoints();
        }

        int balance = pkvUserEntity.getBalance();
        int missingPts = nextPerkPoints - balance;

        // Balance as a percentage of the next perk's cost, e.g. balance 30 and a 120-point perk
        // give 25; it is used only in the still-short branch.
        float percentaje = ((float) balance / nextPerkPoints) * 100;

        perkPoints.setText(String.valueOf(balance));
        userName.setText(String.format("%1$s %2$s", pkvUserEntity.getFirstName(), pkvUserEntity.getLastName()));
        email.setText(pkvUserEntity.getEmail());
        perkProgressPoints.setText(getString(R.string.pkv_perks_pts, balance));

        // With no redeem perk the bar stays empty and the arrow and redeem button are hidden.
        if (nextPerk == null) {
            setPerkProgress(0);
            pkvArrow.setVisibility(View.GONE);
            nextAvailablePerk.setText(R.string.pkv_no_perks_available);
            buttonRedeem.setVisibility(View.GONE);
        } else if (missingPts <= 0) {
            nextAvailablePerk.setText(getString(R.string.pkv_enough_to_redeem));
            pkvArrow.setVisibility(View.GONE);
            buttonRedeem.setVisibility(View.VISIBLE);
            animatePerkProgress(100);
        } else {
            nextAvailablePerk.setText(getString(R.string.pkv_perks_pts_until, String.valueOf(missingPts), nextPerk.getTitle()));
            pkvArrow.setVisibility(View.VISIBLE);
            buttonRedeem.setVisibility(View.GONE);
            // Still short: the message gives the missing points and perk title, e.g. 120 minus 30
            // leaves 90 points to go, while the bar animates to 25.
            animatePerkProgress((int) percentaje); // simulate progress
        }
    }
}
