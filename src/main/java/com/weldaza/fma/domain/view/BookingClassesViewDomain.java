/*
 * Runs the class-booking actions for a screen: booking classes, joining or leaving waitlists,
 * cross-regional booking, cancelling a visit, loading class data and schedules, booking a
 * recurring series, and checking in. Each action sets the inherited pending flag, starts an
 * asynchronous request held in a field, and its callbacks clear that field and the flag and then
 * notify the BookingClassesDomainListener. Booking takes two steps: bookClasses,
 * bookCrossRegionalClass or verifyClientInSubscriber store what to book and call the inherited
 * startFetchingInfo; proceedWithBooking reports subscriberUserVerified, and the caller then calls
 * executeBooking to send the stored request. For recurring signups, getRecurringDates builds the
 * wanted start times, and asyncGetClassesWithDescriptionId keeps only fetched classes at those
 * times and books them.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientScheduleRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncUpdateClientVisitsRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.galrelor.connect.utils.DomainObjectUtils;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.GsonRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.Visit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Bound to AddClientsToClassesResponse as the booking response type and to
 * BookingClassesDomainListener as the callback type of the inherited base class.
 */
public class BookingClassesViewDomain extends AbstractBookingViewDomain<AddClientsToClassesResponse, BookingClassesViewDomain.BookingClassesDomainListener> {
    /**
     * Holds the cross-regional add-to-class or add-to-waitlist request while it runs; both of its
     * callbacks set it back to null.
     */
    private GsonRequest<Void> addClientToClassesRequest;
    /**
     * Holds the running cancel request from removeClientFromClass until either callback clears it.
     */
    private GsonRequest<Void> removeClientFromClassRequest;
    private GsonRequest<Void> removeWaitlistRequest;
    /**
     * Kept so that a new retrieveClassData call can cancel the previous lookup before starting
     * another.
     */
    private GsonRequest<FavoriteClass[]> getClassRequest;
    /**
     * Holds the payment-status lookup that retrieveClassData chains for a cross-regional class.
     */
    private GsonRequest<ClassPaymentStatus> getPaymentStatusRequest;
    private AsyncGetClassesRequest asyncGetClassesRequest;
    /**
     * Built by bookClasses but only sent by executeBooking; while it is non-null, executeBooking
     * takes the regular path and ignores the cross-regional fields.
     */
    private AsyncAddClientsToClassesRequest asyncAddClientsToClassesRequest;
    private GsonRequest<Void> asyncRemoveWaitlistRequest;
    private AsyncGetClientScheduleRequest mAsyncGetClientScheduleRequest;
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    private AsyncGetClassScheduleRequest asyncGetClassScheduleRequest;
    /**
     * Kept so that a new checkinVisit call can cancel the previous check-in first.
     */
    private AsyncUpdateClientVisitsRequest mAsyncUpdateClientVisitsRequest;
    /**
     * Class id queued by bookCrossRegionalClass; null means no cross-regional booking is waiting,
     * and executeBooking then reports a retry error if no regular request exists either.
     */
    private Integer crossRegionalClassID;
    /**
     * Chooses between addClientToWaitlist and addClientToClass when the cross-regional booking is
     * sent; reset to false after either outcome.
     */
    private boolean crossRegionalIsWaitlist;
    /**
     * Created lazily by isVisitCancelable and dropped in onPause, so a paused screen keeps no
     * helper and its pending request.
     */
    private VisitViewDomain visitViewDomain;

    public BookingClassesViewDomain(Activity pActivity, CredentialsManager credMgr,
                                    BookingClassesDomainListener listener) {
        super(pActivity, credMgr, listener);
    }

    public BookingClassesViewDomain(Fragment pFragment, CredentialsManager credMgr,
                                    BookingClassesDomainListener listener) {
        super(pFragment, credMgr, listener);
    }

    /**
     * Pauses the cancel-check helper and releases it, so the next isVisitCancelable call builds a
     * new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (visitViewDomain != null) {
            visitViewDomain.onPause();
            visitViewDomain = null;
        }
    }

    /**
     * Reports pending while this object's own request or the helper's cancel check is still
     * running.
     */
    @Override
    public boolean isRequestPending() {
        return super.isRequestPending() || (visitViewDomain != null && visitViewDomain.isRequestPending());
    }

