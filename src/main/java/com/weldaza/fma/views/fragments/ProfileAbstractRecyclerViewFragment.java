package com.weldaza.fma.views.fragments;

import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.data.services.MBAuth;

public abstract class ProfileAbstractRecyclerViewFragment extends EngageRecyclerViewFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Anonymous users never get profile content; they are sent to the default screen instead.
        if (!getFMAApplication().getCredentialsManager().isAnonymousUser()) {
            // The verification gate applies only when the subclass asks for it; an unverified user
            // is redirected and initialSetup is not run.
            if (requestForIsUserVerified() && !isUserVerified()) {
                ((MainNavigationActivity) getActivity()).switchFragment(ActivateYourAccountFragment.class.getName());
            } else {
                initialSetup();
            }
        } else {
            ((MainNavigationActivity) getActivity()).switchToDefaultScreen();
        }
    }

    /**
     * Empty view needs to be set with the correct message
     */
    @Override
    protected void setupEmptyList(final View rootView) {
        super.setupEmptyList(rootView);
        final TextView emptyView = getEmptyView();
        if (emptyView != null) {
            emptyView.setText(getEmptyMessage());
        }
    }

    /**
     * Subclasses need to initialize workflow.
     */
    protected abstract void initialSetup();

    /**
     * Checks whether the current MBO user exists and is verified.
     *
     * @return true if the user is verified, otherwise false
     */
    private boolean isUserVerified() {
        // A missing user counts as unverified, so it is sent to account activation as well.
        return MBAuth.getUser() != null && MBAuth.getUser().isVerified();
    }

    /**
     * Subclasses override this to skip the user verification check.
     */
    protected boolean requestForIsUserVerified() {
        return true;
    }

    /**
     * Subclass should override this method to indicate which string id of empty message used for the list.
     *
     * @return an integer of string resource id for empty message
     */
    protected int getEmptyMessage() {
        // Resource id, not text; subclasses return their own string id.
        return R.string.empty_message;
    }

}
