/*
 * Books an enrollment (a class schedule) by building an asynchronous add-clients-to-enrollments
 * request and handing it to the base class's booking flow. bookEnrollments chooses the forward
 * date and asyncAddClientsToEnrollment stores the new request in a field before calling
 * startFetchingInfo. proceedWithBooking later executes the stored request, or reports a retry
 * error when no request is stored. Both response callbacks clear the stored request and the
 * pending flag before notifying the listener, so each booking needs a fresh request built by
 * asyncAddClientsToEnrollment.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToEnrollmentsRequest;

import java.util.Calendar;
import java.util.Date;

public class BookingEnrollmentsViewDomain extends
		AbstractBookingViewDomain<AddClientsToEnrollmentsResponse, BookingEnrollmentsViewDomain.BookingEnrollmentsDomainListener> {
	
	/**
	 * Holds the request between asyncAddClientsToEnrollment and proceedWithBooking; it is nulled
	 * once a response or error arrives.
	 */
	private AsyncAddClientsToEnrollmentsRequest asyncAddClientsToEnrollmentRequest;

	public BookingEnrollmentsViewDomain(Activity pActivity,
			CredentialsManager credMgr,
			BookingEnrollmentsDomainListener listener) {
		super(pActivity, credMgr, listener);
	}

	public BookingEnrollmentsViewDomain(Fragment pFragment,
			CredentialsManager credMgr,
			BookingEnrollmentsDomainListener listener) {
		super(pFragment, credMgr, listener);
	}
	
	@Override
	protected void proceedWithBooking() {
		// A null request means none was built or the last one already completed, so the listener
		// gets a retry error instead of a silent no-op.
		if (asyncAddClientsToEnrollmentRequest != null) {
			setRequestPending(true);
			asyncAddClientsToEnrollmentRequest.execute();
		} else {
			setRequestPending(false);
			if(getListener() != null) {
				ApplicationException error = new ApplicationException(Application.getInstance().getString(R.string.retry));
				getListener().bookingFinishedWithErrors(error);
			}
		}
	}
	
	public void bookEnrollments(ClassSchedule data) {

		Calendar calendarToday = Calendar.getInstance();
		Calendar calendarData = Calendar.getInstance();
		// Example: a start date of tomorrow makes today fall before it, so null is sent; a start
		// date of yesterday sends the current date and time.
		calendarData.setTime(data.getStartDate());
		Date sendDate = calendarToday.getTime();
		// No forward date is sent when the enrollment has not started yet
		if (calendarToday.before(calendarData)) {
			sendDate = null;
		}
		asyncAddClientsToEnrollment(data, sendDate);
		
	}
	
	protected void asyncAddClientsToEnrollment(final ClassSchedule classSchedule,
			Date dateForward) {

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(Application.getInstance());
		String prefCalendarReminder = Application.getInstance().getString(R.string.preference_key_email_confirmation);
		// Reads the email confirmation preference, which counts as enabled when the key has never
		// been stored.
		boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);
		
		asyncAddClientsToEnrollmentRequest = new AsyncAddClientsToEnrollmentsRequest(classSchedule.getId(), dateForward, sendEmailPreference, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				setRequestPending(false);
				asyncAddClientsToEnrollmentRequest = null;
				if(getListener() != null){
					getListener().bookingFinishedWithErrors(error);
				}
			}
		}, new Response.Listener<AddClientsToEnrollmentsResponse>() {
			
			@Override
			public void onResponse(AddClientsToEnrollmentsResponse response) {
				asyncAddClientsToEnrollmentRequest = null;
				setRequestPending(false);
				if(getListener() != null){
					getListener().bookingEnrollmentFinishedSuccessfully(classSchedule, response);
				}
				
			}
		});
		
		startFetchingInfo();
	}
	
	/**
	 * Adds the success callback with the booked schedule; failures use bookingFinishedWithErrors
	 * from the base listener.
	 */
	public interface BookingEnrollmentsDomainListener extends BookingViewDomainListener{
		public void bookingEnrollmentFinishedSuccessfully(ClassSchedule classSchedule, AddClientsToEnrollmentsResponse response);
	}
	
}
