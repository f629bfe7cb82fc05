/*
 * Lists the services a signed-in client can buy, either for one class, appointment or enrollment
 * passed in the arguments or for the whole store. On resume, a non-anonymous user starts
 * asyncGetServices if the cached list has expired. Its success handler chains a second request for
 * the services tied to the client id, then keeps only the entries present in both lists that match
 * the gym location, removes duplicates, sorts them and installs a ServicesArrayAdapter. Selecting
 * items opens a checkout action mode, and its button pushes a shopping cart fragment with the
 * selection and the item being bought.
 */
package com.weldaza.fma.views.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.server.api.xml.AsyncGetServicesForClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetServicesRequest;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.ServicesArrayAdapter;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BuyServicesFragment extends EngageRecyclerViewFragment implements
        Response.Listener<GetServicesResponse>, Response.ErrorListener, SectionArrayAdapter.SectionArrayAdapterListener {

    /**
     * These keys are used for both the argument bundle and the saved-state bundle, so onCreateView
     * can read either source with the same names.
     */
    public final static String ARG_CLASS = "BuyServicesFragment.ARG_CLASS";
    public final static String ARG_APPOINTMENT = "BuyServicesFragment.ARG_APPOINTMENT";
    public final static String ARG_ENROLLMENT = "BuyServicesFragment.ARG_ENROLLMENT";
    public final static String ARG_IS_FOR_WAITLIST = "BuyServicesFragment.ARG_IS_FOR_WAITLIST";
    /**
     * Set only while the checkout action mode is showing; setCheckoutItemVisible, asyncGetServices
     * and onDestroyActionMode each reset it to null.
     */
    private ActionMode mMode;
    /**
     * When any of these three is set, the request is scoped to that item (checked in the order
     * class, appointment, enrollment) and the list becomes single choice.
     */
    private ClassTypeObject classToBuy;
    private ClassSchedule enrollmentToBuy;
    private Appointment appointmentToBuy;
    /**
     * Both requests are kept so onPause can cancel whichever is still pending; their response
     * handlers set them back to null.
     */
    private AsyncGetServicesRequest asyncGetServicesRequest;
    private AsyncGetServicesForClientRequest asyncGetServicesForClientRequest;

    /**
     * Forces single-choice mode and is passed on to the shopping cart.
     */
    private boolean isForWaitlist;

    private TextView loggedOutText;
    private ViewGroup loggedInView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buyservices, container, false);

        loggedOutText = (TextView) v.findViewById(R.id.store_loggedout);
        loggedInView = (ViewGroup) v.findViewById(R.id.store_loggedin);

        TextView almostThereTextView = (TextView) v.findViewById(R.id.almost_there);
        Bundle arguments = getArguments();

        // Missing or empty arguments reset all four values, so the store shows every service with
        // multiple choice.
        if( arguments != null && !arguments.isEmpty()) {
            classToBuy = (ClassTypeObject) arguments.getParcelable(ARG_CLASS);
            appointmentToBuy = arguments.getParcelable(ARG_APPOINTMENT);
            enrollmentToBuy = arguments.getParcelable(ARG_ENROLLMENT);
            isForWaitlist = arguments.getBoolean(ARG_IS_FOR_WAITLIST);
        } else {
            classToBuy = null;
            enrollmentToBuy = null;
            appointmentToBuy = null;
            isForWaitlist = false;
        }

        // Saved state is read after the arguments and overrides them; keys absent from the bundle
        // give null or false.
        if (savedInstanceState != null){
            appointmentToBuy = savedInstanceState.getParcelable(ARG_APPOINTMENT);
            enrollmentToBuy = savedInstanceState.getParcelable(ARG_ENROLLMENT);
            classToBuy = savedInstanceState.getParcelable(ARG_CLASS);
            isForWaitlist = savedInstanceState.getBoolean(ARG_IS_FOR_WAITLIST);
        }

        // The "almost there" banner shows only when an item is being bought, and its visit count
        // is fixed at 1.
        boolean haveItemsInCart = (appointmentToBuy != null || enrollmentToBuy != null || classToBuy != null);

        if ( haveItemsInCart ) {
            int amountOfVisits = 1;
            almostThereTextView.setText(getString(R.string.getclasses_almost_there,amountOfVisits));
        }

        almostThereTextView.setVisibility(haveItemsInCart ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same four keys that onCreateView reads back.
        outState.putParcelable(ARG_CLASS, classToBuy);
        outState.putParcelable(ARG_APPOINTMENT, appointmentToBuy);
        outState.putParcelable(ARG_ENROLLMENT, enrollmentToBuy);
        outState.putBoolean(ARG_IS_FOR_WAITLIST, isForWaitlist);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Anonymous users get only the logged-out text and no request. Other users refetch only
        // when isCachedListExpired is true, so otherwise the current list stays.
        boolean isAnonUser =  getFMAApplication().getCredentialsManager()
                .isAnonymousUser();
        if (isAnonUser) {
            showLoggedInViews(isAnonUser);
        }
        else {
            showLoggedInViews(isAnonUser);
            if (isCachedListExpired()) {
                asyncGetServices();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finishing the action mode also runs onDestroyActionMode, which clears the adapter's
        // selection.
        setCheckoutItemVisible(false);

        // Cancels whichever of the two chained requests is still held.
        if ( asyncGetServicesRequest != null ) {
            asyncGetServicesRequest.cancel();
        }
        if ( asyncGetServicesForClientRequest != null ) {
            asyncGetServicesForClientRequest.cancel();
        }

        // Hides the dialog that asyncGetServices may have shown.
        getDialogHelper().hideModalProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter together with the destroyed view.
        setRecyclerViewAdapter(null);
    }

    /**
     * Pull-to-refresh always refetches and ignores cache expiry.
     */
    @Override
    public void onRefresh() {
        asyncGetServices();
    }

    /**
     * The two views are mutually exclusive: exactly one is visible.
     */
    private void showLoggedInViews(boolean isAnonUser) {
        loggedOutText.setVisibility(isAnonUser ? View.VISIBLE: View.GONE);
        loggedInView.setVisibility(!isAnonUser ? View.VISIBLE: View.GONE);
    }

    protected void asyncGetServices() {
        // Ends any checkout mode first, because the list and its selection are about to be
        // replaced.
        if ( mMode != null ) {
            mMode.finish();
            mMode =null;
        }

        boolean isSubscriberUser =  getFMAApplication().getCredentialsManager()
                .isSubscriberUser();

        // Non-subscribers get no request; both progress indicators are only cleared.
        if (!isSubscriberUser) {
            getDialogHelper().hideModalProgressDialog();
            setRefreshLayoutRefreshing(false);
        } else {
            // The modal dialog is skipped when the pull-to-refresh spinner is already showing, so
            // only one indicator appears.
            if (!isRefreshLayoutRefreshing()) {
                getDialogHelper().showModalProgressDialog(R.string.progress_dialog_loading_message);
            }

            final CredentialsManager credMgr = getFMAApplication().getCredentialsManager();

            if ( classToBuy != null) {

                // An Enrollment subclass is looked up by its class type id; any other class is
                // looked up by its own id.
                boolean classIsEnrollment = classToBuy instanceof Enrollment;
                if(classIsEnrollment) {
                    final int classScheduleId = classToBuy.getClassTypeId();
                    asyncGetServicesRequest = new AsyncGetServicesRequest(classScheduleId, BuyServicesFragment.this,
                            BuyServicesFragment.this);
                }
                else {
                    final Integer classID = classToBuy.getId();
                    asyncGetServicesRequest = new AsyncGetServicesRequest(classID, BuyServicesFragment.this,
                            BuyServicesFragment.this);
                }
            } else if( appointmentToBuy != null ) {
                asyncGetServicesRequest = new AsyncGetServicesRequest(appointmentToBuy, BuyServicesFragment.this,
                        BuyServicesFragment.this);

            } else if( enrollmentToBuy != null) {
                asyncGetServicesRequest = new AsyncGetServicesRequest(enrollmentToBuy.getId().intValue(), BuyServicesFragment.this,
                        BuyServicesFragment.this);
            } else {
                // With nothing to buy, the whole store is requested, limited to the gym settings'
                // service category ids filter.
                GymSettings settings = credMgr.getGymInfo().getSettings();
                asyncGetServicesRequest = new AsyncGetServicesRequest(
                        settings.getServiceCategoriesIdsFilter(),
                        BuyServicesFragment.this,
                        BuyServicesFragment.this);

            }

            asyncGetServicesRequest.execute();

        }
    }

    @Override
    public void onResponse( final GetServicesResponse response) {
        // The reference is dropped first so onPause does not cancel a request that has already
        // finished.
        asyncGetServicesRequest = null;

        // The UI is updated only while attached; a detached fragment ignores the result.
        if ( !isDetached()) {
            if (response.isSuccess()) {
                final CredentialsManager credMgr = getFMAApplication().getCredentialsManager();
                final List<Service> servicesArray = response.getServices();
                // The chained request passes this fragment as its error listener, so a failure in
                // either request ends in onErrorResponse.
                asyncGetServicesForClientRequest = new AsyncGetServicesForClientRequest(credMgr.getClientId(), BuyServicesFragment.this,
                        new Response.Listener<GetServicesResponse>() {

                            @Override
                            public void onResponse(GetServicesResponse clientServicesResponse) {
                                asyncGetServicesForClientRequest = null;
                                if ( !isDetached() ) {
                                    if (clientServicesResponse.isSuccess()) {
                                        List<Service> userServicesArray = clientServicesResponse.getServices();
                                        //Intersect the two lists
                                        final ArrayList<Service> mergedList =  new ArrayList<Service>();

                                        // An empty location id from the credentials is turned into
                                        // null, so it can never match a service's location.
                                        String locationID = null;
                                        if (credMgr != null && credMgr.getGymCredentials() != null) {
                                            locationID = credMgr.getGymCredentials().getLocationid();

                                            if ("".equals(locationID)) {
                                                locationID = null;
                                            }
                                        }

                                        for ( Service service : userServicesArray ) {
                                            // A client service with no location, or an empty one,
                                            // always passes. One with location "5" passes only if
                                            // the credentials' location is also "5"; against a
                                            // null location the equals check fails and the service
                                            // is dropped.
                                            boolean checkLocation = service.getLocationID() != null && !"".equals(service.getLocationID());
                                            // contains and indexOf use Service.equals. The object
                                            // kept is the gym list's entry, with its type group,
                                            // group id, description and category overwritten from
                                            // the client's copy.
                                            if ( servicesArray.contains(service) &&
                                                    ( !checkLocation || service.getLocationID().equals(locationID)) ) {
                                                //have valid service
                                                Service newService = servicesArray.get(servicesArray.indexOf(service));
                                                newService.setTypeGroup(service.getTypeGroup());
                                                newService.setTypeGroupID(service.getTypeGroupID());
                                                newService.setDescription(service.getDescription());
                                                newService.setCategoryID(service.getCategoryID());
                                                mergedList.add(newService);
                                            }
                                        }
                                        // The HashSet removes repeated matches but loses their
                                        // order, which is why the list is sorted next.
                                        final HashSet<Service> uniqueList = new HashSet<Service>(mergedList);
                                        mergedList.clear();
                                        mergedList.addAll(uniqueList);

                                        //Sort the array based on the Gym setting, default to alphabetically if none provided
                                        GymSettings settings = credMgr.getGymInfo() == null ? null : credMgr.getGymInfo().getSettings();
                                        // Falls back to alphabetical order when gym info or its
                                        // settings are null.
                                        GetServicesSortOrder sortOrder = settings == null ? GetServicesSortOrder.ALPHABETICALLY : settings.getGetServicesSortOrder();

                                        Collections.sort(mergedList, sortOrder.getComparator());
                                        ServicesArrayAdapter adapter = new ServicesArrayAdapter(
                                                BuyServicesFragment.this.getActivity(), credMgr, mergedList);

                                        // Buying a specific item or joining a waitlist allows only
                                        // one service; the general store allows several.
                                        boolean isSingleChoiceList = classToBuy != null ||
                                                appointmentToBuy != null || enrollmentToBuy != null || isForWaitlist;
                                        // 1: single choice, 2: multiple choice
                                        adapter.setChoiceMode(isSingleChoiceList ? 1 : 2);

                                        // Item clicks in the adapter come back through
                                        // onItemClick.
                                        adapter.setSectionListener(BuyServicesFragment.this);
                                        setRecyclerViewAdapter(adapter);
                                    }

                                    // Runs whether or not the client request succeeded; on failure
                                    // the previous list stays in place.
                                    getDialogHelper().hideModalProgressDialog();
                                    setRefreshLayoutRefreshing(false);
                                }
                            }

                        });

                asyncGetServicesForClientRequest.execute();
            } else {
                // If the first request fails, no client request is made and only the indicators
                // are cleared.
                getDialogHelper().hideModalProgressDialog();
                setRefreshLayoutRefreshing(false);
            }
        } // if not detached
    }

    @Override
    public void onErrorResponse(VolleyError exception) {
        // Either request can report here, so both references are cleared.
        asyncGetServicesRequest = null;
        asyncGetServicesForClientRequest = null;

        if (!isDetached()) {
            getDialogHelper().hideModalProgressDialog();
            setRefreshLayoutRefreshing(false);
            // The error dialog is shown only while the fragment is attached.
            getDialogHelper().showConnectionErrorDialog();
        }
    }

    /**
     * Idempotent: it starts a mode only when none exists and finishes one only when one exists.
     */
    private void setCheckoutItemVisible(boolean visible) {
        if ( visible && mMode == null ) {
            mMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionModeCheckout());
        } else if ( !visible && mMode != null ) {
            mMode.finish();
            mMode = null;
        }
    }

    private void onCheckoutButtonClick() {
        // The selection is copied before the action mode finishes, because onDestroyActionMode
        // clears it. The cast relies on the adapter that onResponse installs.
        ArrayList<Service> itemList = new ArrayList<Service>(((ServicesArrayAdapter) getRecyclerViewAdapter()).getSelectedItems());

        FragmentActivity parent = getActivity();
        ((MainNavigationActivity)parent).addFragmentToStack(NavigationActivityHelper.getShoppingCartFragment(itemList, classToBuy, appointmentToBuy, enrollmentToBuy, isForWaitlist));

    }

    @Override
    public void onItemClick(Object item) {
        // Any selection shows checkout. Deselecting everything hides it, which also runs the reset
        // in onDestroyActionMode.
        final ArrayList<Service> itemList = new ArrayList<Service>(((ServicesArrayAdapter) getRecyclerViewAdapter()).getSelectedItems());
        setCheckoutItemVisible(itemList.size() > 0);

    }

    @Override
    public boolean onHeaderClick(String sectionItem) {
        // Returning false leaves section header clicks unhandled.
        return false;
    }

    /**
     * Callback for the checkout action mode, which shows a single checkout button.
     */
    final class ActionModeCheckout implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // make the action bar text fill in the parent
            Toolbar mToolbar = (Toolbar) BuyServicesFragment.this.getActivity().findViewById(R.id.toolbar);
            // Tags the toolbar with the mode so the mode can be found from the toolbar.
            mToolbar.setTag(mode); // associate action mode with tool bar
            StandaloneActionMode sm = (StandaloneActionMode) mode;
            try {
                // Reads the mode's private context view by reflection, sets its start margin from
                // actionModeMargin and sets its width to the toolbar's current width. If the field
                // cannot be found or read, the stack trace is printed and the mode is still
                // created unresized.
                Field mContextView = StandaloneActionMode.class.getDeclaredField("mContextView");

                if (mContextView != null && mToolbar != null) {
                    mContextView.setAccessible(true);

                    View contextView = (View) mContextView.get(sm);
                    android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) contextView.getLayoutParams();
                    MarginLayoutParamsCompat.setMarginStart(params,
                            (int) BuyServicesFragment.this.getResources().getDimension(R.dimen.actionModeMargin));
                    params.width = mToolbar.getWidth();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Adds the checkout item and keeps it always in the bar rather than in an overflow
            // menu.
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.getclasses_checkout, 0, R.string.getclasses_checkout), MenuItem.SHOW_AS_ACTION_ALWAYS);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

            }.execute();
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            switch (item.getItemId()) {
                case R.id.getclasses_checkout:
                    onCheckoutButtonClick();
                    ret = true;
                    break;
            }
            // Any action click finishes the mode, and finishing clears the selection; checkout has
            // already copied the items by then.
            mode.finish();
            return ret;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((ServicesArrayAdapter) BuyServicesFragment.this.getRecyclerViewAdapter()).resetSelectedItems();
            mMode = null;
        }
    }


}
