/*
 * Schedule screen that hides the calendar, sets it to the current date, and lists items through an
 * AsyncWorkshopsAdapterProvider built from the credentials manager and tab data.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncWorkshopsAdapterProvider;

import java.util.Date;

public class ScheduleEnrollments extends ScheduleMainAbstract<AsyncWorkshopsAdapterProvider> {

    @Override
    protected void setupScheduleAdapterProviders() {
        showCalendar(false);

        getCalendar().setTime(new Date());
        setAdapterProvider(new AsyncWorkshopsAdapterProvider(getActivity(), getCredentialsManager(), tabData));

    }
}
