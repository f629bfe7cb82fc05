/*
 * Gathers a studio's location data in two stages and reports the outcome to a
 * LocationInfoViewDomainListener. fetchEngageStudioInformation resets requestException and runs
 * one gym-info request. On success it calls locationEngageInfoRequestFinished directly; on failure
 * it reports through the error path. fetchLocationInfoFromCoreSoftware starts four server requests
 * plus a master-location lookup, all sharing one CountDownLatch that each finishing path counts
 * down once. waitForOtherThreads waits on that latch on a background thread, then posts a single
 * success or error callback through a Handler. Results are written into the shared
 * CredentialsManager, and request failures accumulate in requestException, each new one carrying
 * the previous one along.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.api.json.GetGymInfoRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientModeTabRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationMBOSettingsSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLocationsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetStudioBillingInfoRequiredRequest;
import com.galrelor.data.services.http.services.MBCacheService;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LocationInfoViewDomain extends ViewDomain {

    public interface LocationInfoViewDomainListener {

        void locationMBOInfoRequestFinished(CredentialsManager credentialsManager);

        void locationEngageInfoRequestFinished(CredentialsManager credentialsManager);

        void locationInfoRequestFinishedWithErrors(Exception e);

    }

    /**
     * Receives every outcome; each callback is checked for null first, so this may be null.
     */
    private LocationInfoViewDomainListener listener;

    private GetGymInfoRequest getGymInfoRequest;
    private AsyncGetLocationMBOSettingsSQLRequest asyncGetLocationMBOSettingsSQLRequest;
    private AsyncGetClientModeTabRequest asyncGetClientModeTabRequest;
    private AsyncGetStudioBillingInfoRequiredRequest asyncGetStudioBillingInfoRequiredRequest;
    private AsyncGetLocationsRequest mAsyncGetLocationsRequest;
    private CredentialsManager credentialsManager;
    /**
     * Error accumulated across all callbacks of one fetch; waitForOtherThreads picks the error
     * callback whenever this is non-null.
     */
    private Exception requestException;
    /**
     * Replaced at the start of each fetch; every success or error path of a request counts it down
     * exactly once, and waitForOtherThreads waits on the current instance.
     */
    private CountDownLatch countdown;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object, and listener callbacks run there.
     */
    private Handler mHandler = new Handler();

    public LocationInfoViewDomain(CredentialsManager credentialsManager, LocationInfoViewDomainListener listener) {
        this.credentialsManager = credentialsManager;
        this.listener = listener;
    }

    /**
     * Cancels every request this object may still have in flight; the listener is kept.
     */
    public void onPause() {
        if (getGymInfoRequest != null) {
            getGymInfoRequest.cancel();
        }

        if (asyncGetLocationMBOSettingsSQLRequest != null) {
            asyncGetLocationMBOSettingsSQLRequest.cancel();
        }

        if (asyncGetClientModeTabRequest != null) {
            asyncGetClientModeTabRequest.cancel();
        }

        if (asyncGetClientModeTabRequest != null) {
            asyncGetClientModeTabRequest.cancel();
        }

        if (asyncGetStudioBillingInfoRequiredRequest != null) {
            asyncGetStudioBillingInfoRequiredRequest.cancel();
        }

        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }
    }

    /**
     * Resolves the master location id for siteId and always counts the latch down once, whether it
     * resolves from the cache, after a network load, on a load error, or when siteId is 0. Every
     * path that fails to resolve stores 0.
     */
    public void fetchMasterLocationId(final int siteId, final int siteLocationId) {

        // If the site id passed in is 0, then just don't even try because we aren't going to get anything useful.
        if (siteId != 0) {
            // Check to see if the locations have been loaded for the site id
            if (MBCacheService.getInstance().hasLocationsForSiteId(siteId)) {

                // Locations exist, do what we need to do with the locations
                parseLocations(siteId, siteLocationId);

            } else {
                // Locations need to be fetched, fetch them, then do what we need to do with the locations
                MbDataService.getServiceInstance().loadLocationService().getAllLocationsForStudio(siteId, new Response.Listener<Location[]>() {
                    @Override
                    public void onResponse(Location[] locations) {

                        // Caches the loaded locations before parsing, because parseLocations reads
                        // only from the cache.
                        MBCacheService.getInstance().addLocations(Arrays.asList(locations));

                        // Now we have all the locations in the cache, so we can proceed with determining the master location if we can
                        parseLocations(siteId, siteLocationId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        Timber.e(volleyError, "Unable to get locations for siteId %d", siteId);

                        // We are going to lift the countdown meaning that we weren't able to get a master location id
                        credentialsManager.setMasterLocationId(0);
                        // Counts down here as well, so a failed location load still lets the latch
                        // reach zero instead of waiting out the 10 second timeout.
                        countdown.countDown();
                    }
                });
            }
        } else {
            credentialsManager.setMasterLocationId(0);
            countdown.countDown();
        }
    }

    /**
     * A siteLocationId of -1 means no specific location was given. In that case a location is
     * chosen only when the site has exactly one cached location. For example, a site with three
     * locations and siteLocationId -1 leaves foundLocation null, so the master id becomes 0.
     */
    private void parseLocations(int siteId, int siteLocationId) {
        Location foundLocation = null;
        if (siteLocationId != -1) {
            foundLocation = MBCacheService.getInstance().getLocationBySiteLocId(siteId, siteLocationId);
        } else {

            List<Location> locations = MBCacheService.getInstance().getLocationsBySiteId(siteId);

            // Only one location, so that's the location then
            if (locations.size() == 1) {
                foundLocation = locations.get(0);
            }
        }

        // We were able to determine the master location id, so we can set the master location id in the credentials manager
        if (foundLocation != null) {
            credentialsManager.setMasterLocationId(foundLocation.getId());
        } else {
            // Unable to determine the master location, so we are going to clear it.
            credentialsManager.setMasterLocationId(0);
        }

        // Lift the countdown.
        countdown.countDown();
    }

    /**
     * Callers should use this as the first stage, since it is the only method that clears
     * requestException. It replaces any gym-info request still pending.
     */
    public void fetchEngageStudioInformation(String details) {
        Timber.d("Requesting Info for: %s", details);
        requestException = null;

        if (this.getGymInfoRequest != null) {
            this.getGymInfoRequest.cancel();
        }

        this.getGymInfoRequest = new GetGymInfoRequest(details, credentialsManager, new Response.Listener<GymInfo>() {
            @Override
            public void onResponse(GymInfo gymInfo) {

                // A response counts as successful only when it has a contact with a non-null site
                // id; otherwise an ApplicationException is recorded.
                if (gymInfo.getContact() != null) {
                    if (gymInfo.getContact().getSiteid() != null) {

                        // The success path calls the listener directly and never touches the
                        // latch.
                        if (LocationInfoViewDomain.this.listener != null) {
                            listener.locationEngageInfoRequestFinished(credentialsManager);
                        }
                    } else {
                        requestException = new ApplicationException();
                        // A latch of count 0 makes the await in waitForOtherThreads return at
                        // once, so failures reuse the same posting path to reach
                        // locationInfoRequestFinishedWithErrors.
                        countdown = new CountDownLatch(0);
                        waitForOtherThreads();
                    }
                } else {
                    requestException = new ApplicationException();
                    countdown = new CountDownLatch(0);
                    waitForOtherThreads();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestException = error;
                countdown = new CountDownLatch(0);
                waitForOtherThreads();
            }
        });
        this.getGymInfoRequest.execute();
    }

    /**
     * Takes its site id and site location id from credentialsManager.getGymInfo(), so that gym
     * info must already be set. Completion is reported only through waitForOtherThreads.
     */
    public void fetchLocationInfoFromCoreSoftware() {

        // The count of 5 matches the four requests below plus fetchMasterLocationId. Adding or
        // removing a step without changing it makes the wait time out or end early.
        countdown = new CountDownLatch(5);

        this.getSettingsFromMBO();
        this.getMBOTabs();
        this.getMBOSiteClientAlerts();
        this.getLocations();
        this.fetchMasterLocationId(credentialsManager.getGymInfo().getSiteId(), credentialsManager.getGymInfo().getSiteLocationId());

        waitForOtherThreads();

    }

    /**
     * On success, stores the returned locations in credentialsManager. A null list is replaced by
     * an empty one.
     */
    private void getLocations() {
        if (mAsyncGetLocationsRequest != null) {
            mAsyncGetLocationsRequest.cancel();
        }
        mAsyncGetLocationsRequest = new AsyncGetLocationsRequest(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Wraps the error and keeps any earlier failure, so several failing requests
                // produce a nested chain rather than overwriting each other.
                requestException = new ApplicationException(error.getMessage(), requestException);
                countdown.countDown();
            }
        }, new Response.Listener<GetLocationsResponse>() {
            @Override
            public void onResponse(GetLocationsResponse getLocationsResponse) {
                ArrayList<com.weldaza.fma.model.Location> locations = new ArrayList<>();
                if (getLocationsResponse.getLocations() != null) {
                    locations.addAll(getLocationsResponse.getLocations());
                }
                credentialsManager.setLocations(locations);
                countdown.countDown();
            }
        });
        mAsyncGetLocationsRequest.execute();
    }

    /**
     * Stores the location settings from the response in credentialsManager.
     */
    private void getSettingsFromMBO() {
        if (asyncGetLocationMBOSettingsSQLRequest != null) {
            asyncGetLocationMBOSettingsSQLRequest.cancel();
        }
        asyncGetLocationMBOSettingsSQLRequest = new AsyncGetLocationMBOSettingsSQLRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestException = new ApplicationException(error.getMessage(), requestException);
                        countdown.countDown();
                    }
                }, new Response.Listener<GetLocationMBOSettingsResponse>() {
            @Override
            public void onResponse(GetLocationMBOSettingsResponse getLocationMBOSettingsResponse) {
                credentialsManager.setMBOSettings(getLocationMBOSettingsResponse.getLocationSettings());
                countdown.countDown();
            }
        });
        asyncGetLocationMBOSettingsSQLRequest.execute();
    }

    /**
     * Stores the schedule tabs from the response in credentialsManager.
     */
    private void getMBOTabs() {
        if (asyncGetClientModeTabRequest != null) {
            asyncGetClientModeTabRequest.cancel();
        }
        asyncGetClientModeTabRequest = new AsyncGetClientModeTabRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestException = new ApplicationException(error.getMessage(), requestException);
                        countdown.countDown();
                    }
                }, new Response.Listener<GetClientModeTabResponse>() {
            @Override
            public void onResponse(GetClientModeTabResponse getClientModeTabResponse) {
                credentialsManager.setScheduleTabs(getClientModeTabResponse.getMboTabs());
                countdown.countDown();
            }
        });
        asyncGetClientModeTabRequest.execute();
    }

    /**
     * Stores client alerts in credentialsManager, using an empty list when the response has none.
     */
    private void getMBOSiteClientAlerts() {
        if (asyncGetStudioBillingInfoRequiredRequest != null) {
            asyncGetStudioBillingInfoRequiredRequest.cancel();
        }
        asyncGetStudioBillingInfoRequiredRequest = new AsyncGetStudioBillingInfoRequiredRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestException = new ApplicationException(error.getMessage(), requestException);
                        countdown.countDown();
                    }
                }, new Response.Listener<GetStudioBillingInfoRequiredResponse>() {
            @Override
            public void onResponse(GetStudioBillingInfoRequiredResponse getStudioBillingInfoRequiredResponse) {
                ArrayList<ClientAlert> clientAlerts = new ArrayList<ClientAlert>();
                if (getStudioBillingInfoRequiredResponse.getClientAlerts() != null) {
                    clientAlerts.addAll(getStudioBillingInfoRequiredResponse.getClientAlerts());
                }
                credentialsManager.setClientAlerts(clientAlerts);
                countdown.countDown();
            }
        });
        asyncGetStudioBillingInfoRequiredRequest.execute();
    }

    /**
     * The blocking await runs on a new thread so the caller's thread is never held up. The result
     * is then posted back through mHandler, so only one listener method is called per wait.
     */
    private void waitForOtherThreads() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits at most 10 seconds. On timeout, a timeout exception wrapping any
                    // earlier error is recorded, and the callbacks that have not finished are
                    // simply not waited for.
                    if (!countdown.await(10, TimeUnit.SECONDS)) {
                        requestException = new ApplicationException("Timed out waiting for location info", requestException);
                    }
                } catch (InterruptedException e) {
                    requestException = new ApplicationException(e.getMessage(), requestException);
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            // Any error recorded by any request, the timeout or an interrupt turns
                            // the whole fetch into a failure, even if other requests succeeded.
                            if (requestException != null) {
                                listener.locationInfoRequestFinishedWithErrors(requestException);
                            } else {
                                listener.locationMBOInfoRequestFinished(credentialsManager);
                            }
                        }
                    }
                });

            }
        });
        t.start();
    }

}
