/*
 * Shows a schedule page in the browser fragment for one class. getFragment packs the live-edit
 * settings, both class IDs and the client ID into the fragment arguments; processArguments reads
 * them back and builds the URL. The direct schedule URL template is preferred; without it the
 * plain schedule URL template is used; with neither, the fragment is popped.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.fma.model.GymLiveEdit;

public class LiveEditBrowserFragment extends BrowserFragment {
    public static final String ARGUMENT_LIVE_EDIT = "LiveEditBrowserFragment.ARGUMENT_LIVE_EDIT";
    public static final String ARGUMENT_CLASS_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_ID";
    public static final String ARGUMENT_CLASS_SCHEDULE_ID = "LiveEditBrowserFragment.ARGUMENT_CLASS_SCHEDULE_ID";
    public static final String ARGUMENT_CLIENT_ID = "LiveEditBrowserFragment.ARGUMENT_CLIENT_ID";

    public static FMAFragment getFragment(GymLiveEdit liveEdit, int classID, int classScheduleID, String clientID) {
        FMAFragment fragment = new LiveEditBrowserFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_LIVE_EDIT, liveEdit);
        args.putInt(ARGUMENT_CLASS_ID, classID);
        args.putInt(ARGUMENT_CLASS_SCHEDULE_ID, classScheduleID);
        args.putString(ARGUMENT_CLIENT_ID, clientID);
        fragment.setArguments(args);
        return fragment;
    }

    private GymLiveEdit liveEdit;
    private int classID;
    private int classScheduleID;
    private String clientID;

    @Override
    protected void processArguments(Bundle extras) {
        // Nothing is read or loaded unless the live-edit object is in the arguments.
        if(extras != null && extras.containsKey(ARGUMENT_LIVE_EDIT)) {
            liveEdit = (GymLiveEdit) extras.getSerializable(ARGUMENT_LIVE_EDIT);
            classID = extras.getInt(ARGUMENT_CLASS_ID);
            classScheduleID = extras.getInt(ARGUMENT_CLASS_SCHEDULE_ID);
            clientID = extras.getString(ARGUMENT_CLIENT_ID);

            String redirectURL = null;

            if(liveEdit.getScheduleDirectURL() != null && !liveEdit.getScheduleDirectURL().isEmpty()) {
                // The direct template is filled by position: first classScheduleID, then classID,
                // then clientID.
                redirectURL = String.format(liveEdit.getScheduleDirectURL(), classScheduleID, classID, clientID);
            } else if(liveEdit.getScheduleURL() != null && !liveEdit.getScheduleURL().isEmpty()) {
                // The plain template receives only classID.
                redirectURL = String.format(liveEdit.getScheduleURL(), classID);
            } else {
                popFragment();
            }

            getWebView().loadUrl(redirectURL);
        }
    }
}
