package com.weldaza.fma.views.fragments;

import android.os.Bundle;

/**
 * Buy services on the studio's web site, for studios that take payments only there (GymSettings.forceWebPayments).
 */
public class WebPaymentsFragment extends BrowserFragment {

    @Override
    protected void processArguments(Bundle extras) {
        String website = getFMAApplication().getGymContact().getWebsite();
        super.processArguments(BrowserFragment.getFragment(website).getArguments());
    }
}
