/*
 * Shows the push messages stored for the current gym and device as a paged list, with
 * pull-to-refresh and load-more on scroll. Resume, refresh and scroll-triggered loads all go
 * through asyncGetMessages, which sends a GetAndroidMessagesRequest for the current page and
 * either creates the adapter or appends to it. The scroll listener and the request callbacks share
 * the page counter, the loadingMore flag and totalItems. loadingMore blocks a second page request
 * while one is pending, and the server total caps paging. onPause cancels the request and resets
 * the list and paging, so the next resume starts again at page 0.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.server.api.json.GetAndroidMessagesRequest;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.NotificationMessageArrayAdapter;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class NotificationFragment extends FMAListFragment {
    private CredentialsManager credentialsManager;
    private GetAndroidMessagesRequest getAndroidMessagesRequest;
    /**
     * True from a scroll-triggered load until its response, its error or the no-registration-id
     * branch; it also keeps the modal dialog off for page loads.
     */
    private boolean loadingMore;
    /**
     * Zero-based page index sent with each request; reset to 0 by a list reset and in onPause.
     */
    private int page;
    /**
     * Total message count from the last response; the scroll listener loads more only while fewer
     * rows than this are shown.
     */
    private int totalItems = 0;
    protected SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialsManager = getFMAApplication().getCredentialsManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        // The title comes from the gym's contact only when both gym info and contact exist;
        // otherwise the activity title is left as it is.
        Contact contact = null;
        if (credentialsManager != null) {
            if (credentialsManager.getGymInfo() != null) {
                contact = credentialsManager.getGymInfo().getContact();
            }
        }

        if (contact != null) {
            getActivity().setTitle(contact.getTitle());
        }
        setupListView(v);

        TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
        IconDrawable emptyIcon = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText)
                .sizeDp(150);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page, matching the state cleared in onPause.
        asyncGetMessages(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the pending request and clears the adapter, paging and indicators, so nothing from
        // this visit carries into the next resume.
        if (getAndroidMessagesRequest != null) {
            getAndroidMessagesRequest.cancel();
            getAndroidMessagesRequest = null;
        }
        refreshLayout.setRefreshing(false);
        getDialogHelper().hideModalProgressDialog();
        setListAdapter(null);

        page = 0;
        totalItems = 0;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    private void setupListView(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

        refreshLayout.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncGetMessages(true);
            }
        });

        ListView listView = (ListView)v.findViewById(android.R.id.list);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View footerView = inflater.inflate(R.layout.listview_footer_loading, listView, false);

        // The footer is added as not selectable and is counted in totalItemCount, which is why the
        // check below subtracts the footer count.
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;

                // Loading starts at 70% of the rows: with 20 messages plus the footer,
                // totalItemCount 21 gives (int) 14.7 = 14, so a page loads once firstVisibleItem +
                // visibleItemCount reaches 14, as long as 20 is below totalItems.
                int startLoadingAtPosition = (int) (totalItemCount * 0.7);

                // if we're easing closer to the end of the message list, load more results
                if (lastVisibleItem >= startLoadingAtPosition && totalItemCount > 0 && !refreshLayout.isRefreshing() && !loadingMore && totalItemCount - ((ListView) view).getFooterViewsCount() < totalItems) {
                    footerView.setVisibility(View.VISIBLE);
                    // Setting the flag before the request keeps the repeated onScroll calls from
                    // sending more page requests until this one ends.
                    loadingMore = true;
                    loadMoreResults();
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void loadMoreResults() {
        // The page is advanced before the request, so the request asks for the next page.
        page++;
        asyncGetMessages(false);
    }

    protected void asyncGetMessages(boolean resetList) {
        if (resetList) {
            // A reset drops the adapter, so the response creates a new one instead of appending.
            setListAdapter(null);
            page = 0;
        }

        // The modal dialog is only for plain loads; pull-to-refresh shows its own spinner and page
        // loads use the footer.
        if (!refreshLayout.isRefreshing() && !loadingMore) {
            getDialogHelper().showModalProgressDialog();
        }

        String gymID = credentialsManager.getGymId();
        String deviceID = GCMHelper.getRegistrationId(getActivity());

        // A request is sent only when the device has a non-empty registration id.
        if (!"".equals(deviceID)) {
            getAndroidMessagesRequest = new GetAndroidMessagesRequest(gymID, deviceID, page, new Response.Listener<GetAndroidMessagesResponse>() {
                @Override
                public void onResponse(GetAndroidMessagesResponse response) {
                    // make sure there are no notifications still hanging around.
                    GCMHelper.dismissNotifications(getActivity());

                    GCMHelper.setNotificationBubble(false);

                    loadingMore = false;
                    // The total is updated on every response and drives the scroll listener's stop
                    // condition.
                    totalItems = response.getTotal();

                    // No adapter means this is the first page after a reset; otherwise the page's
                    // messages are appended to the existing ones.
                    if (getListAdapter() == null) {
                        setListAdapter(new NotificationMessageArrayAdapter(getActivity(), response.getMessages()));
                    } else {
                        ((NotificationMessageArrayAdapter)getListAdapter()).addAll(response.getMessages());
                    }

                    getDialogHelper().hideModalProgressDialog();

                    // Skips the menu update when the fragment has no activity; otherwise the host
                    // is cast to MainNavigationActivity.
                    if (getActivity() != null) {
                        ((MainNavigationActivity) getActivity()).updateMenuTabs();
                        ((MainNavigationActivity) getActivity()).setupMenuIndicator();
                    }

                    refreshLayout.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingMore = false;
                    getDialogHelper().hideModalProgressDialog();
                    getDialogHelper().showErrorDialog(error);

                    refreshLayout.setRefreshing(false);
                }
            });

            getAndroidMessagesRequest.execute();
        } else {
            // No GCM registration ID. Stop assuming things are refreshing so it doesn't appear
            // on screen forever.
            getDialogHelper().hideModalProgressDialog();
            refreshLayout.setRefreshing(false);
            loadingMore = false;
        }
    }
}
