package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncApointmentsAdapterProvider;

/**
 * Appointment tab: the session types of the tab's programs; a type opens its bookable times.
 */
public class ScheduleAppointments extends ScheduleMainAbstract<AsyncApointmentsAdapterProvider> {

    @Override
    protected void setupScheduleAdapterProviders() {
        showCalendar(false);
        setAdapterProvider(new AsyncApointmentsAdapterProvider(getActivity(), getCredentialsManager(), tabData));
    }
}
