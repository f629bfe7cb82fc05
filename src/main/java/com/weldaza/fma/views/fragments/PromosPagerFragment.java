/*
 * Reads a promo group from its arguments and titles the activity with the group name. It loads the
 * group's promos for the current gym into a ViewPager with one PromoFragment per page. Loading
 * starts in onResume only while the pager has no adapter, so a filled pager is not reloaded when
 * the fragment comes back. onPause cancels a running request and hides the progress dialog. A
 * failed load leaves the pager without an adapter, so the next resume tries again.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.server.api.json.GetPromosRequest;

import java.util.List;

/**
 * The promos of a promo group ("What's hot"), one {@link PromoFragment} per page.
 */
public class PromosPagerFragment extends FMAFragment {

    public static final String ARG_PROMOS_GROUP = "PromosFragment.ARG_PROMOS_GROUP";

    private PromosGroup promosGroup;
    private ViewPager pager;
    private GetPromosRequest getPromosRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promos_pager, container, false);
        pager = (ViewPager) v.findViewById(R.id.promos_pager);
        // The group must be put in the arguments under ARG_PROMOS_GROUP as a Serializable.
        promosGroup = (PromosGroup) getArguments().getSerializable(ARG_PROMOS_GROUP);
        getActivity().setTitle(promosGroup.getName());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pager.getAdapter() == null) {
            getDialogHelper().showModalProgressDialog();
            getPromosRequest = new GetPromosRequest(getFMAApplication().getCredentialsManager().getGymId(), promosGroup.getId(),
                    new Response.Listener<List<Promo>>() {
                        @Override
                        public void onResponse(List<Promo> promos) {
                            getDialogHelper().hideModalProgressDialog();
                            pager.setAdapter(new PromosAdapter(promos));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getDialogHelper().hideModalProgressDialog();
                            getDialogHelper().showConnectionErrorDialog();
                        }
                    });
            getPromosRequest.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling keeps the listeners from touching a paused fragment. Clearing the field makes
        // a later pause skip the cancel until a new request is made.
        if (getPromosRequest != null) {
            getPromosRequest.cancel();
            getPromosRequest = null;
        }
        getDialogHelper().hideModalProgressDialog();
    }

    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one and saves the
     * state of the others. It uses the child fragment manager because the pages live inside this
     * fragment.
     */
    private class PromosAdapter extends FragmentStatePagerAdapter {
        private final List<Promo> promos;

        PromosAdapter(List<Promo> promos) {
            super(getChildFragmentManager());
            this.promos = promos;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment from the promo at this position; the adapter may call this
            // again for a page it dropped earlier.
            return PromoFragment.getFragment(promos.get(position));
        }

        @Override
        public int getCount() {
            return promos.size();
        }
    }
}
