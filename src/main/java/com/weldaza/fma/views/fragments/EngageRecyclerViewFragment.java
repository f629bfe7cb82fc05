package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.views.fragments.adapters.RecyclerViewLoadMore;
import com.weldaza.fma.views.fragments.adapters.decorators.ItemDividerDecorator;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Calendar;

/**
 * Base list fragment with swipe-to-refresh, an empty view, paging near the end of the list, and a
 * five-minute expiry for the loaded list.
 */
public class EngageRecyclerViewFragment extends FMAFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Paging starts when the last visible position is within three of the item count. For example,
     * with 20 items and position 17 visible, 17 + 3 >= 20.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    private static final int MAX_LIFE_TIME = 1000 * 60 * 5;	// Five minutes.

    private static final String SAVED_STATE_TIMESTAMP = "ScheduleMainAbstract.SAVED_STATE_TIMESTAMP";


    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;
    private boolean mLoadingMore;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter;
    private long savedTimeStamp;


    @Override
    public void onPause() {
        // Clearing both flags on pause means neither a stuck refresh indicator nor a set
        // mLoadingMore guard carries over and blocks paging after resume.
        super.onPause();
        // reset the swipeRefreshLayout flag for the caller
        setRefreshLayoutRefreshing(false);
        // reset the loading more flag
        setLoadingMore(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The timestamp survives recreation, so the expiry keeps measuring from the original load.
        if (savedInstanceState != null){
            savedTimeStamp = savedInstanceState.getLong(SAVED_STATE_TIMESTAMP);
        }

        setupRecyclerView(view);
        setupEmptyList(view);

        // An adapter kept from an earlier view is attached to the newly created RecyclerView.
        if (mAdapter != null){
            setRecyclerViewAdapter(mAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putLong(SAVED_STATE_TIMESTAMP, savedTimeStamp);

        super.onSaveInstanceState(outState);
    }



    /**
     * the RecyclerView where the data should be displayed */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    /**
     * @return - the RecyclerView to be updated with data
     */
    public RecyclerView getRecyclerView() {
        return this.mRecyclerView;
    }


    /**
     * Set the state of the refreshLayout
     * @param refreshing - TRUE (the refreshLayout will start refreshing ) FALSE (the refreshLayout will reset )
     */
    public void setRefreshLayoutRefreshing(boolean refreshing){
        if (this.mRefreshLayout != null){
            this.mRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Verify if the refreshLayout is active refreshing
     * @return TRUE if refreshLayout is visible. FALSE otherwise
     */
    public boolean isRefreshLayoutRefreshing(){
        return (this.mRefreshLayout != null) ? this.mRefreshLayout.isRefreshing(): false;
    }

    /**
     * Get the view shown when the list has no items
     * @return - empty view */
    public TextView getEmptyView() {
        return mEmptyView;
    }

    /**
     * Show the empty view if the list is empty. Otherwise it will show the recyclerView
     */
    protected void updateEmptyView() {
        int count = 0;

        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            count = mRecyclerView.getLayoutManager().getItemCount();
        }

        boolean showListView = true;

        // Without an empty view the list always stays visible, even with zero items.
        if (mEmptyView != null) {
            showListView = count > 0;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(showListView ? View.VISIBLE : View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(showListView ? View.GONE : View.VISIBLE);
        }
    }

    protected void setupEmptyList(View v){
        // set up the empty view
        mEmptyView = (TextView) v.findViewById(android.R.id.empty);
        if (mEmptyView != null){
            IconDrawable drawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150);
            mEmptyView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mEmptyView.setVisibility(View.GONE);
        }
    }

//**********************************************************************************************************************************
// 										OVERRIDE METHODS
//**********************************************************************************************************************************

    @Override
    public void onRefresh() {

    }


    public void addRecyclerViewItemDecorator(RecyclerView recyclerView){
        ItemDividerDecorator decorator = new ItemDividerDecorator(getContext());
        recyclerView.addItemDecoration(decorator);
    }


    public void setupRecyclerView(View v){
        this.mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);

        if (mRefreshLayout != null) {
            this.mRefreshLayout.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
            this.mRefreshLayout.setOnRefreshListener(this);
        }

        // The layout must provide android.R.id.list, because it is used without a null check. The
        // scroll listener also casts its layout manager to LinearLayoutManager.
        this.mRecyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        addRecyclerViewItemDecorator(mRecyclerView);
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No page is requested while a refresh or an earlier page load is in progress.
                if (!isRefreshLayoutRefreshing() && !mLoadingMore) {
                    LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int totalItems = layout.getItemCount();
                    int lastVisibleItem = layout.findLastVisibleItemPosition();

                    if (shouldLoadMore() && lastVisibleItem + LOAD_MORE_THRESHOLD >= totalItems) {

                        // disable the load more
                        mLoadingMore = true;
                        loadMoreResults();
                        setLoadingMore(true);
                    }
                }
            }
        });

        updateEmptyView();
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.mAdapter = adapter;
        if (this.mRecyclerView != null){
            this.mRecyclerView.setAdapter(adapter);
        }


        updateEmptyView();
    }


    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerViewAdapter() {
        return mAdapter;
    }

    /**
     * @return the state of the loadingMore flag
     */
    public boolean isLoadingMore() {
        return this.mLoadingMore;
    }

    /**
     * Set the state of the current flag and modify the state of the adapter
     * @param state - loading flag.
     */
    public void setLoadingMore(boolean state) {
        this.mLoadingMore = state;
        RecyclerView recyclerView = getRecyclerView();
        // Only adapters implementing RecyclerViewLoadMore are told the loading state.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof RecyclerViewLoadMore) {
            RecyclerViewLoadMore adapter = (RecyclerViewLoadMore) recyclerView.getAdapter();
            adapter.setLoadingMore(state);
        }
    }

    /**
     * No implementation here. This should be implemented by subclasses that requires to load more elements on the view.
     * <br><b>Important</b>: If a request to load more items is preformed, then
     * setLoadingMore should be called to prevent requests when a load more request is in live.
     */
    protected void loadMoreResults(){

    }

    protected boolean shouldLoadMore(){
        return false;
    }

    public void updateCurrentTimeStamp() {
        savedTimeStamp = Calendar.getInstance().getTime().getTime();
    }


    /**
     * The list counts as expired when the adapter is empty or the list is older than five minutes.
     * A zero timestamp, meaning it was never set, never expires by age.
     */
    public boolean isCachedListExpired() {
        long currentTimeStamp = Calendar.getInstance().getTime().getTime();

        int itemsCount = 0;

        if (this.mAdapter != null){
            itemsCount = this.mAdapter.getItemCount();
        }

        return (savedTimeStamp > 0 && (currentTimeStamp - savedTimeStamp) > MAX_LIFE_TIME) || itemsCount == 0;
    }

    public void resetCachedListTimeStamp() {
        updateCurrentTimeStamp();
        // Backdates the timestamp by MAX_LIFE_TIME + 1 so the next check reports expiry. For
        // example, now = 1,000,000 gives 699,999, an age of 300,001, which is greater than
        // 300,000.
        this.savedTimeStamp -= MAX_LIFE_TIME + 1;
    }
}