    /**
     * Check information about a specific visit and let the listener know if the visit is cancelable.
     *
     * @param visitId  id of visit to check.
     * @param siteId   site id of the visit.
     * @param listener The listener interface for receiving visitCancelStatus events and notifying
     */
    public void isVisitCancelable(long visitId, int siteId, VisitViewDomain.VisitCancelStatusListener listener) {
        // The helper is reused across calls, but its listener is replaced each time, so only the
        // latest caller hears the result.
        if (visitViewDomain == null) {
            visitViewDomain = new VisitViewDomain();
        }
        visitViewDomain.setListener(listener);
        visitViewDomain.isVisitCancelable(visitId, siteId);
    }

    /**
     * Only clears the flag left by the verification fetch and tells the listener; nothing is
     * booked here, so the caller must call executeBooking to send the stored request.
     */
    @Override
    protected void proceedWithBooking() {
        setRequestPending(false);
        if (getListener() != null) {
            getListener().subscriberUserVerified();
        }
    }

    /**
     * Sends whatever the preparing call stored, trying the regular request first, then a queued
     * cross-regional id, and otherwise reporting an error. Example: after
     * bookCrossRegionalClass(42, true) the regular request is null and crossRegionalClassID is 42,
     * so addClientToWaitlist is sent for class 42.
     */
    public void executeBooking() {
        setRequestPending(true);
        if (asyncAddClientsToClassesRequest != null) {
            // The field is not cleared here; the request's own callbacks set it to null when it
            // finishes.
            asyncAddClientsToClassesRequest.execute();
        } else {
            if (crossRegionalClassID != null) {
                String siteId = getCredentialsManager().getGymCredentials().getSiteid();
                if (crossRegionalIsWaitlist) {
                    addClientToClassesRequest = MbDataService.getServiceInstance().loadClassService()
                            .addClientToWaitlist(siteId, crossRegionalClassID, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    // The id is copied before the fields are reset, because the
                                    // listener still needs it after the state is cleared.
                                    Integer classID = crossRegionalClassID;
                                    addClientToClassesRequest = null;
                                    crossRegionalClassID = null;
                                    crossRegionalIsWaitlist = false;
                                    setRequestPending(false);
                                    if (getListener() != null) {
                                        getListener().waitlistCrossRegionalClassesFinished(classID);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Resetting the queued id and flag stops a later
                                    // executeBooking from sending the same class again; that call
                                    // falls through to the retry error instead.
                                    crossRegionalClassID = null;
                                    crossRegionalIsWaitlist = false;
                                    addClientToClassesRequest = null;
                                    setRequestPending(false);
                                    if (getListener() != null) {
                                        getListener().bookingFinishedWithErrors(error);
                                    }
                                }
                            });

                } else {
                    addClientToClassesRequest = MbDataService.getServiceInstance().loadClassService()
                            .addClientToClass(siteId, crossRegionalClassID, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    // Same copy-then-reset order as the waitlist branch, so
                                    // bookCrossRegionalClassesFinished still receives the booked
                                    // id.
                                    Integer classID = crossRegionalClassID;
                                    addClientToClassesRequest = null;
                                    crossRegionalClassID = null;
                                    crossRegionalIsWaitlist = false;
                                    setRequestPending(false);
                                    if (getListener() != null) {
                                        getListener().bookCrossRegionalClassesFinished(classID);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    addClientToClassesRequest = null;
                                    crossRegionalClassID = null;
                                    crossRegionalIsWaitlist = false;
                                    setRequestPending(false);
                                    if (getListener() != null) {
                                        getListener().bookingFinishedWithErrors(error);
                                    }
                                }
                            });

                }
            } else {
                // Reached when nothing was prepared, for example when executeBooking is called
                // again after an earlier booking finished and its callbacks cleared both fields;
                // the listener gets an error carrying the retry text.
                setRequestPending(false);
                if (getListener() != null) {
                    Exception error = new ApplicationException(Application.getInstance().getString(R.string.retry));
                    getListener().bookingFinishedWithErrors(error);
                }
            }
        }
    }

    /**
     * Takes the site id from the gym credentials, sends the removal at once with no verification
     * step, and reports through the waitlist-specific callbacks.
     */
    public void removeFromWaitlist(int waitlistID) {
        String siteId = getCredentialsManager().getGymCredentials().getSiteid();
        setRequestPending(true);
        asyncRemoveWaitlistRequest = MbDataService.getServiceInstance().loadClassService()
                .removeClientFromWaitlist(waitlistID, siteId, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        asyncRemoveWaitlistRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().removeFromWaitlistFinished();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        asyncRemoveWaitlistRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().removeFromWaitlistFinishedWithErrors(error);
                        }
                    }
                });
    }

    /**
     * lateCancel is not part of the request; it is only passed back to
     * removeClientFromClassFinished, so the listener can tell which kind of cancel it asked for.
     * The site id comes from the application's credentials manager.
     */
    public void removeClientFromClass(long visitID, final boolean lateCancel) {
        CredentialsManager credMgr = Application.getInstance().getCredentialsManager();
        String siteID = credMgr.getGymCredentials().getSiteid();
        setRequestPending(true);
        removeClientFromClassRequest = MbDataService.getServiceInstance().loadClassService()
                .removeClientFromClasses(siteID, visitID, new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        removeClientFromClassRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().removeClientFromClassFinished(lateCancel);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        removeClientFromClassRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().removeClientFromClassFinishedWithErrors(error);
                        }
                    }
                });
    }

    /**
     * Builds the booking request without sending it and starts the inherited verification fetch;
     * executeBooking sends it later. Both callbacks clear the stored request, and success passes
     * classIds and isWaitList back with the response.
     */
    public void bookClasses(final Integer[] classIds, final boolean isWaitList, boolean sendEmailPreference) {
        setRequestPending(true);
        asyncAddClientsToClassesRequest = new AsyncAddClientsToClassesRequest(classIds, isWaitList, sendEmailPreference, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                asyncAddClientsToClassesRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().bookingFinishedWithErrors(error);
                }
            }
        }, new Response.Listener<AddClientsToClassesResponse>() {
            @Override
            public void onResponse(AddClientsToClassesResponse response) {
                asyncAddClientsToClassesRequest = null;
                setRequestPending(false);
                if (getListener() != null) {
                    getListener().bookClassesFinished(classIds, isWaitList, response);
                }
            }
        });
        startFetchingInfo();
    }

    /**
     * Runs only the verification step, with no booking queued.
     */
    public void verifyClientInSubscriber() {
        startFetchingInfo();
    }

    /**
     * Clears any stored regular request so that executeBooking takes the cross-regional branch for
     * this id. The pending flag is not set here.
     */
    public void bookCrossRegionalClass(Integer classId, boolean isWaitlist) {
        asyncAddClientsToClassesRequest = null;
        crossRegionalClassID = classId;
        crossRegionalIsWaitlist = isWaitlist;
        startFetchingInfo();
    }

    /**
     * Cancels an earlier lookup still in flight, then fetches the class by id. A cross-regional
     * first result with a logged-in user gets a chained payment-status lookup before the listener
     * is told; any other result is reported directly.
     */
    public void retrieveClassData(Integer classID) {
        if (getClassRequest != null) {
            getClassRequest.cancel();
        }
        CredentialsManager credMgr = getCredentialsManager();
        String siteID = credMgr.getGymCredentials().getSiteid();
        setRequestPending(true);
        getClassRequest = MbDataService.getServiceInstance().loadClassService()
                .getClassesById(siteID, classID, new Response.Listener<FavoriteClass[]>() {
                    @Override
                    public void onResponse(FavoriteClass[] response) {
                        getClassRequest = null;
                        //get the payment status for the first class in the response if the class is cross-regional
                        if (response.length > 0 && response[0].isCrossRegional() && MBAuth.isLoggedIn()) {
                            // The pending flag stays set here, and getCrossRegionalPaymentStatus
                            // clears it when the status arrives. The FavoriteClass array is
                            // accepted as a ClassTypeObject array.
                            getCrossRegionalPaymentStatus(response);
                        } else {
                            if (getListener() != null) {
                                getListener().retrieveClassDataFinished(response);
                            }
                            setRequestPending(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getClassRequest = null;
                        if (getListener() != null) {
                            setRequestPending(false);
                            getListener().retrieveClassDataFinishedWithErrors(error);
                        }
                    }
                });
    }

    /**
     * Uses the class type id as the schedule id and the object's own start and end dates as the
     * range. A response counts as success only when isSuccess is true and a schedule is present;
     * otherwise the listener gets the no-classes-detected error.
     */
    public void getClassSchedule(final ClassTypeObject mClassObject) {
        Integer classScheduleID = mClassObject.getClassTypeId();

        setRequestPending(true);

        asyncGetClassScheduleRequest = new AsyncGetClassScheduleRequest(classScheduleID,
                mClassObject.getStartDate(), mClassObject.getEndDate(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        asyncGetClassesRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().retrieveClassDataFinishedWithErrors(error);
                        }
                    }
                },
                new Response.Listener<GetClassScheduleResponse>() {
                    @Override
                    public void onResponse(GetClassScheduleResponse response) {
                        setRequestPending(false);
                        if (response.isSuccess() && response.getClassSchedule() != null) {
                            if (getListener() != null) {
                                getListener().retrieveClassScheduleSuccess(response.getClassSchedule());
                            }
                        } else {
                            if (getListener() != null) {
                                Exception error = new ApplicationException(Application.getInstance().getString(R.string.dialog_no_classes_detected));
                                getListener().retrieveClassDataFinishedWithErrors(error);
                            }
                        }
                    }
                });

        asyncGetClassScheduleRequest.execute();
    }

    /**
     * Fetches classes for one description in the date range, keeps those whose start minute is one
     * of selectedDates and whose schedule id matches when one is given, sorts them by date, and
     * books them all as regular signups. An empty match list ends with the no-classes-detected
     * error instead.
     */
    public void asyncGetClassesWithDescriptionId(CredentialsManager credentialsManager, final List<Date> selectedDates,
                                                 Date startDateTime, Date endDateTime, Integer classDescriptionId, final Integer classScheduleId) {
        if (asyncGetClassesRequest != null) {
            asyncGetClassesRequest.cancel();
        }

        GymSettings settings = null;

        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }

        // Workshops are excluded only when gym settings exist and turn them off for the classes
        // tab; with no gym info they stay in the results.
        boolean excludeWorkshops = (settings != null) && !settings.getShowWorkshopsInClassesTab();
        boolean hideCanceledClasses = true;

        setRequestPending(true);

        asyncGetClassesRequest = new AsyncGetClassesRequest(excludeWorkshops, hideCanceledClasses, startDateTime, endDateTime, classDescriptionId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        asyncGetClassesRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().retrieveClassDataFinishedWithErrors(error);
                        }
                    }
                },
                new Response.Listener<GetClassesResponse>() {
                    @Override
                    public void onResponse(GetClassesResponse response) {

                        asyncGetClassesRequest = null;

                        List<ClassData> classes = response.getClasses();

                        List<ClassData> filteredClasses = new ArrayList<>();

                        if (classes.size() > 0) {
                            for (ClassData classData : classes) {
                                if (isClassDataInSelectedRecurrentPeriod(classData, selectedDates)) {
                                    // A null classScheduleId accepts classes from any schedule;
                                    // otherwise Integer.equals requires the same value.
                                    if ((classScheduleId == null) || (classScheduleId.equals(classData.getClassScheduleId()))) {
                                        filteredClasses.add(classData);
                                    }
                                }
                            }
                        }

                        // Sorting first makes the booked ids follow the classes' date order.
                        Collections.sort(filteredClasses, GetClassesResponse.getClassDataComparatorByDate());

                        int size = filteredClasses.size();

                        Integer[] classesId = new Integer[size];

                        for (int i = 0; i < size; i++) {
                            classesId[i] = filteredClasses.get(i).getId();
                        }

                        // The pending flag stays set into bookClasses. That call only queues the
                        // request and starts verification, so the series is still sent through
                        // executeBooking after subscriberUserVerified. The email preference
                        // defaults to true when it has never been stored.
                        if (size > 0) {
                            String prefCalendarReminder = Application.getInstance().getString(R.string.preference_key_email_confirmation);
                            boolean sendEmailPreference = PreferenceManager.getDefaultSharedPreferences(Application.getInstance()).getBoolean(prefCalendarReminder, true);

                            bookClasses(classesId, false, sendEmailPreference);
                        } else {
                            Exception error = new ApplicationException(Application.getInstance().getString(R.string.dialog_no_classes_detected));
                            setRequestPending(false);
                            if (getListener() != null) {
                                getListener().retrieveClassDataFinishedWithErrors(error);
                            }
                        }
                    }
                });
        asyncGetClassesRequest.execute();
    }

    /**
     * Drops the seconds and milliseconds of the class start, then looks for a selected date that
     * is equal to the millisecond. Example: a class at 09:30:15.200 is compared as 09:30:00.000.
     * An empty selectedDates list always gives false.
     */
    public static boolean isClassDataInSelectedRecurrentPeriod(ClassData pClassData, final List<Date> selectedDates) {
        Date pClassTime = pClassData.getStartDateTime();
        Calendar pClassCalendar = new GregorianCalendar();
        pClassCalendar.setTime(pClassTime);
        pClassCalendar.set(Calendar.SECOND, 0);
        pClassCalendar.set(Calendar.MILLISECOND, 0);

        boolean isInSelectedDates = false;
        for (Date date : selectedDates) {
            isInSelectedDates |= pClassCalendar.getTime().equals(date);
            if (isInSelectedDates) {
                break;
            }
        }
        return isInSelectedDates;
    }

    /**
     * For each ticked weekday, starts on the startDate day at the class start hour and minute,
     * moves forward to that weekday, and then adds a date every N weeks until the end date's
     * maximum time of day is passed. Results are grouped by weekday rather than sorted. Example:
     * every 2 weeks with Monday and Wednesday, starting on a Tuesday, gives the Wednesdays at 1,
     * 15, 29 days out, then the Mondays at 6, 20 days out.
     */
    public static List<Date> getRecurringDates(String[] daysOfWeekArray, String everyAmountValue, boolean[] daysOfWeekSelectionArray,
                                               String everyKindValue, ClassSchedule mClassData,
                                               Date startDate, Date endDate) {
        List<Date> recurringDates = new ArrayList<>();

        Calendar calendarStartDate = new GregorianCalendar();
        Calendar calendarStartTime = new GregorianCalendar();
        Calendar calendarEndDate = new GregorianCalendar();
        Calendar calendarEndTime = new GregorianCalendar();

        calendarEndTime.setTime(mClassData.getEndDate());
        calendarEndDate.setTime(endDate);
        CalendarHelper.setToMaximumTimeOfDay(calendarEndDate);
        calendarStartTime.setTime(mClassData.getStartTime());

        // everyAmountValue must hold an integer string, or Integer.valueOf throws
        // NumberFormatException.
        int every = Integer.valueOf(everyAmountValue);
        String weeks = Application.getInstance().getString(R.string.class_signup_weeks);

        // Compacts the ticked day names into an array of exactly j entries; the selection array
        // must be at least as long as daysOfWeekArray.
        String[] tempSelection = new String[daysOfWeekArray.length];

        int j = 0;
        for (int i = 0; i < daysOfWeekArray.length; i++) {
            if (daysOfWeekSelectionArray[i]) {
                tempSelection[j] = daysOfWeekArray[i];
                j++;
            }
        }

        String[] selectedDaysArray = new String[j];

        System.arraycopy(tempSelection, 0, selectedDaysArray, 0, selectedDaysArray.length);

        for (String dayOfWeek : selectedDaysArray) {
            // Each weekday restarts from startDate, so every weekday's series is measured from the
            // same starting day.
            calendarStartDate.setTime(startDate);

            CalendarHelper.setToMidnight(calendarStartDate);

            calendarStartDate.set(Calendar.HOUR_OF_DAY, calendarStartTime.get(Calendar.HOUR_OF_DAY));
            calendarStartDate.set(Calendar.MINUTE, calendarStartTime.get(Calendar.MINUTE));

            // If startDate already falls on the wanted weekday, the calendar is not moved, so that
            // day counts when its time is within the range.
            moveCalendarUntilNextDayOfWeek(calendarStartDate, dayOfWeek);

            while (calendarStartDate.compareTo(calendarEndDate) <= 0) {

                recurringDates.add(calendarStartDate.getTime());
                // Only the localized weeks label steps by weeks; any other unit steps by 4 weeks
                // per amount. Example: every 1 month adds 28 days, not a calendar month.
                if (weeks.equals(everyKindValue)) {
                    calendarStartDate.add(Calendar.WEEK_OF_YEAR, every);
                } else {
                    calendarStartDate.add(Calendar.WEEK_OF_YEAR, 4 * every);
                }
            }
        }

        return recurringDates;
    }

    /**
     * Compares the abbreviated weekday name from the %ta format, in the default locale, without
     * regard to case. dayOfWeek must equal one of those seven names, or the loop never ends.
     */
    private static void moveCalendarUntilNextDayOfWeek(Calendar c, String dayOfWeek) {
        while (!String.format("%ta", c.getTime()).equalsIgnoreCase(dayOfWeek)) {
            c.add(Calendar.DATE, 1);
        }
    }

    /**
     * Cancels any earlier check-in, then sends only the first visit's site visit id. A null or
     * empty array sends nothing and leaves the pending flag as it was.
     */
    public void checkinVisit(Visit[] visits) {
        if (mAsyncUpdateClientVisitsRequest != null) {
            mAsyncUpdateClientVisitsRequest.cancel();
        }
        if (visits != null && visits.length > 0) {
            setRequestPending(true);
            long visitId = visits[0].getSiteVisitId();
            mAsyncUpdateClientVisitsRequest = new AsyncUpdateClientVisitsRequest(visitId,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setRequestPending(false);
                            if (getListener() != null) {
                                getListener().checkInFailed(error);
                            }
                        }
                    }, new Response.Listener<UpdateClientVisitsResponse>() {

                @Override
                public void onResponse(UpdateClientVisitsResponse response) {
                    setRequestPending(false);
                    if (response.isSuccess()) {
                        // Only the first returned visit is used, converted from the server model
                        // into the domain Visit the listener expects.
                        com.weldaza.fma.model.Visit updatedVisit = response.getVisits().get(0);
                        if (getListener() != null) {
                            getListener().checkInSucceed(DomainObjectUtils.convertSOAPVisit(updatedVisit));
                        }
                    } else {
                        if (getListener() != null) {
                            getListener().checkInFailed(new ApplicationException());
                        }
                    }
                }
            });
            mAsyncUpdateClientVisitsRequest.execute();
        }
    }

    /**
     * <p>After calling retrieve class data, if the class is cross-regional this will get the payment status for the class</p>
     *
     * @param classTypeObject the class to query for payment status
     */
    private void getCrossRegionalPaymentStatus(final ClassTypeObject[] classTypeObject) {
        getPaymentStatusRequest = MbDataService.getServiceInstance().loadClassService()
                .getPaymentStatus(classTypeObject[0], new Response.Listener<ClassPaymentStatus>() {
                    @Override
                    public void onResponse(ClassPaymentStatus response) {
                        getPaymentStatusRequest = null;
                        classTypeObject[0].updateClassStatusWithPaymentStatus(response);
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().retrieveClassDataFinished(classTypeObject);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getPaymentStatusRequest = null;
                        setRequestPending(false);
                        if (getListener() != null) {
                            getListener().retrieveClassDataFinishedWithErrors(error);
                        }
                    }
                });
    }

    /**
     * Completion callbacks for every operation above; each success method has an error partner
     * except the cross-regional booking callbacks, whose failures arrive through
     * bookingFinishedWithErrors.
     */
    public interface BookingClassesDomainListener extends AbstractBookingViewDomain.BookingViewDomainListener {
        void waitlistCrossRegionalClassesFinished(long classId);

        void bookCrossRegionalClassesFinished(long classId);

        void bookClassesFinished(Integer[] classIds, boolean isWaitList, AddClientsToClassesResponse addClientsToClassesResponse);

        void subscriberUserVerified();

        void retrieveClassDataFinished(ClassTypeObject[] classObject);

        void retrieveClassDataFinishedWithErrors(Exception error);

        void removeFromWaitlistFinished();

        void removeFromWaitlistFinishedWithErrors(Exception error);

        void removeClientFromClassFinished(boolean lateCancel);

        void removeClientFromClassFinishedWithErrors(Exception error);

        void retrieveClassScheduleSuccess(ClassSchedule classScheduleResults);

        void checkInSucceed(Visit response);

        void checkInFailed(Exception error);
    }
}
