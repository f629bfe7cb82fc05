/*
 * Shows one instructor from the Staff parcelable in the arguments: the name and photo straight
 * away, and the biography once a staff list request returns. The request is made on every resume
 * and cancelled on pause. Its answer is searched for the member with the same id, and the
 * biography view is filled in only when that member has a non-null biography.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.weldaza.fma.R;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.server.api.xml.AsyncGetStaffRequest;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Staff;

/**
 * An instructor's photo, name and biography (the biography comes from the studio's staff list).
 */
public class ScheduleStaffInfoFragment extends FMAFragment {

    public static final String ARGS_STAFF_DATA = "ScheduleStaffInfo.ARGS_STAFF_DATA";

    private Staff staff;
    private TextView bio;
    private AsyncGetStaffRequest asyncGetStaffRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_staff_info, container, false);
        // The name and photo come from the argument; the biography view is kept for the request's
        // answer.
        staff = getArguments().getParcelable(ARGS_STAFF_DATA);
        ((TextView) v.findViewById(R.id.staff_name)).setText(Html.fromHtml(staff.getName()));
        ((NetworkImageView) v.findViewById(R.id.staff_image)).setImageUrl(staff.getImageUrl(),
                MbDataService.getServiceInstance().getImageLoader());
        bio = (TextView) v.findViewById(R.id.staff_bio);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty id array is passed, and the list that comes back is scanned for this
        // instructor.
        asyncGetStaffRequest = new AsyncGetStaffRequest(new String[0], new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDialogHelper().showConnectionErrorDialog();
            }
        }, new Response.Listener<GetStaffResponse>() {
            @Override
            public void onResponse(GetStaffResponse response) {
                for (com.weldaza.fma.model.Staff soapStaff : response.getStaffMembers()) {
                    // If no member matches, or its biography is null, the view keeps what it
                    // already shows.
                    if (soapStaff.getId() == staff.getId() && soapStaff.getBio() != null) {
                        bio.setText(Html.fromHtml(soapStaff.getBio()));
                    }
                }
            }
        });
        asyncGetStaffRequest.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The request is recreated in each onResume, so the one cancelled here is the latest.
        asyncGetStaffRequest.cancel();
    }
}
