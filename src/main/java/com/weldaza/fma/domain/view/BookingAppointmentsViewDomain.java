package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateAppointmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetActiveSessionTimesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetResourcesRequest;
import com.weldaza.fma.util.AnalyticsManager;
import com.weldaza.fma.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the appointment booking flow (resources lookup, then add/update), cancellation, and
 * session-time lookup. Each request is held in a field while in flight and reports through the
 * listener.
 */
public class BookingAppointmentsViewDomain extends AbstractBookingViewDomain<AddOrUpdateAppointmentsResponse, BookingAppointmentsViewDomain.BookingAppointmentsDomainListener> {
    private AsyncAddOrUpdateAppointmentsRequest asyncAddOrUpdateAppointmentsRequest;
    private AsyncGetActiveSessionTimesRequest asyncGetActiveSessionTimesRequest;
    private AsyncGetResourcesRequest asyncGetResourcesRequest;
    private VisitViewDomain visitViewDomain;

    public BookingAppointmentsViewDomain(Activity pActivity, CredentialsManager credMgr, BookingAppointmentsDomainListener listener) {
        super(pActivity, credMgr, listener);
    }

    public BookingAppointmentsViewDomain(Fragment pFragment, CredentialsManager credMgr, BookingAppointmentsDomainListener listener) {
       super(pFragment, credMgr, listener);
    }

    /**
     * The visit domain is dropped on pause, and a fresh one is created by the next
     * isVisitCancelable call.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (visitViewDomain != null) {
            visitViewDomain.onPause();
            visitViewDomain = null;
        }
    }

    @Override
    public boolean isRequestPending() {
        // Pending also covers the cancel-status check run by the visit domain.
        return super.isRequestPending() || (visitViewDomain != null && visitViewDomain.isRequestPending());
    }

    @Override
    protected void proceedWithBooking() {
        // The field is nulled by the resources callbacks, so a second proceed without a new
        // bookAppointment call lands in the retry-error branch.
        if (null != asyncGetResourcesRequest) {
            setRequestPending(true);
            asyncGetResourcesRequest.execute();
        }
        else {
            setRequestPending(false);
            if (getListener() != null) {
                ApplicationException error = new ApplicationException(Application.getInstance().getString(R.string.retry));
                getListener().bookingFinishedWithErrors(error);
            }
        }
    }

    /**
     * The listener is replaced on every call, so only the most recent caller receives the
     * cancel-status result.
     */
    public void isVisitCancelable(Visit visit, VisitViewDomain.VisitCancelStatusListener listener) {
        if (visitViewDomain == null) {
            visitViewDomain = new VisitViewDomain();
        }
        visitViewDomain.setListener(listener);
        visitViewDomain.isVisitCancelable(visit.getId(), visit.getLocation().getSiteId());
    }

    /**
     * Cancel an requested Appointment
     * @param visitItem The selected itemizedTableItem
     * @param isLateCancel boolean which confirm that cancellation of visit, is a late cancellation.
     */
    public void cancelAppointment(Visit visitItem, Boolean isLateCancel) {
        // Only the visit's appointment id is sent; the rest of the visit is not used.
        cancelAppointmentsRequest(visitItem.getAppointmentID(), isLateCancel);
    }

    /**
     * Web Service Request will used to cancel a booked appointment.
     * @param appointmentID Integer value which represents appointment id.
     * @param isLateCancel boolean which confirm that cancellation of visit, is a late cancellation.
     */
    private void cancelAppointmentsRequest(final Integer appointmentID, final Boolean isLateCancel) {
        // Cancelling and booking share this one field, so starting a cancel also aborts any
        // booking request still in flight.
        if (null != asyncAddOrUpdateAppointmentsRequest) {
            asyncAddOrUpdateAppointmentsRequest.cancel();
        }

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        String prefCalendarReminder = Application.getInstance().getString(R.string.preference_key_email_confirmation);
        // Email confirmation defaults to on when the user never set the preference.
        final boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);

