/*
 * On every resume, a signed-in user gets initialSetup. An anonymous user is sent to the activity's
 * default screen instead, and initialSetup is not called.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.MainNavigationActivity;

public abstract class ProfileAbstractFragment extends FMAFragment {

    @Override
    public void onResume() {
        super.onResume();
        if (!getFMAApplication().getCredentialsManager().isAnonymousUser()) {
            initialSetup();
        } else {
            MainNavigationActivity navActivity = (MainNavigationActivity) getActivity();
            navActivity.switchToDefaultScreen();
        }
    }

    // call after we are sure that a user is logged in
    protected abstract void initialSetup();

}
