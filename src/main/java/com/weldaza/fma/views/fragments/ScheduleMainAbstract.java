/*
 * Base fragment for a date-driven schedule list shown in a recycler view, with subclasses
 * supplying the adapter provider through setupScheduleAdapterProviders and optionally their own
 * layout and filter button. One Calendar holds the selected date; it is filled from arguments or
 * saved state, changed by the date dialog, passed to every request and saved again with the
 * instance state. onCreateView resolves tab data and date and builds the title-bar buttons,
 * onResume attaches the provider to this fragment and its context and requests data when the
 * cached list has expired, and onPause cancels and detaches. Results come back through
 * onAsyncCallSuccess or onAsyncCallError, which both hide progress and clear the refresh and
 * load-more flags.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * T is the provider type; the fragment also serves as the provider's result listener and as the
 * section adapter's click listener.
 */
public abstract class ScheduleMainAbstract<T extends AsyncListAdapterProvider<?>> extends EngageRecyclerViewFragment
		implements AsyncListProviderListener, SectionArrayAdapter.SectionArrayAdapterListener{
	
	/**
	 * Argument Id for extras whose presence forces the date back to today
	 */
	public static final String ARG_RELOAD_DATA = "ScheduleMainAbstract.ARG_RELOAD_DATA";
	/**
	 * Argument Id for extras containing serializable Tab data to display
	 */
	public static final String ARG_TAB_DATA = "ScheduleMainAbstract.ARG_TAB_DATA";
	
	private static final String SAVED_MBO_TAB = "ScheduleMainAbstract.SAVED_MBO_TAB";
	private static final String SAVED_CALENDAR_DATE = "ScheduleMainAbstract.SAVED_CALENDAR_DATE";
	
	protected MBOTab tabData;
	protected IconTextView calendarButton;
	/**
	 * Starts true and remembers the last showCalendar call, so a visibility chosen before the
	 * title-bar button exists is applied when createTitleBarCustomButtons builds it.
	 */
	private boolean calendarShown = true;
	protected IconTextView filterButton;

	private T adapterProvider;
	private CalendarDatePickerDialog dateDialog;
	/**
	 * Created in onCreate, so it is null until then; setAdapterProvider reads it, so it must not
	 * run earlier.
	 */
	private Calendar calendar;
	private CredentialsManager credentialsManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		calendar = Calendar.getInstance();
		credentialsManager = getFMAApplication().getCredentialsManager();
	}
	
	protected int getViewResource() {
		return R.layout.fragment_schedule;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getViewResource(), container, false);
		// Either the credentials manager or its gym info may be null; the title is only changed
		// when a contact is found.
		Contact contact = credentialsManager==null || credentialsManager.getGymInfo() == null ? null : credentialsManager.getGymInfo().getContact();
		if(contact != null) {
			getActivity().setTitle(contact.getTitle());
		}

		boolean reloadData = false;
		Bundle args = getArguments();
		if(args != null) {
			if(args.containsKey(ARG_TAB_DATA)) {
				// Tab data from arguments wins over saved state, because the saved copy is only
				// read while tabData is still null.
				tabData = (MBOTab) getArguments().getSerializable(ARG_TAB_DATA);
				if(args.containsKey(ARG_RELOAD_DATA)) {
					reloadData = true;
					// A reload forces the date to now, and reloadData keeps the saved date below
					// from overwriting it; the argument is removed so this happens once and later
					// view recreations restore the saved date.
					calendar.setTime(new Date());
					resetCachedListTimeStamp();
					// we've read this so let's remove it
					args.remove(ARG_RELOAD_DATA);
				}
			}
		} 
		
		if(savedInstanceState != null) {
			if (tabData == null && savedInstanceState.containsKey(SAVED_MBO_TAB)) {
				tabData = (MBOTab) savedInstanceState.getSerializable(SAVED_MBO_TAB);
			}
			if(!reloadData && savedInstanceState.containsKey(SAVED_CALENDAR_DATE)) {
				calendar.setTimeInMillis((savedInstanceState.getLong(SAVED_CALENDAR_DATE)));
			}
		}
		
		// The provider lives on the fragment, not the view, so when the view is recreated only its
		// tab data is refreshed instead of building a new provider.
		if (adapterProvider == null) {
			setupScheduleAdapterProviders();
		} else {
			adapterProvider.setMboTab(tabData);
		}

		createTitleBarCustomButtons(reloadData);	
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		MainNavigationActivity activity = (MainNavigationActivity) getActivity();
		activity.showActionBarCustomView();

		// Reattaches what onPause cleared; the current recycler adapter is handed back only if one
		// was already installed by an earlier success.
		T adapterProvider = getAdapterProvider();
		if(adapterProvider != null) {
			adapterProvider.setAsyncListAdapterListener(this);
			adapterProvider.setContext(getActivity());
			RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = getRecyclerViewAdapter();
			if(adapter != null)
				adapterProvider.setAdapter(adapter);
		}

		// Requests with the current calendar date, so a restored or reloaded date is what gets
		// fetched.
		if(isCachedListExpired()) {
			asyncGetListAdapter(calendar.getTime());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVED_MBO_TAB, tabData);
		outState.putLong(SAVED_CALENDAR_DATE, calendar.getTimeInMillis());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		MainNavigationActivity activity = (MainNavigationActivity) getActivity();
		activity.hideActionBarCustomView();

		// Cancels the pending request and hides progress before clearing the listener and context
		// that onResume set.
		adapterProvider.cancelRequest();
		getDialogHelper().hideModalProgressDialog();
		getAdapterProvider().setAsyncListAdapterListener(null);
		getAdapterProvider().setContext(null);		
	}
	
	@Override
	public void onItemClick(Object item) {
		// The provider maps a clicked item to a fragment; a null result means the click does not
		// navigate.
		Fragment nextFragment = adapterProvider.getFragmentFromListPosition(item);
		FragmentActivity parent = getActivity();
		if(nextFragment != null) {
			((MainNavigationActivity) parent).addFragmentToStack(nextFragment);
		}
	}

	@Override
	public boolean onHeaderClick(String headerText) {
		return false;
	}

	@Override
	public void onRefresh() {
		asyncGetListAdapter(calendar.getTime());
	}

	/**
	 * The flag is stored even when the button is null, so the choice survives until the button is
	 * created.
	 */
	protected void showCalendar(boolean showButton) {
		calendarShown = showButton;
		if (calendarButton != null) {
			calendarButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
		}
	}

	private void createTitleBarCustomButtons(boolean reloadData) {
		MainNavigationActivity activity = ((MainNavigationActivity)getActivity());
		activity.setActionBarCustomView(R.layout.schedule_custom_navigation);
		View customNav = activity.getActionBarCustomView();

		calendarButton = (IconTextView)customNav.findViewById(R.id.schedule_calendar);
		showCalendar(calendarShown);
		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateDateDialog().show();
			}
		});
		filterButton = (IconTextView)customNav.findViewById(R.id.schedule_filter);
		setupFilterButton(reloadData);
	}
	
	/**
	 * Hides the filter button. To show and add click listeners, override.
	 */
	protected void setupFilterButton(boolean reloadData) {
		filterButton.setVisibility(View.GONE);
	}

	/** CREATE DATE SETTER DIALOG **/
	protected Dialog onCreateDateDialog() {
		// The dialog is built once from a copy of the selected date; later calls reuse it and move
		// it to the current date, so it always opens on the shown day.
		if(dateDialog == null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(calendar.getTime());
			int mYear = cal.get(Calendar.YEAR);
			int mMonth = cal.get(Calendar.MONTH);
			int mDay = cal.get(Calendar.DAY_OF_MONTH);
			dateDialog = new CalendarDatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
		} else {
			int mYear = calendar.get(Calendar.YEAR);
			int mMonth = calendar.get(Calendar.MONTH);
			int mDay = calendar.get(Calendar.DAY_OF_MONTH);
			dateDialog.updateDate(mYear, mMonth, mDay);
		}
		return dateDialog;
	}
	
	/**
	 * Argument order is reshuffled here: the listener gets year, month, day and changeStartDate
	 * takes day, month, year.
	 */
	private CalendarDatePickerDialog.OnDateSetListener mDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
		public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
			changeStartDate(dayOfMonth, monthOfYear, year);
		}
	};

	private void changeStartDate(int day, int month, int year) {
		// The month stays zero-based as Calendar expects, and the resulting time is midnight in
		// the default time zone.
		Date selectedDate = new GregorianCalendar(year, month, day).getTime();
		onDateChanged(selectedDate);
	}
	
	public T getAdapterProvider() {
		return adapterProvider;
	}
	
	public void setAdapterProvider(T adapterProvider) {
		this.adapterProvider = adapterProvider;
		// Registers this fragment for results and seeds the request date from the calendar at the
		// moment of the call.
		adapterProvider.setAsyncListAdapterListener(this);
		adapterProvider.setDateParam(calendar.getTime());
	}

	protected void asyncGetListAdapter() {
		// A null date leaves the provider's existing date parameter unchanged.
		asyncGetListAdapter(null);
	}

	protected void asyncGetListAdapter(Date date) {
		// don't show modal progress bar if we are refreshing or loading the next page of results
		if(!isRefreshLayoutRefreshing() && !isLoadingMore()) {
			getDialogHelper().showModalProgressDialog();
		}

		// A null date skips updating the date parameter, so the provider keeps whatever date it
		// already holds.
		if(date != null) {
			adapterProvider.setDateParam(date);
		}

		adapterProvider.startRequest();
	}
	
	protected abstract void setupScheduleAdapterProviders();
	
	protected void onDateChanged(Date date) {
		// The calendar is updated before the request, so refreshes and saved instance state use
		// the newly chosen date.
		CalendarHelper.setToMidnight(calendar);
		calendar.setTime(date);
		asyncGetListAdapter(date);
	}
	
	@Override
	public void onAsyncCallSuccess(AsyncListAdapterProvider<?> provider, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
		updateCurrentTimeStamp();

		// The adapter is installed only on the first success; it must be a SectionArrayAdapter for
		// the cast, and later results reuse the installed one.
		if(getRecyclerViewAdapter() == null) {
			setRecyclerViewAdapter(adapter);
			((SectionArrayAdapter)adapter).setSectionListener(this);
		}
		updateEmptyView();
		getDialogHelper().hideModalProgressDialog();
		setLoadingMore(false);
		setRefreshLayoutRefreshing(false);
	}

	@Override
	public void onAsyncCallError(AsyncListAdapterProvider<?> provider, String errorMessage) {
		// Same cleanup as the success path but without updateCurrentTimeStamp, so the time stamp
		// records only successful loads.
		updateEmptyView();
		getDialogHelper().hideModalProgressDialog();
		getDialogHelper().showConnectionErrorDialog();
		setLoadingMore(false);
		setRefreshLayoutRefreshing(false);
	}
	
	public CredentialsManager getCredentialsManager() {
		return credentialsManager;
	}
	
	/**
	 * Returns the live calendar, not a copy, so changes made by callers alter the date used for
	 * later requests.
	 */
	public Calendar getCalendar() {
		return calendar;
	}
}
