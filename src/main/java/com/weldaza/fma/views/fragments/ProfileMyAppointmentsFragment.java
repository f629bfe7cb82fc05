/*
 * Narrows the inherited visit list to upcoming appointments and opens an appointment detail screen
 * when a row is tapped. The waitlist step of the parent flow is replaced by showing the visits it
 * already holds.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;

import java.util.Iterator;
import java.util.List;

public class ProfileMyAppointmentsFragment extends ProfileMyClassesFragment {


    /**
     * Removal goes through the iterator, so the list can shrink during traversal without a
     * ConcurrentModificationException; the caller's list itself is changed.
     */
    @Override
    protected void filterList(List<Visit> list) {
        Iterator<Visit> iterator = list.iterator();
        while (iterator.hasNext()) {
            Visit visitData = iterator.next();
            // Keep only appointments that are not before now and not late cancelled
            if (!VisitsFilter.isAppointment(visitData)
                    || VisitsFilter.isBeforeNow(visitData) || VisitsFilter.isLateCancel(visitData)) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void refreshData() {
        getAsyncGetVisitsRequest();
    }

    /**
     * Sends no waitlist request. It shows the visits field as it stands, then clears both the
     * pull-to-refresh spinner and the modal progress dialog so neither stays up.
     */
    @Override
    protected void getAsyncGetWaitlistEntriesRequest() {
        updateListWithVisits(visits);
        setRefreshLayoutRefreshing(false);
        getDialogHelper().hideModalProgressDialog();
    }

	@Override
	public void onItemClick(Object item) {
		// Assumes every clicked item is a Visit. The SessionType carries only the visit's name,
		// because that is the only session detail copied over.
		Visit visit = (Visit) item;
		ScheduleItem scheduleItem = new ScheduleItem();
		SessionType sessionType = new SessionType();
		sessionType.setName(visit.getName());
		scheduleItem.setStartDateTime(visit.getStartDateTime());
		scheduleItem.setEndDateTime(visit.getEndDateTime());
		scheduleItem.setSessionType(sessionType);
		scheduleItem.setStaff(visit.getStaff());
		scheduleItem.setLocation(visit.getLocation());
		
		// The host must be a MainNavigationActivity, or this cast throws ClassCastException.
		MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
		mainActivity.addFragmentToStack(NavigationActivityHelper.getAppointmentDetailFragment(scheduleItem, visit));
	}

    @Override
    protected int getEmptyMessage() {
        return R.string.appointment_main_schedule_empty;
    }

}