        this.asyncAddOrUpdateAppointmentsRequest = new AsyncAddOrUpdateAppointmentsRequest(appointmentID, isLateCancel, sendEmailPreference, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the field marks that no add/update request is in flight, so a later
                // call has nothing to cancel.
                asyncAddOrUpdateAppointmentsRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().appointmentCancelError(error);
                }
            }
        }, new Response.Listener<AddOrUpdateAppointmentsResponse>() {
            @Override
            public void onResponse(AddOrUpdateAppointmentsResponse response) {
                asyncAddOrUpdateAppointmentsRequest = null;
                setRequestPending(false);
                Map<String, String> parameters = new HashMap<>();
                parameters.put("appointmentID", String.valueOf(appointmentID));
                parameters.put("isLateCancel", String.valueOf(isLateCancel));
                parameters.put("API response Status", response.getStatus());
                if (response.isSuccess()) {
                    if (getListener() != null) {
                        getListener().appointmentCancelSuccess(response.getAppointment());
                    }
                } else {
                    // The resource id selects both the message format and whether this is treated
                    // as a late cancel.
                    int humanizedError = response.getHumanizedMessageResource();
                    String message = null;
                    String apptName = "";
                    if (response.getAppointment() != null && response.getAppointment().getSessionType() != null) {
                        apptName = response.getAppointment().getSessionType().getName();
                    }
                    switch (humanizedError) {
                        // This resource takes two format arguments: the session type name, empty
                        // when the response carries none, and the server's error string.
                        case R.string.appointment_error_default:
                            message = Application.getInstance().getString(humanizedError, apptName, response.getErrorString());
                            break;
                        case R.string.appointment_invalid_time:
                        case R.string.class_error_client_already_booked:
                            message = Application.getInstance().getString(humanizedError);
                            break;
                        case R.string.appointment_no_payment:
                            message = Application.getInstance().getString(humanizedError, apptName);
                            break;
                        case R.string.appointment_late_cancel_warning_msg:
                            if (getListener() != null) {
                                getListener().appointmentCancelIsLateCancel(humanizedError);
                            }
                            break;
                        // Unrecognised resources yield an empty message, so the listener receives
                        // appointmentCancelError with a null exception rather than no call at all.
                        default:
                            message = "";
                            break;
                    }
                    // Message stays null only for the late-cancel case, which is reported through
                    // appointmentCancelIsLateCancel instead of as an error.
                    if (message != null) {
                        parameters.put("ErrorMessage", message);
                        ApplicationException exception = null;
                        if (!StringUtil.isEmpty(message)) {
                            exception = new ApplicationException(message);
                        }
                        if (getListener() != null) {
                            getListener().appointmentCancelError(exception);
                        }
                    }
                }
                // Analytics are recorded for every parsed response, success or failure, but not
                // for network errors, which go to the error listener instead.
                AnalyticsManager.getInstance().trackEvent("AddOrUpdateAppointmentsCancel", parameters);
            }
        });

        // Pending is raised only after the request is built; both callbacks lower it again.
        setRequestPending(true);
        asyncAddOrUpdateAppointmentsRequest.execute();
    }

    /**
     * Web Service Request to get Session times if scheduledItem require additional information
     * @param scheduleItem Which need to be book for appointment
     */
    public void getActiveSessionTimes(ScheduleItem scheduleItem) {
        // Only the latest session-times request may report back; an earlier one is cancelled
        // first.
        if (asyncGetActiveSessionTimesRequest != null) {
            asyncGetActiveSessionTimesRequest.cancel();
        }
        Integer sessionTypeID = scheduleItem.getSessionType().getId();
        Date fromDate = scheduleItem.getStartDateTime();
        // Times are requested from the item's start up to its bookable end, not its full end.
        Date toDate = scheduleItem.getBookableEndDateTime();

        this.asyncGetActiveSessionTimesRequest = new AsyncGetActiveSessionTimesRequest(sessionTypeID, fromDate, toDate, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                asyncGetActiveSessionTimesRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().appointmentsGetSessionTimesError(error);
                }
            }
        }, new Response.Listener<GetActiveSessionTimesResponse>() {
            @Override
            public void onResponse(GetActiveSessionTimesResponse response) {
                asyncGetActiveSessionTimesRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().appointmentsGetSessionTimesSuccess(response.getTimes());
                }
            }
        });

        setRequestPending(true);
        asyncGetActiveSessionTimesRequest.execute();
    }

    /**
     * Web Service Request will be performed to Book an appointment.
     * @param scheduleItem Item which needs to be booked.
     * @param resourceID Integer value of Room which need to perform appointment.
     * @param selectedStartTime Date when appointment need to be scheduled.
     * @param notes400 Special notes to be added for booking.
     */
    protected void asyncAddOrUpdateAppointmentsRequest(final ScheduleItem scheduleItem, Integer resourceID, final Date selectedStartTime, final String notes400) {

        final Long staffID = scheduleItem.getStaff().getId();
        final Integer sessionTypeID = scheduleItem.getSessionType().getId();

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        String prefCalendarReminder = Application.getInstance().getString(R.string.preference_key_email_confirmation);
        final boolean sendEmailPreference = preference.getBoolean(prefCalendarReminder, true);

        Integer locationId;
        if (scheduleItem.getLocation() != null) {
            locationId = scheduleItem.getLocation().getId();
        } else {
            // This is the fallback when the schedule item has no location. Integer.valueOf throws
            // NumberFormatException if the stored location id is not numeric.
            locationId = Integer.valueOf(CredentialsManager.getInstance(Application.getInstance()).getGymCredentials().getLocationid());
        }

        this.asyncAddOrUpdateAppointmentsRequest = new AsyncAddOrUpdateAppointmentsRequest(locationId, staffID, resourceID, sessionTypeID, selectedStartTime, notes400, sendEmailPreference, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                asyncAddOrUpdateAppointmentsRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().bookingFinishedWithErrors(error);
                }
            }
        }, new Response.Listener<AddOrUpdateAppointmentsResponse>() {
            @Override
            public void onResponse(AddOrUpdateAppointmentsResponse response) {
                asyncAddOrUpdateAppointmentsRequest = null;
                setRequestPending(false);
                Map<String, String> parameters = new HashMap<>();
                parameters.put("staffID", String.valueOf(staffID));
                parameters.put("sessionTypeID", String.valueOf(sessionTypeID));
                parameters.put("startDateTime", selectedStartTime.toString());
                parameters.put("API response Status", response.getStatus());
                if (response.isSuccess()) {
                    if (getListener() != null) {
                        getListener().appointmentBookingSuccess(response.getAppointment());
                    }
                } else {
                    parameters.put("ErrorMessage", response.getMessage());
                    int messageResource = response.getHumanizedMessageResource();
                    // With no payment the listener gets an Appointment rebuilt from the schedule
                    // item and the chosen time, not from the response, and
                    // bookingFinishedWithErrors is not called.
                    if (messageResource == R.string.appointment_no_payment) {
                        if (getListener() != null) {
                            Appointment appoinmentToBook = new Appointment();
                            appoinmentToBook.setSessionType(scheduleItem.getSessionType());
                            appoinmentToBook.setStaff(scheduleItem.getStaff());
                            appoinmentToBook.setStartDateTime(selectedStartTime);
                            appoinmentToBook.setNotes(notes400);
                            appoinmentToBook.setLocation(scheduleItem.getLocation());
                            if (getListener() != null) {getListener().appointmentHasNoPayments(appoinmentToBook);};
                        }
                    }
                    else {
                        String msg;
                        // Same two-argument format as the cancel path: session type name, empty if
                        // absent, and the server's error string.
                        if (messageResource == R.string.appointment_error_default) {
                            String s = "";
                            if (response.getAppointment() != null && response.getAppointment().getSessionType() != null) {
                                s = response.getAppointment().getSessionType().getName();
                            }
                            msg = Application.getInstance().getString(R.string.appointment_error_default, s, response.getErrorString());
                        } else if (messageResource == R.string.appointment_invalid_time) {
                            msg = Application.getInstance().getString(R.string.appointment_invalid_time);
                        } else {
                            // Any other resource is formatted with no arguments, so it must not
                            // contain placeholders.
                            msg = Application.getInstance().getString(messageResource);
                        }
                        if (getListener() != null) {
                            getListener().bookingFinishedWithErrors(new ApplicationException(msg));
                        }
                    }
                }
                // Tracked for every parsed response; ErrorMessage is only present on failure.
                AnalyticsManager.getInstance().trackEvent("AddOrUpdateAppointments", parameters);
            }
        });
        setRequestPending(true);
        asyncAddOrUpdateAppointmentsRequest.execute();

    }

    /**
     * This fetch all the information before Booking the appointment,and if all goes fine then {@link #proceedWithBooking()}is called.
     * @param scheduleItem AbstractItem which needs to be booked.
     * @param selectedStartTime Date when class need to be scheduled.
     * @param notes Special notes to be added for booking.
     */
    public void bookAppointment(ScheduleItem scheduleItem, Date selectedStartTime, String notes){
        // This only builds the resources request without executing it. It must exist before
        // fetching starts, because proceedWithBooking reports a retry error when the field is
        // null.
        createRequestForGetResources(scheduleItem, selectedStartTime, notes);
        startFetchingInfo();
    }


    private void createRequestForGetResources(final ScheduleItem scheduleItem, final Date selectedStartTime, final String notes400) {

        final Integer sessionTypeID  = scheduleItem.getSessionType().getId();


        Date selectedEndDateTime = scheduleItem.getEndDateTime();

        if(scheduleItem.getSessionType().getDefaultTimeLength()!= null){
            // The end time is derived from the session type's default length in minutes, 60000 ms
            // each, and overrides the schedule item's own end time when present. For example, a
            // 45-minute default gives start + 2,700,000 ms.
            selectedEndDateTime = new Date(selectedStartTime.getTime()+ (60000 * scheduleItem.getSessionType().getDefaultTimeLength().intValue()));
        }

        asyncGetResourcesRequest = new AsyncGetResourcesRequest(selectedStartTime, selectedEndDateTime, sessionTypeID, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                asyncGetResourcesRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().bookingFinishedWithErrors(error);
                }
            }
        }, new Response.Listener<GetResourcesResponse>() {
            @Override
            public void onResponse(GetResourcesResponse response) {
                // Pending stays true here on purpose: the booking request below keeps the flow
                // busy and clears the flag in its own callbacks.
                asyncGetResourcesRequest = null;

                Integer resourceID = null;
                // Only the first returned resource is used. An empty list leaves resourceID null,
                // and the booking request is still sent with it.
                if (response.getResources().size() > 0) {
                    resourceID = response.getResources().get(0).getId();
                }
                asyncAddOrUpdateAppointmentsRequest(scheduleItem, resourceID, selectedStartTime, notes400);
            }
        });

    }

    /***********************************************
     * Listener
     ***********************************************/
    /** DomainListener to be implemented Activity or Fragment interested in callbacks. */
    public interface BookingAppointmentsDomainListener extends BookingViewDomainListener {

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which will be called upon successful cancellation of bookedVisit.
     * @param appointment the Appointment.
     */
    void appointmentCancelSuccess(Appointment appointment);

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which will be called when an error occurs while trying to cancel a Appoinment.
     * @param error Exception that caused cancellation to fail
     */
    void appointmentCancelError(Exception error);

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which is called when a user attempts to cancel an appointment but it is a Late Cancel.
     * @param messageId String resource for the title.
     */
    void appointmentCancelIsLateCancel(@StringRes int messageId);

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which will be called upon successful booking of an Appointment.
     * @param appointment the AbstractScheduleItem that was successfully booked
     */
    void appointmentBookingSuccess(Appointment appointment);

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which will be called when the user attempts to book an appointment, but either there
     * are no payment options or there are no valid payment options.
     * @param appointment the appointment that has no valid payments
     */
    void appointmentHasNoPayments(Appointment appointment);

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which will be in case of error has occurred during appointment Get Session Times.
     * @param error Exception that caused booking to fail
     */
    void appointmentsGetSessionTimesError(Exception error);

    /**
     * Abstract method of {@link BookingAppointmentsDomainListener} which will be called upon successful fetching of Appointment Session Times
     * @param times List<{@link Time}> containing the times for a corresponding Appointment
     */
    void appointmentsGetSessionTimesSuccess(List<Time> times);
}
}
