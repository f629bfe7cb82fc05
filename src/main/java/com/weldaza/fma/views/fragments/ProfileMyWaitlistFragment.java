/*
 * Reuses the class list screen with the waitlist menu preselected, so loads show waitlist entries
 * instead.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.R;

public class ProfileMyWaitlistFragment extends ProfileMyClassesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.selectedMenuButtonID = R.id.menu_waitlists;
    }

}
