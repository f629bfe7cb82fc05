/*
 * Receives the broadcast sent by a check-in notification's action button and sends a request that
 * signs the client in to the visit. It reports the outcome through
 * NotificationFactory.updateNotification: success clears the notification, and any failure
 * replaces it with the retry version. A field of this receiver instance tracks the one request in
 * flight.
 */
package com.weldaza.fma.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.AsyncUpdateClientVisitsRequest;
import com.weldaza.fma.util.AnalyticsManager;

/**
 * Handles the quick check-in action of a geofence notification: signs the client in to the
 * visit and updates the notification with the result.
 */
public class QuickCheckinReceiver extends BroadcastReceiver {
	
	public static final String ACTION_QUICK_CHECKIN = Application.PACKAGE_NAME
	        + ".ACTION_QUICK_CHECKIN";
	public static final String EXTRA_VISIT = Application.PACKAGE_NAME + ".EXTRA_VISIT";
	
	/**
	 * Request in flight for this receiver instance. Either listener resets it to null when it
	 * finishes.
	 */
	private AsyncUpdateClientVisitsRequest mAsyncUpdateClientVisitsRequest;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without the visit extra are ignored.
		if ((intent.getExtras() != null) && (intent.getExtras().containsKey(EXTRA_VISIT))) {
			AnalyticsManager.getInstance().trackEvent("QuickCheckinPressed");
			final Visit visit = intent.getExtras().getParcelable(EXTRA_VISIT);
			onCheckMeInButtonClick(context, visit);
		}
	}
	
	private void onCheckMeInButtonClick(final Context context, final Visit visit) {	
		// A new tap on the same receiver instance cancels the previous request, so only the latest
		// one reports back.
		if (mAsyncUpdateClientVisitsRequest != null) {
			mAsyncUpdateClientVisitsRequest.cancel();
		}

		long visitId = visit.getId();
		mAsyncUpdateClientVisitsRequest = new AsyncUpdateClientVisitsRequest(visitId, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				notifyCheckinFailed(context, visit);
				mAsyncUpdateClientVisitsRequest = null;
			}

		}, new Response.Listener<UpdateClientVisitsResponse>() {
			@Override
			public void onResponse(UpdateClientVisitsResponse response) {
				if (response.isSuccess()) {
					// Reads the first visit of the response. Its signed-in flag decides the
					// outcome, and a null flag counts as failure.
					Visit updatedVisit = response.getVisits().get(0);
					if (java.lang.Boolean.TRUE.equals(updatedVisit.getSignedIn())) {
						notifyCheckinSucceed(context, updatedVisit);
					} else {
						// TODO: Should we have a new failed state? We were already displaying the same message for failed and a verifiy failed.
						notifyCheckinFailed(context, updatedVisit);
					}
				}
				else {
					// When the server reports failure, the original visit from the notification is
					// used, so the shown notification's ID is targeted.
					notifyCheckinFailed(context, visit);
				}
				mAsyncUpdateClientVisitsRequest = null;
			}
		});	
		mAsyncUpdateClientVisitsRequest.execute();
	}
	
	private void notifyCheckinFailed(final Context context, final Visit updatedVisit)
	{
		AnalyticsManager.getInstance().trackEvent("QuickCheckinFailed");
		NotificationFactory.updateNotification(context, updatedVisit, NotificationFactory.NotificationType.CHECKIN_FAILED);
	}

	private void notifyCheckinSucceed(final Context context, final Visit updatedVisit)
	{
		AnalyticsManager.getInstance().trackEvent("QuickCheckinSucceed");
		NotificationFactory.updateNotification(context, updatedVisit, NotificationFactory.NotificationType.CHECKIN_SUCCEED);
	}

}
