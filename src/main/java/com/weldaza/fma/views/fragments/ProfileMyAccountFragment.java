/*
 * Builds the profile account screen as a list, but only after several network loads started in
 * parallel have all reported back. initialSetup starts four paths: programs then services,
 * balances then unpaid visits, countries then the user's province, and the user data load. Each
 * path counts a shared four-count latch down once per outcome, and a background thread waiting on
 * that latch then runs setUpList on the UI thread. A second, two-count latch holds the province
 * lookup until the country list and the balances outcome are both in. onPause cancels pending
 * requests and drains both latches. The screen also links a Facebook login to the signed-in user
 * through a registered login callback.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.app.EngageDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientServicesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetProgramsRequest;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileMyAccountAdapter;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ThirdPartyProviderSignUpModel;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

/**
 * Loads the subscriber's programs, services, balance, unpaid visits, user data and province, then
 * builds the account list. On pause the list adapter is dropped, and each refresh rebuilds it.
 */
public class ProfileMyAccountFragment extends ProfileAbstractRecyclerViewFragment {

    /**
     * Handles of the pending calls, kept so that a repeated load or onPause can cancel a call
     * before it completes.
     */
    private AsyncGetClientServicesRequest asyncGetClientServicesRequest;
    private AsyncGetProgramsRequest asyncGetProgramsRequest;
    private AsyncGetClientAccountBalancesRequest asyncGetClientAccountBalancesRequest;
    private AsyncGetClientVisitsRequest asyncGetVisitsRequest;

    /**
     * Result lists filled by the network callbacks and read by setUpList; they are cleared and
     * refilled in place and never replaced, so the same instances stay shared.
     */
    private List<ClientService> services = new ArrayList<>();
    private List<Program> programs = new ArrayList<>();
    private List<Visit> unpaidVisits = new ArrayList<>();

    //Variables used for resolving the user's registered province into a Province object.
    private Set<WorldRegionCountry> countries;
    /**
     * Kept so that a new lookup can cancel the previous call and onPause can cancel a pending one.
     */
    private Request<WorldRegionCountry[]> countryRequest;
    private Request<WorldRegionProvince[]> provinceRequest;
    /**
     * currentCountry is matched by exact country name and currentProvince by exact code;
     * currentProvince is handed to the adapter and is left as it was when nothing matches.
     */
    private WorldRegionCountry currentCountry;
    private WorldRegionProvince currentProvince;

    //
    // Note: When both API calls and userService calls have completed, the RecyclerView
    // for this class is populated. Therefore, load the API call and userService call
    // requests using the same initialSetup. This class uses two countdowns to track
    // the progress of these requests.
    //
    private CountDownLatch countdown;
    /**
     * Opens after two events: the country list response or error, and the balances outcome. A
     * latch already at zero ignores further countDown calls.
     */
    private CountDownLatch provinceRequestCountdown;

    /**
     * Source of the subscriber check, the stored client record, gym settings and gym credentials
     * used throughout the screen.
     */
    private CredentialsManager credentialsManager;
    /**
     * Created with the field so it exists before onCreate registers it; onActivityResult passes
     * login results through it to facebookCallback.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * The SDK is initialized before LoginManager is used, and the callback is registered once for
     * each fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsManager = getFMAApplication().getCredentialsManager();
        FacebookSdk.sdkInitialize(Application.getInstance().getApplicationContext());
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    /**
     * Without this forwarding, the Facebook login started from the sync dialog would never reach
     * facebookCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passing false leaves attaching the view to the container to the framework.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_myaccount, container, false);
        return v;
    }

    /**
     * A pull-to-refresh reruns the full load; because an adapter already exists, the refresh
     * spinner is shown rather than the modal dialog.
     */
    @Override
    public void onRefresh() {
        initialSetup();
    }

