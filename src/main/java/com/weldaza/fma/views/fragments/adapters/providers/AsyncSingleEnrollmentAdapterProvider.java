/*
 * Loads enrollments for a tab's program IDs from a chosen date and shows them in a day-sectioned
 * RecyclerView adapter that grows page by page, in the same way as the class list provider.
 * setDateParam sets the start date and arms shouldClearList. createRequest asks the enrollment
 * service for up to 50 enrollments from that date, or from the last listed one after the first
 * page. createListAdapter drops cancelled enrollments when the gym hides them, sorts by date and
 * time, clears only for the first page, and appends day sections and items. setDateParam must
 * supply a date first, as both methods pass startDate to Calendar.setTime.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;
import com.galrelor.android.util.api.request.MBRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.comparator.ClassObjectOrderHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AsyncSingleEnrollmentAdapterProvider extends AsyncListAdapterProvider<Enrollment[]> {
    /**
     * Set at construction and by setDateParam, and cleared after the first page is shown; it
     * chooses between clearing and appending, and between startDate and the last item as the
     * request start.
     */
    private boolean shouldClearList = true;
    private static final int CLASSES_MAX_COUNT = 50;
    private CredentialsManager credentialsManager;
    /**
     * Header pattern of weekday, month and day in the device locale, upper-cased for each section.
     */
    private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());


    public AsyncSingleEnrollmentAdapterProvider(Context ctx,
                                                CredentialsManager credentialsMgr,
                                                MBOTab mbData) {

        super(ctx, mbData);
        credentialsManager = credentialsMgr;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        //TODO: make proper error message
        return exception.getMessage();
    }

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createListAdapter(Enrollment[] response) {

        boolean hideCanceledClasses = false;
        // The hide setting counts only when gym info and its settings exist; otherwise cancelled
        // enrollments stay in the list.
        if(credentialsManager.getGymInfo() != null && credentialsManager.getGymInfo().getSettings() != null && credentialsManager.getGymInfo().getSettings().getHideCanceledClasses()) {
            hideCanceledClasses = true;
        }

        List<ClassTypeObject> newSetOfClasses = new ArrayList<>();
        for(Enrollment enrollment : response) {
            boolean hide = false;

            if(enrollment.isCancelled() && hideCanceledClasses)
                hide = true;

            if(!hide)
                newSetOfClasses.add(enrollment);
        }

        Collections.sort(newSetOfClasses, ClassObjectOrderHelper.getClassDateTimeComparator());

        // Used only when a new adapter is built; a reused adapter just gets the current gym
        // settings.
        Boolean isSubsInRed = (credentialsManager.getMBOSettings() != null) && (credentialsManager.getMBOSettings().getSubsInRed());

        GymSettings settings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        ClassArrayAdapter listAdapter = (ClassArrayAdapter) getAdapter();
        if(listAdapter == null) {
            listAdapter = new ClassArrayAdapter(getContext(), new ArrayList<>(), settings, isSubsInRed);
        }else{
            listAdapter.setGymSettings(settings);
        }

        if(shouldClearList) {
            //first page for the current date: start with an empty list
            listAdapter.clear();
            shouldClearList = false;
        }

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);

        //create sections and add them to list
        int daySpan = 1;
        // Example: startDate Friday 00:00 and a last enrollment on Sunday 10:00 are 2 days 10
        // hours apart, truncated to 2, so daySpan is 3 with Friday, Saturday and Sunday headers.
        // With fewer than two enrollments one section is made.
        if(newSetOfClasses.size() > 0){
            ClassTypeObject lastClass = newSetOfClasses.get(newSetOfClasses.size() - 1);
            if(newSetOfClasses.size() > 1) {
                Calendar lastClassStartDate = Calendar.getInstance();
                lastClassStartDate.setTime(lastClass.getStartDate());
                long millisecondsBetween = lastClassStartDate.getTimeInMillis() - startDateCalendar.getTimeInMillis();
                daySpan = (int) (TimeUnit.MILLISECONDS.toDays(millisecondsBetween)) + 1;
            }
        }

        // Sections start from startDate on every page, with one header per day.
        String sections[] = new String[daySpan];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = formatter.format(startDateCalendar.getTime()).toUpperCase();
            startDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        listAdapter.addSections(sections);

        listAdapter.addAllItems(newSetOfClasses, true);
        return listAdapter;
    }

    public boolean isReachedEndOfList() {
        return false;
    }

    @Override
    public void setDateParam(Date date) {
        super.setDateParam(date);
        //if new date has been set list has to be cleared
        shouldClearList = true;
    }

    @Override
    protected MBRequest<Enrollment[]> createRequest() {
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        ClassArrayAdapter listAdapter = (ClassArrayAdapter) getAdapter();
        // Later pages request from the start time of the last item in the adapter's last section
        // instead of from startDate.
        if(listAdapter != null && !shouldClearList) {
            //if list is not empty start search from last item
            ClassTypeObject lastClass = listAdapter.getLastSectionItem();
            if(lastClass != null)
                startDateCalendar.setTime(lastClass.getStartDate());
        }

        String siteID = credentialsManager.getGymCredentials().getSiteid();
        int locationID;
        // The enrollment service takes a numeric location ID; a non-numeric value falls back to 0.
        try {
            locationID = Integer.parseInt(credentialsManager.getGymCredentials().getLocationid());
        }catch(NumberFormatException e) {
            //user entered something that is not a number
            locationID = 0;
        }

        // Each comma-separated program ID is parsed; entries that are not numbers keep the array
        // default of 0.
        String programIDsString [] = getMboTab().getProgramIDs().split(",");
        int [] programIDs = new int[programIDsString.length];
        for(int i = 0; i < programIDsString.length; i++) {
            try {
                programIDs[i] = Integer.parseInt(programIDsString[i]);
            }catch(NumberFormatException e) {
                //user entered something that is not a number
            }
        }

        return MbDataService.getServiceInstance().loadEnrollmentService().getEnrollmentsBasedOnProgramId(siteID, locationID, startDateCalendar, null, programIDs, CLASSES_MAX_COUNT, null, null, this, this);
    }

    @Override
    public Fragment getFragmentFromListPosition(Object itemObj) {
        if(itemObj instanceof Enrollment) {
            // Cancelled enrollments and items that are not an Enrollment give no fragment, so null
            // is returned.
            ClassTypeObject item = (ClassTypeObject) itemObj;
            return (!item.isCancelled()) ? NavigationActivityHelper.getClassDetailFragment(item) : null;
        }
        return null;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Replaces the credentials manager given to the constructor with the one for the new
        // context.
        credentialsManager = CredentialsManager.getInstance(context);
    }
}