    /**
     * The modal progress dialog is used on the first load, when there is no adapter yet, and the
     * refresh spinner otherwise; setUpList or onPause hides whichever one was shown.
     */
    @Override
    protected void initialSetup() {
        if (getRecyclerViewAdapter() == null) {
            getDialogHelper().showModalProgressDialog();
        } else {
            setRefreshLayoutRefreshing(true);
        }

        // Latches are recreated on every load so that the zero count of a previous run cannot let
        // this one finish early. The four counts are: programs/services chain, balances/unpaid
        // visits chain, province lookup and user data load.
        countdown = new CountDownLatch(4);
        // The two counts are the country list result and the balances outcome.
        provinceRequestCountdown = new CountDownLatch(2);

        // The latches must exist before these calls, because the non-subscriber paths count down
        // synchronously inside them.
        getAsyncGetProgramsRequest();
        getAsyncGetClientAccountBalancesRequest();
        retrieveProvinces();
        fetchUserInfo();

        // The wait runs off the UI thread because await blocks; if interrupted, it still goes on
        // to build the list.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    countdown.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // getActivity is null once the fragment is detached, and in that case no list is
                // built.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpList();
                        }
                    });
                }
            }
        });

        t.start();
    }

    /**
     * Answers the base class's verification query with false on every call.
     */
    @Override
    protected boolean requestForIsUserVerified() {
        return false;
    }

    /**
     * Drops the adapter and cancels every pending request. A cancelled request may never count its
     * latch down, so both latches are then drained to wake the waiting threads instead of leaving
     * them blocked.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getRecyclerViewAdapter() != null) {
            setRecyclerViewAdapter(null);
        }
        if (asyncGetProgramsRequest != null) {
            asyncGetProgramsRequest.cancel();
            asyncGetProgramsRequest = null;
        }
        if (asyncGetClientServicesRequest != null) {
            asyncGetClientServicesRequest.cancel();
            asyncGetClientServicesRequest = null;
        }
        if (asyncGetClientAccountBalancesRequest != null) {
            asyncGetClientAccountBalancesRequest.cancel();
            asyncGetClientAccountBalancesRequest = null;
        }
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
            asyncGetVisitsRequest = null;
        }
        if (countryRequest != null) {
            countryRequest.cancel();
            countryRequest = null;
        }
        if (provinceRequest != null) {
            provinceRequest.cancel();
            provinceRequest = null;
        }
        releaseLatch(countdown);
        releaseLatch(provinceRequestCountdown);
        setRefreshLayoutRefreshing(false);
        getDialogHelper().hideModalProgressDialog();
    }

    /**
     * Counts down until zero, which releases every thread blocked in await; a null latch, as
     * before any load has run, is skipped.
     */
    private static void releaseLatch(CountDownLatch latch) {
        if (latch != null) {
            while (latch.getCount() > 0) {
                latch.countDown();
            }
        }
    }

    /**
     * Non-subscribers get no balances call: unpaid visits are cleared and both latches count down
     * at once. For subscribers, an error counts both down. A response always counts down the
     * province latch; on success it stores the client and passes the main count on to the unpaid
     * visits request, which counts it down itself.
     */
    private void getAsyncGetClientAccountBalancesRequest() {
        if (asyncGetClientAccountBalancesRequest != null) {
            asyncGetClientAccountBalancesRequest.cancel();
        }

        if (!credentialsManager.isSubscriberUser()) {
            if (unpaidVisits != null) {
                unpaidVisits.clear();
            }
            countdown.countDown();
            provinceRequestCountdown.countDown();
        } else {
            asyncGetClientAccountBalancesRequest = new AsyncGetClientAccountBalancesRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    countdown.countDown();
                    provinceRequestCountdown.countDown();
                    asyncGetClientAccountBalancesRequest = null;
                }
            }, new Response.Listener<GetClientAccountBalancesResponse>() {
                @Override
                public void onResponse(GetClientAccountBalancesResponse response) {
                    provinceRequestCountdown.countDown();
                    asyncGetClientAccountBalancesRequest = null;

                    if (response.isSuccess()) {
                        // Stored before the visits request, so that setUpList later reads this
                        // client for the balance row.
                        credentialsManager.setClient(response.getClient());
                        getAsyncGetClientUnpaidClassesRequest();
                    } else {
                        countdown.countDown();
                    }
                }
            });

            asyncGetClientAccountBalancesRequest.execute();
        }
    }

    /**
     * Chains into the services request, because that request needs the program IDs. The main latch
     * is counted down here only when the chain stops (non-subscriber, error or unsuccessful
     * response); otherwise the services request counts it down.
     */
    private void getAsyncGetProgramsRequest() {
        if (asyncGetProgramsRequest != null) {
            asyncGetProgramsRequest.cancel();
        }

        if (!credentialsManager.isSubscriberUser()) {
            if (programs != null) {
                programs.clear();
            }
            if (services != null) {
                services.clear();
            }
            countdown.countDown();
        } else {
            asyncGetProgramsRequest = new AsyncGetProgramsRequest(false, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (programs != null) {
                        programs.clear();
                    }
                    ProfileMyAccountFragment.this.asyncGetClientServicesRequest = null;
                    countdown.countDown();
                }
            }, new Response.Listener<GetProgramsResponse>() {
                @Override
                public void onResponse(GetProgramsResponse response) {
                    ProfileMyAccountFragment.this.asyncGetProgramsRequest = null;
                    if (response.isSuccess()) {
                        programs.clear();
                        programs.addAll(response.getPrograms());
                        getAsyncGetClientServicesRequest();
                    } else {
                        countdown.countDown();
                    }
                }
            });
            asyncGetProgramsRequest.execute();
        }
    }

    /**
     * Counts the main latch down once in every case: logged out, on error, or after the user
     * arrives. The follow-up sync is fire-and-forget and is not waited for.
     */
    private void fetchUserInfo() {
        // Load user data only if the user is logged in
        if (MBAuth.isLoggedIn()) {
            MbDataService.getServiceInstance()
                    .loadUserService()
                    .getUserData(new Response.Listener<User>() {
                        @Override
                        public void onResponse(final User response) {

                            // Stored before the latch counts down, so setUpList can read the user
                            // through MBAuth.getUser.
                            MBAuth.setUser(response);
                            MbDataService.getServiceInstance()
                                    .loadUserService()
                                    .syncUserData(new Response.Listener<Void>() {
                                        @Override
                                        public void onResponse(Void response) {
                                            /* Nothing to do */
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Nothing to do
                                        }
                                    });
                            countdown.countDown();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            countdown.countDown();
                        }
                    });
        } else {
            countdown.countDown();
        }
    }

    /**
     * Requires programs to be filled first, since their IDs are sent as a filter. On an
     * unsuccessful response the previous services are kept, because the list is cleared only on
     * success.
     */
    private void getAsyncGetClientServicesRequest() {
        if (asyncGetClientServicesRequest != null) {
            asyncGetClientServicesRequest.cancel();
        }

        if (!credentialsManager.isSubscriberUser()) {
            if (services != null) {
                services.clear();
            }
            countdown.countDown();
        } else {
            // Get client services for past 2 months to now
            Calendar c = new GregorianCalendar();
            // Calendar.add pins the day when the target month is shorter, so starting on the 31st
            // and going back two months into a 30-day month gives the 30th.
            c.add(Calendar.MONTH, -2);
            Date fromDate = c.getTime();
            Date toDate = Calendar.getInstance().getTime();

            // With programs whose IDs are 5, 7 and 9, the array is {5, 7, 9}; an empty program
            // list sends an empty array.
            int[] programIDs = new int[programs.size()];
            for (int i = 0; i < programs.size(); i++) {
                programIDs[i] = programs.get(i).getId();
            }

            asyncGetClientServicesRequest = new AsyncGetClientServicesRequest(fromDate, toDate, programIDs, null, false, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProfileMyAccountFragment.this.asyncGetClientServicesRequest = null;
                    countdown.countDown();
                }
            }, new Response.Listener<GetClientServicesResponse>() {
                @Override
                public void onResponse(GetClientServicesResponse response) {
                    ProfileMyAccountFragment.this.asyncGetClientServicesRequest = null;

                    if (response.isSuccess()) {
                        services.clear();
                        services.addAll(response.getClientServices());
                        Collections.sort(services, GetClientServicesResponse.getSaleItemComparatorByDate());
                    }

                    countdown.countDown();
                }
            });
            asyncGetClientServicesRequest.execute();
        }
    }

    /**
     * Runs on the UI thread once the latch opens and builds the rows in a fixed order: client
     * info, balance, then one row per service. Example: a subscriber with a client record and
     * three services gets five rows. A logged-out non-subscriber with no client gets no rows, only
     * the pricing section heading.
     */
    private void setUpList() {
        GymSettings settings = null;
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }

        Client mboClient = credentialsManager.getClient();

        // Editing stays off unless gym info and its settings are both present and the setting
        // allows it.
        boolean allowEditProfile = settings != null ?
                settings.getAllowEditProfile() : false;

        List<MyAccountItem<?>> adapterList = new ArrayList<>();

        List<MyAccountItem<?>> myAccountItems = MyAccountItem.createList(services, MyAccountItem.MyAccountType.AccountService);

        // The info row needs at least one of the two accounts; either one may be null inside it.
        if (mboClient != null || MBAuth.getUser() != null) {
            ClientAccountItem client = new ClientAccountItem();
            client.setMboClient(mboClient);
            client.setMboUser(MBAuth.getUser());
            // Card updating is offered only when a client record exists.
            if (mboClient != null) {
                client.setMemberCreditCardOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Switch to a card update fragment in the activity
                        MainNavigationActivity navActivity = (MainNavigationActivity) getActivity();
                        navActivity.addFragmentToStack(NavigationActivityHelper.getProfileUpdateCCFragment());
                    }
                });
            }
            client.setSyncFacebookOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialogHelper().showSyncFacebookAccountDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // If there is no valid facebook access token, log in first
                                    AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();
                                    // A missing or expired token starts a Facebook login whose
                                    // result arrives through onActivityResult and
                                    // facebookCallback; a live token is linked directly.
                                    if (facebookAccessToken == null || facebookAccessToken.isExpired()) {
                                        LoginManager.getInstance().logInWithPublishPermissions(ProfileMyAccountFragment.this, new ArrayList<String>());
                                    }
                                    // Otherwise link the current token
                                    else {
                                        linkFacebookToken(facebookAccessToken.getToken());
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    break;
                            }
                        }
                    });
                }
            });

            // Only allow Client Info editing if the gym setting it is allowed
            if (allowEditProfile) {
                client.setClientEditOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Switch to the profile info update fragment in the activity
                        MainNavigationActivity profileActivity = (MainNavigationActivity) getActivity();
                        profileActivity.addFragmentToStack(NavigationActivityHelper.getProfileUpdateMyInfoFragment());
                    }
                });
            }

            MyAccountItem<ClientAccountItem> clientItem = new MyAccountItem<>();
            clientItem.setData(client);
            clientItem.setType(MyAccountItem.MyAccountType.ClientInfo);
            adapterList.add(clientItem);
        }

        // The balance row appears only when a client record exists, and it carries the unpaid
        // visits collected by the visits request.
        if (mboClient != null) {
            ClientBalanceItem balanceItem = new ClientBalanceItem();
            balanceItem.setBalance(mboClient.getAccountBalance());
            balanceItem.setUnpaidClasses(unpaidVisits);

            MyAccountItem<ClientBalanceItem> balanceAccountItem = new MyAccountItem<>();
            balanceAccountItem.setData(balanceItem);
            balanceAccountItem.setType(MyAccountItem.MyAccountType.BalanceInfo);
            adapterList.add(balanceAccountItem);
        }

        adapterList.addAll(myAccountItems);

        // currentProvince may still be null here, when the lookup was skipped or found no match.
        ProfileMyAccountAdapter listAdapter = new ProfileMyAccountAdapter(getActivity(), credentialsManager, adapterList,
                new ProfileMyAccountAdapter.OnUnpaidClassesClickListener() {
            @Override
            public void onUnpaidClassesClicked(String[] unpaidClasses) {
                new EngageDialog.Builder(getContext())
                        .setTitle(R.string.profile_myaccount_unpaid_classes)
                        .setItems(unpaidClasses, null)
                        .show();
            }
        }, currentProvince);

        // With no services, a pricing options section heading is added.
        if (services.size() == 0) {
            listAdapter.addSections(new String[]{getString(R.string.profile_myaccount_pricing_options)});
        }

        // Hiding both indicators covers whichever one initialSetup showed.
        setRecyclerViewAdapter(listAdapter);
        setRefreshLayoutRefreshing(false);
        getDialogHelper().hideModalProgressDialog();
    }

    /**
     * Reached only from a successful balances response. It owns that chain's main latch count and
     * counts it down once, on error or on response. After an unsuccessful response the list stays
     * empty, because it is cleared first.
     */
    private void getAsyncGetClientUnpaidClassesRequest() {
        if (asyncGetVisitsRequest != null) {
            asyncGetVisitsRequest.cancel();
        }

        // Get client unpaid classes for past 6 months to now
        Calendar c = new GregorianCalendar();
        // Six months back, with the same day pinning as the services range.
        c.add(Calendar.MONTH, -6);
        Date fromDate = c.getTime();
        Date toDate = Calendar.getInstance().getTime();

        asyncGetVisitsRequest = new AsyncGetClientVisitsRequest(fromDate, toDate, true,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        asyncGetVisitsRequest = null;
                        unpaidVisits.clear();
                        countdown.countDown();
                    }
                }, new Response.Listener<GetVisitsResponse>() {
            @Override
            public void onResponse(GetVisitsResponse response) {
                asyncGetVisitsRequest = null;
                unpaidVisits.clear();

                if (response.isSuccess()) {
                    List<Visit> visits = response.getVisits();

                    // Sorted by the response's date comparator and then reversed, so the stored
                    // order is the opposite of that comparator's order.
                    Collections.sort(visits,
                            GetVisitsResponse.getVisitComparatorByDate());
                    Collections.reverse(visits);

                    unpaidVisits.addAll(visits);
                }

                countdown.countDown();
            }
        });
        asyncGetVisitsRequest.execute();
    }

    /**
     * Starts the country list, then waits on a background thread for the province latch before
     * resolving the user's province. Each branch that stops early counts the main latch down once;
     * the branch that sends a province request leaves the count to that request's callbacks.
     */
    private void retrieveProvinces() {
        //Begin Province retrieval
        retrieveCountries();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // On interrupt the main latch is still counted down, so the list can build,
                    // and the thread's interrupt flag is restored.
                    provinceRequestCountdown.await();
                } catch (InterruptedException e) {
                    Timber.e("Caught InterruptedException waiting to begin province request");
                    countdown.countDown();
                    Thread.currentThread().interrupt();
                    return;
                }
                final User user = MBAuth.getUser();
                if (user == null) {
                    countdown.countDown();
                    return;
                }
                final String countryName = user.getCountry();
                final String provinceId = user.getState();

                // Both the country name and the province code must be non-empty before any lookup.
                if (countryName != null && !countryName.isEmpty() && provinceId != null && !provinceId.isEmpty()) {
                    //Only numeric province codes are looked up
                    if (provinceId.matches("[0-9]+")) {
                        // countries is null when the list has never loaded, and then no country
                        // can match.
                        if (countries != null) {
                            for (WorldRegionCountry country : countries) {
                                if (country.getName().equals(countryName)) {
                                    currentCountry = country;
                                    break;
                                }
                            }
                        }
                        // Without a matched country there is nothing to request provinces for.
                        if (currentCountry == null) {
                            Timber.e("Couldn't identify user's country");
                            countdown.countDown();
                            return;
                        }

                        if (provinceRequest != null) {
                            provinceRequest.cancel();
                        }
                        // The handle is stored so onPause can cancel it; the callbacks count the
                        // main latch down whether or not a province matches.
                        provinceRequest = MbDataService.getServiceInstance().loadUserService().getProvinceList(currentCountry, new Response.Listener<WorldRegionProvince[]>() {
                            @Override
                            public void onResponse(WorldRegionProvince[] provinces) {
                                // Codes are compared exactly: a province coded "12" matches a
                                // stored "12", but not "012".
                                for (int i = 0; i < provinces.length; i++) {
                                    if (provinces[i].getCode().equals(provinceId)) {
                                        currentProvince = provinces[i];
                                        break;
                                    }
                                }
                                countdown.countDown();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                countdown.countDown();
                            }
                        });
                    } else {
                        //Non-numeric province codes are not looked up
                        countdown.countDown();
                    }
                } else {
                    //No need to retrieve the province since the country or province is not defined
                    countdown.countDown();
                }
            }
        });
        t.start();
    }

    /**
     * When countries are already cached, counts the province latch down at once, and again when
     * the fresh list or its error arrives. Counts past zero are ignored, so a cached list lets the
     * province step start without waiting for this request.
     */
    private void retrieveCountries() {
        if (countryRequest != null) {
            countryRequest.cancel();
        }
        //If the countries have already been set, count down right away.
        if (countries != null && countries.size() > 0) {
            provinceRequestCountdown.countDown();
        }
        countryRequest = MbDataService.getServiceInstance().loadUserService().getCountryList(new Response.Listener<WorldRegionCountry[]>() {
            @Override
            public void onResponse(WorldRegionCountry[] countries) {
                // Replaces any cached list with the fresh one; lookups iterate it and compare
                // names.
                ProfileMyAccountFragment.this.countries = new HashSet<>(Arrays.asList(countries));
                provinceRequestCountdown.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                provinceRequestCountdown.countDown();
            }
        });
    }

    /**
     * Does nothing when no signed-in user token exists. Otherwise it sends the site ID from the
     * gym credentials, the user token, a fixed "0" argument and the Facebook token, hides the
     * progress dialog and reports the outcome in a dialog.
     */
    protected void linkFacebookToken(String facebookToken) {
        if (MBAuth.getUserToken() != null) {
            getDialogHelper().showModalProgressDialog();
            String subscriberID = credentialsManager.getGymCredentials().getSiteid();
            Token token = MBAuth.getUserToken();
            MbDataService.getServiceInstance()
                    .loadUserService()
                    .linkExistingThirdPartyProvider(subscriberID,
                            token,
                            "0",
                            facebookToken,
                            new Response.Listener<ThirdPartyProviderSignUpModel>() {
                                @Override
                                public void onResponse(ThirdPartyProviderSignUpModel response) {
                                    getDialogHelper().hideModalProgressDialog();
                                    getDialogHelper().showSuccessDialog(ProfileMyAccountFragment.this.getString(R.string.profile_link_facebook_success), null);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    getDialogHelper().hideModalProgressDialog();
                                    getDialogHelper().showErrorDialog(error);
                                }
                            });
        }
    }

    /**
     * Receives the login started from the sync dialog. Success links the new token; cancel and
     * error both end in an error dialog, with cancel using a message from the app's strings.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            linkFacebookToken(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            ApplicationException error = new ApplicationException(getString(R.string.dialog_facebook_user_cancel));
            getDialogHelper().showErrorDialog(error);
        }

        @Override
        public void onError(FacebookException exception) {
            getDialogHelper().showErrorDialog(exception);
        }
    };
}
