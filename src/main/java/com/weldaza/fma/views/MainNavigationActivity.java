/*
 * Runs the main navigation screen: a drawer of expandable menu groups built from the gym settings
 * and schedule tabs held by CredentialsManager, a toolbar spinner offering login, logout or studio
 * switching, and one content area. Drawer clicks such as Contact or a booking tab name a fragment
 * class that switchFragment shows as the root screen, while addFragmentToStack pushes detail
 * screens onto the back stack above it. A RetainedFragment keeps data for the visible fragment
 * across activity recreation, and the switch, push and pop methods clear it. Login, logout and
 * studio changes run chains of ClientViewDomain and LocationInfoViewDomain callbacks that end in
 * reload, which rebuilds the menu, the spinner and the default screen.
 */
package com.weldaza.fma.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.domain.view.ClientViewDomain;
import com.weldaza.fma.domain.view.LocationInfoViewDomain;
import com.weldaza.fma.geofence.EngageGeoFence;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.model.views.MenuDrawerItemMBOTab;
import com.weldaza.fma.model.views.MenuDrawerItemPromoGroup;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.drawable.MenuIconDrawable;
import com.weldaza.fma.views.fragments.ActivateYourAccountFragment;
import com.weldaza.fma.views.fragments.BrowserFragment;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.NotificationFragment;
import com.weldaza.fma.views.fragments.PerkvilleMainFragment;
import com.weldaza.fma.views.fragments.ProfileMemberCardFragment;
import com.weldaza.fma.views.fragments.ProfileMyAccountFragment;
import com.weldaza.fma.views.fragments.ProfileMyAppointmentsFragment;
import com.weldaza.fma.views.fragments.ProfileMyAttendanceFragment;
import com.weldaza.fma.views.fragments.ProfileMyClassesFragment;
import com.weldaza.fma.views.fragments.ProfileMyPurchasesFragment;
import com.weldaza.fma.views.fragments.ProfileMyWaitlistFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateMyInfoFragment;
import com.weldaza.fma.views.fragments.PromosPagerFragment;
import com.weldaza.fma.views.fragments.RetainedFragment;
import com.weldaza.fma.views.fragments.ReviewsFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointments;
import com.weldaza.fma.views.fragments.ScheduleClasses;
import com.weldaza.fma.views.fragments.ScheduleEnrollments;
import com.weldaza.fma.views.fragments.ScheduleSingleDayEnrollments;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;
import com.weldaza.fma.views.fragments.adapters.ActionBarItemsAdapter;
import com.weldaza.fma.views.fragments.adapters.MenuDrawerExpandableArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.QuickPickerDialogFragment;
import com.weldaza.fma.views.interfaces.FMAActionBarCustomViewInterface;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.services.MBAuth;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.EngageUser;
import com.galrelor.domain.Token;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MainNavigationActivity extends FMAActionBarActivity implements
		QuickPickerDialogFragment.QuickPickerDialogFragmentListener, ClientViewDomain.ClientViewDomainListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		LocationInfoViewDomain.LocationInfoViewDomainListener, FMAActionBarCustomViewInterface {

	public static final String SAVED_DEFAULT_TAB = "defaultMBOTab";
	/**
	 * Serves both as the launch-intent extra naming the fragment class to open first and as the
	 * saved-state key for selectedItemTag.
	 */
	public static final String SELECTED_MENU_ITEM = "tabIndex";
	/**
	 * Integer.MAX_VALUE is 2^31 - 1, and shifting it right by 19 leaves the low 12 bits set, so
	 * the value is 4095.
	 */
	public static final int FRAGMENT_SUCCESS = Integer.MAX_VALUE >> (31 - 12);

	/**
	 * Back-stack entry names come from getLastFragmentTag: the first entry pushed is named ROOT
	 * and later ones get this prefix plus the current count, for example "fragment1" and then
	 * "fragment2".
	 */
	private static final String FRAGMENT_TAG_STACK = "fragment";
	/**
	 * Because the first pushed entry carries this name, popping inclusively to it in
	 * popFragmentStackToRoot empties the whole back stack.
	 */
	private static final String FRAGMENT_TAG_ROOT = "ROOT";
	private static final String QUICK_PICKER_DIALOG = "MainNavigationActivity.QUICK_PICKER_DIALOG";
	/**
	 * Request code for the authentication activity; onActivityResult only acts on a successful
	 * result with this code.
	 */
	private static final int LOGIN_CODE_MAIN_NAVIGATION = 3071;

	private ClientViewDomain mValidateDomain;
	private LocationInfoViewDomain mLocationInfoDomain;

	/**
	 * Fragment class name of the current root screen. It doubles as that fragment's transaction
	 * tag, so findFragmentByTag can find it again, and switchFragment(String) compares against it
	 * to detect reselection.
	 */
	private String selectedItemTag;

	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The root fragment last shown; switchFragment detaches it when no fragment can be found under
	 * selectedItemTag.
	 */
	private Fragment mFragment;

	private DialogHelper dialogHelper;
	/**
	 * Booking tab opened by switchToScheduleFragment(). getMenuItems sets it, reload(true) and a
	 * studio switch clear it, and it is saved across recreation.
	 */
	private MBOTab defaultMBOTab;

	/**
	 * Result code a popped fragment can leave for the screen revealed beneath it; switching or
	 * pushing a fragment resets it to 0.
	 */
	private int fragmentResult;
	/**
	 * True for five seconds after the first back press at the root screen; a second press while it
	 * is set falls through to the default back handling.
	 */
	private boolean exitFlag;
	private Toast exitToast;
	/**
	 * Captured in onPause so that onDestroy can save the data of the fragment that was showing.
	 */
	private Fragment currentFragment;

	/**
	 * Container inside the custom toolbar view where fragments place their own view;
	 * configureNavigationItems looks it up.
	 */
	private FrameLayout actionBarCustomExtra;
	private RetainedFragment dataFragment;
	/**
	 * Icon currently on the home button; onOptionsItemSelected reads it to decide whether home
	 * means back or open the drawer.
	 */
	private FontAwesomeIcons menuIndicatorAwesome;

	private Toolbar mToolbar;
	private AppBarLayout appbar;
	private CoordinatorLayout coordinator;
	/**
	 * Cached lazily by checkBehavior from the app bar's layout params.
	 */
	private AppBarLayout.Behavior behavior;
	private CredentialsManager credentialsManager;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Inflates this screen's layout into the container supplied by the base activity.
		getLayoutInflater().inflate(R.layout.activity_main_navigation,
				container);

		FragmentManager fm = getSupportFragmentManager();
		// The RetainedFragment is looked up by class simple name, so a recreated activity reuses
		// the existing instance and its saved data instead of adding a second one.
		dataFragment = (RetainedFragment) fm
				.findFragmentByTag(RetainedFragment.class.getSimpleName());

		if (dataFragment == null) {
			dataFragment = new RetainedFragment();
			// The commit runs later, but the field already points at the new instance, so the
			// calls below can use it at once.
			fm.beginTransaction()
					.add(dataFragment, RetainedFragment.class.getSimpleName())
					.commit();
		}

		credentialsManager = getFMAApplication().getCredentialsManager();

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Both domain objects receive the saved state so they can restore themselves, and this
		// activity listens to both.
		mValidateDomain = new ClientViewDomain(credentialsManager, this, this);
		mValidateDomain.onCreate(savedInstance);

		mLocationInfoDomain = new LocationInfoViewDomain(credentialsManager,
				this);
		mLocationInfoDomain.onCreate(savedInstance);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ExpandableListView) findViewById(R.id.menu_drawer);
		if (mDrawerList != null) {
			// Clearing the group indicator removes the list's default expand arrows.
			mDrawerList.setGroupIndicator(null);
			mDrawerList.setOnGroupClickListener(this);
			mDrawerList.setOnChildClickListener(this);
		}

		coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
		appbar = (AppBarLayout) findViewById(R.id.app_bar);

		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);

			// MenuDrawerToggle turns off its own indicator, so the home icon is drawn by
			// setupMenuIndicator instead.
			mDrawerToggle = new MenuDrawerToggle(this, mDrawerLayout,
					R.string.app_name, R.string.app_name);
			mDrawerLayout.addDrawerListener(mDrawerToggle);
		}

		// The menu has to be built before the first screen is chosen, because getMenuItems sets
		// defaultMBOTab, which switchToDefaultScreen reads through switchToScheduleFragment.
		updateMenuTabs();

		this.dialogHelper = new DialogHelper(this);

		// On a fresh launch a screen is picked here. After recreation the fragment manager
		// restores the fragments itself, so only the fields are read back.
		if (savedInstance == null) {
			Bundle extras = getIntent().getExtras();
			String selectedTab = null;

			if (extras != null) {
				selectedTab = extras.getString(SELECTED_MENU_ITEM);
				// Removing the key keeps it out of the remaining extras, which are handed to the
				// chosen fragment as its arguments.
				extras.remove(SELECTED_MENU_ITEM);
			}

			if (selectedTab != null) {
				// extras can be null here; switchFragment only sets arguments when they are
				// non-null.
				switchFragment(selectedTab, extras);
			} else {
				switchToDefaultScreen();
			}

			setupMenuIndicator(false);

			getFMAApplication().showTutorialScreen();
		} else {
			defaultMBOTab = (MBOTab) savedInstance
					.getSerializable(SAVED_DEFAULT_TAB);
			selectedItemTag = savedInstance.getString(SELECTED_MENU_ITEM);
		}

		// Feeds the restored content fragment any data the previous instance saved in onDestroy.
		reloadRetainedDataIfExists();
	}

	/**
	 * Shows a back chevron whenever anything has been pushed with addFragmentToStack, and the menu
	 * icon otherwise.
	 */
	public void setupMenuIndicator() {
		// Check if any fragment is on the stack and we can display a "back"
		// button
		setupMenuIndicator(
				getSupportFragmentManager().getBackStackEntryCount() > 0);
	}

	public void setupMenuIndicator(boolean showBackButton) {
		// Any indicator change hides a pending exit toast, but exitFlag stays as it is.
		cancelExitToast();

		menuIndicatorAwesome = FontAwesomeIcons.fa_bars;

		if (showBackButton) {
			// getLayoutDirectionFromLocale returns 1 for right-to-left locales, so the chevron
			// points toward the start edge: right in RTL, left otherwise.
			boolean isRTL = (1 == TextUtilsCompat
					.getLayoutDirectionFromLocale(Locale.getDefault()));
			menuIndicatorAwesome = isRTL ? FontAwesomeIcons.fa_chevron_right
					: FontAwesomeIcons.fa_chevron_left;
		}

		boolean showNotificationBubble = GCMHelper.getNotificationBubble();
		Drawable menuIconDrawable = new IconDrawable(this,
				menuIndicatorAwesome).colorRes(R.color.navigationBarItems)
						.actionBarSize();

		// The notification badge is only drawn in the menu state, never on the back chevron.
		if (showNotificationBubble && !showBackButton) {
			LayerDrawable layerDrawable = (LayerDrawable) ContextCompat
					.getDrawable(this, R.drawable.menu_with_notification);
			// mutate gives this drawable its own state, so replacing its layers does not change
			// other drawables loaded from the same resource.
			layerDrawable.mutate();

			MenuIconDrawable icon = new MenuIconDrawable(this);
			icon.setTextColor(ContextCompat.getColor(this, R.color.navigationBarItems));
			// ARGB colour: fully opaque red.
			icon.setBubbleColor(0xffff0000);
			layerDrawable.setDrawableByLayerId(R.id.ic_menu, menuIconDrawable);
			layerDrawable.setDrawableByLayerId(R.id.ic_badge, icon);

			menuIconDrawable = layerDrawable;
		}

		// Change the drawable in the "up" indicator
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(menuIconDrawable);
		}
	}

	/**
	 * Rebuilds the drawer from getMenuItems. The existing adapter is reused and refilled, and then
	 * each group is expanded so submenus start open. Groups marked collapsible can still be
	 * collapsed by the user through onGroupClick.
	 */
	public void updateMenuTabs() {

		// Get list of tabs
		ArrayList<MenuDrawerItem> menuItems = getMenuItems();

		// Get existing adapter
		MenuDrawerExpandableArrayAdapter expandableAdapter = (MenuDrawerExpandableArrayAdapter) mDrawerList
				.getExpandableListAdapter();
		if (expandableAdapter == null) {
			expandableAdapter = new MenuDrawerExpandableArrayAdapter(this, new ArrayList<MenuDrawerItem>());
			mDrawerList.setAdapter(expandableAdapter);
		} else {
			expandableAdapter.clearAll();
		}
		expandableAdapter.addAllItems(menuItems);

		// Expand any existing groups
		int menuItemCount = expandableAdapter.getGroupCount();
		for (int i = 0; i < menuItemCount; i++) {
			mDrawerList.expandGroup(i);
		}

	}

	// Returns a list of items for the navigation menu
	private ArrayList<MenuDrawerItem> getMenuItems() {

		// Without settings, every enable and hide flag below is false, except profileTabEnabled,
		// which is true.
		GymSettings settings = credentialsManager.getGymInfo() != null
				? credentialsManager.getGymInfo().getSettings() : null;

		final boolean enableClasses = settings != null
				? settings.getEnableClasses() : false;
		final boolean enableAppointments = settings != null
				? settings.getEnableAppointments() : false;
		final boolean enableWorkshops = settings != null
				? settings.getEnableWorkshops() : false;
		final boolean enableWorkshopsAsClasses = settings != null
				? settings.getShowWorkshopsInClassesTab() : false;
		// Buy Services also needs a subscriber user, not just the setting.
		final boolean buyServicesTabEnabled = settings != null
				&& settings.getEnableBuyServicesTab()
				&& credentialsManager.isSubscriberUser();
		final boolean whatsHotTabEnabled = settings != null
				? settings.getEnableWhatshotTab() : false;
		final boolean profileTabEnabled = !((settings != null
				&& settings.getHideMyProfile()));
		final boolean myInfoAppointmentsEnabled = settings != null
				? settings.getEnableMyInfoAppointments() : false;
		// This getter can return null; null counts as not hidden.
		final boolean hideMyWaitlists = (settings != null
				&& settings.getHideMyWaitlists() != null)
						? settings.getHideMyWaitlists() : false;
		final boolean hideMyPurchases = settings != null
				? settings.getHideMyPurchases() : false;
		final boolean hideMyAccount = settings != null
				? settings.getHideMyAccount() : false;
		final boolean hideMyAttendance = settings != null
				? settings.getHideMyAttendance() : false;
		final boolean hideLogin = settings != null
				? settings.getHideLogin() : false;
		final boolean hideUserPhoto = settings != null
				? settings.getHideUserPhoto() : false;
		final boolean hideMembershipCard = settings != null
				? settings.getHideIdCard() : false;

		final boolean disableMBOTabsClasses = settings != null
				? settings.getDisableMBOTabsClasses() : false;
		final boolean disableMBOTabsAppointments = settings != null
				? settings.getDisableMBOTabsAppointments() : false;
		final boolean disableMBOTabsWorkshops = settings != null
				? settings.getDisableMBOTabsWorkshops() : false;
		final boolean disableMBOTabsManagement = settings != null
				? settings.getDisableMBOTabsManagement() : false;
		final boolean disableReviewsTab = settings != null
				? settings.getDisableReviewsTab() : false;

		// Tab IDs listed here are skipped entirely when schedule tabs are read.
		final List<Integer> tabIDsBlacklist = settings != null
				? settings.getMboTabsBlacklist() : new ArrayList<Integer>();

		MenuDrawerItem item;
		ArrayList<MenuDrawerItem> menuItems = new ArrayList<MenuDrawerItem>();

		// Add the logo item
		item = new MenuDrawerItem();
		item.setType(MenuDrawerItem.MenuDrawerItemType.logo);
		menuItems.add(item);

		// Add the login item for anonymous users, otherwise the client item
		if (!hideLogin) {
			// Anonymous users get a login header, which onGroupClick handles. Signed-in users get
			// the client item instead, whose menu ID routes it to the account screens in
			// onGroupClick.
			if (credentialsManager.isAnonymousUser()) {
				item = new MenuDrawerItem();
				item.setType(MenuDrawerItem.MenuDrawerItemType.header);
				item.setMenuID(R.string.menu_login);
				item.setTitle(getString(R.string.menu_login));
				item.setIconResource(com.weldaza.fma.R.drawable.ic_login_alert);
				menuItems.add(item);
			} else {
				MenuDrawerItemClient clientItem = new MenuDrawerItemClient();
				clientItem.setMenuID(R.string.menu_my_account);
				clientItem.setMboClient(MBAuth.getUser());
				clientItem.setHideUserPhoto(hideUserPhoto);
				clientItem.setHideMembershipCard(hideMembershipCard);
				// Only subscriber users get the subscriber client and a membership-card click
				// handler.
				if (credentialsManager.isSubscriberUser()) {
					clientItem.setSubscriberClient(
							credentialsManager.getClient());
					clientItem.setMembershipCardOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The drawer is closed before the card fragment is pushed so
									// the new screen is not left behind it.
									if (mDrawerLayout != null) {
										if (mDrawerLayout
												.isDrawerOpen(GravityCompat.START)) {
											mDrawerLayout.closeDrawer(
													GravityCompat.START);
										}
									}
									addFragmentToStack(NavigationActivityHelper
											.getProfileMemberCardFragment());
								}
							});
				}
				menuItems.add(clientItem);
			}
		}

		// Add a "Booking" header that contains these child items
		item = new MenuDrawerItem();
		item.setIconResource(0);
		item.setTitle(getString(R.string.menu_booking));
		item.setMenuID(R.string.menu_booking);
		item.setType(MenuDrawerItem.MenuDrawerItemType.header);
		// The Booking header holds this list by reference and it is filled in below. The header is
		// added even if the list ends up empty.
		ArrayList<MenuDrawerItem> menuTabsItems = new ArrayList<MenuDrawerItem>();
		item.setSubmenu(menuTabsItems);
		menuItems.add(item);

		// Add the schedule tabs
		boolean showMyClasses = false;
		// Real schedule tabs are used unless tab management is disabled or there are none;
		// otherwise the else branch builds generic tabs.
		if (!disableMBOTabsManagement
				&& credentialsManager.getScheduleTabs() != null) {
			MenuDrawerItemMBOTab tabItem;
			MenuDrawerItemMBOTab tabClassItem = null;
			MenuDrawerItemMBOTab tabApptItem = null;
			MenuDrawerItemMBOTab tabWorkshopItem = null;
			Iterator<MenuDrawerItem> menuTabsItemsIterator;
			for (MBOTab tab : credentialsManager.getScheduleTabs()) {
				if (tabIDsBlacklist.contains(tab.getTabID())) {
					continue; // Accommodate blacklist of tab IDs
				}

				// With workshops shown as classes, an enrollment tab gets a copy that also has the
				// reservation flag set. switchToScheduleFragment maps the two flags together to
				// ScheduleSingleDayEnrollments. The copy leaves the original unchanged, so it can
				// still be added as a workshop tab below.
				if (tab.getIsEnrollment() && enableWorkshopsAsClasses) {
					tabItem = new MenuDrawerItemMBOTab();
					MBOTab newTab = new MBOTab(tab);
					newTab.setIsReservation(true);
					tabItem.setScheduleTabInfo(newTab);
					menuTabsItems.add(tabItem);
				}

				// A tab that matches several enabled features is still added only once here.
				if ((tab.getIsAppointment() && enableAppointments)
						|| (tab.getIsEnrollment() && enableWorkshops)
						|| (tab.getIsReservation() && enableClasses)) {
					tabItem = new MenuDrawerItemMBOTab();
					tabItem.setScheduleTabInfo(tab);
					menuTabsItems.add(tabItem);
				}

				// Tabs with none of the three flags become top-level globe links; onGroupClick
				// opens their data in a BrowserFragment.
				if (!tab.getIsAppointment() && !tab.getIsEnrollment()
						&& !tab.getIsReservation()) {
					tabItem = new MenuDrawerItemMBOTab();
					tabItem.setScheduleTabInfo(tab);
					tabItem.setAwesomeIcon(FontAwesomeIcons.fa_globe);
					menuItems.add(tabItem);
				}
				// The My Classes item in My Info is offered only if some enrollment or reservation
				// tab has its feature enabled.
				if (tab.getIsEnrollment() && enableWorkshops
						|| tab.getIsReservation()
								&& enableClasses) {
					showMyClasses = true;
				}
			}
			// When a disable flag is set together with its feature, all booking tabs of that kind
			// merge into one item. That item is named by the menu string, uses the string resource
			// ID as its tab ID, and joins the program IDs of the merged tabs with commas. For
			// example, class tabs with "1,2" and "5" become one Classes item with "1,2,5".
			if (disableMBOTabsClasses || disableMBOTabsAppointments
					|| disableMBOTabsWorkshops) {
				menuTabsItemsIterator = menuTabsItems.iterator();
				tabClassItem = enableClasses && disableMBOTabsClasses
						? new MenuDrawerItemMBOTab() : null;
				tabApptItem = enableAppointments && disableMBOTabsAppointments
						? new MenuDrawerItemMBOTab() : null;
				tabWorkshopItem = enableWorkshops && disableMBOTabsWorkshops
						? new MenuDrawerItemMBOTab() : null;
				while (menuTabsItemsIterator.hasNext()) {
					MBOTab tab = ((MenuDrawerItemMBOTab) menuTabsItemsIterator.next())
							.getScheduleTabInfo();
					// The else-if order gives appointments first claim, then enrollments, then
					// reservations. A tab carrying both enrollment and reservation flags goes to
					// the workshop item when one exists, and to the classes item otherwise.
					if (tab.getIsAppointment() && tabApptItem != null) {
						if (tabApptItem.getScheduleTabInfo() == null) {
							// The first matching tab is copied as the base of the merged item, so
							// later edits to the name, ID and program IDs do not touch the source
							// tabs.
							MBOTab newTab = new MBOTab(tab);
							newTab.setName(getString(R.string.menu_appointments));
							newTab.setTabID(R.string.menu_appointments);
							tabApptItem.setScheduleTabInfo(newTab);
						} else {
							MBOTab newTab = tabApptItem.getScheduleTabInfo();
							String programIds = newTab.getProgramIDs();
							newTab.setProgramIDs(
									programIds + "," + tab.getProgramIDs());
						}

						// The iterator's own remove is used so the list can shrink while it is
						// being walked.
						menuTabsItemsIterator.remove();
					} else if (tab.getIsEnrollment()
							&& tabWorkshopItem != null) {
						if (tabWorkshopItem.getScheduleTabInfo() == null) {
							MBOTab newTab = new MBOTab(tab);
							newTab.setName(getString(R.string.menu_workshops));
							newTab.setTabID(R.string.menu_workshops);
							tabWorkshopItem.setScheduleTabInfo(newTab);
						} else {
							MBOTab newTab = tabWorkshopItem
									.getScheduleTabInfo();
							String programIds = newTab.getProgramIDs();
							newTab.setProgramIDs(
									programIds + "," + tab.getProgramIDs());
						}
						menuTabsItemsIterator.remove();
					} else if (tab.getIsReservation() && tabClassItem != null) {
						if (tabClassItem.getScheduleTabInfo() == null) {
							MBOTab newTab = new MBOTab(tab);
							newTab.setName(getString(R.string.menu_classes));
							newTab.setTabID(R.string.menu_classes);
							tabClassItem.setScheduleTabInfo(newTab);
						} else {
							MBOTab newTab = tabClassItem.getScheduleTabInfo();
							String programIds = newTab.getProgramIDs();
							newTab.setProgramIDs(
									programIds + "," + tab.getProgramIDs());
						}
						menuTabsItemsIterator.remove();
					}
				}
				// Each insert goes to index 0, so the merged items end up as Classes,
				// Appointments, Workshops, followed by the tabs that were not merged.
				if (tabWorkshopItem != null && tabWorkshopItem
						.getScheduleTabInfo() != null) {
					menuTabsItems.add(0, tabWorkshopItem);
				}
				if (tabApptItem != null && tabApptItem
						.getScheduleTabInfo() != null) {
					menuTabsItems.add(0, tabApptItem);
				}
				if (tabClassItem != null && tabClassItem
						.getScheduleTabInfo() != null) {
					menuTabsItems.add(0, tabClassItem);
				}
			}
			// The first booking item becomes the default schedule tab; with no booking items there
			// is no default.
			if (menuTabsItems.size() > 0) {
				defaultMBOTab = ((MenuDrawerItemMBOTab) menuTabsItems.get(0)).getScheduleTabInfo();
			} else {
				defaultMBOTab = null;
			}
		} else {
			// Generic tabs carry only a name, an ID and one type flag. The default tab becomes the
			// first enabled one in the order classes, appointments, workshops.
			MenuDrawerItemMBOTab tabItem;

			// Fallback when tab management is disabled or no schedule tabs
			// are available
			if (enableClasses) {
				showMyClasses = true;
				tabItem = new MenuDrawerItemMBOTab();
				MBOTab newTab = new MBOTab();
				newTab.setName(getString(R.string.menu_classes));
				newTab.setTabID(R.string.menu_classes);
				newTab.setIsReservation(true);
				tabItem.setScheduleTabInfo(newTab);
				menuTabsItems.add(tabItem);
				defaultMBOTab = newTab;
			}
			if (enableAppointments) {
				tabItem = new MenuDrawerItemMBOTab();
				MBOTab newTab = new MBOTab();
				newTab.setName(getString(R.string.menu_appointments));
				newTab.setTabID(R.string.menu_appointments);
				newTab.setIsAppointment(true);
				tabItem.setScheduleTabInfo(newTab);
				menuTabsItems.add(tabItem);
				if (defaultMBOTab == null) {
					defaultMBOTab = newTab;
				}
			}
			if (enableWorkshops) {
				showMyClasses = true;
				tabItem = new MenuDrawerItemMBOTab();
				MBOTab newTab = new MBOTab();
				newTab.setName(getString(R.string.menu_workshops));
				newTab.setTabID(R.string.menu_workshops);
				newTab.setIsEnrollment(true);
				tabItem.setScheduleTabInfo(newTab);
				menuTabsItems.add(tabItem);
				if (defaultMBOTab == null) {
					defaultMBOTab = newTab;
				}
			}
		}

		// Add a "My Info" header that contains these child items if the client
		// is logged in
		if (!credentialsManager.isAnonymousUser() && profileTabEnabled) {

			item = new MenuDrawerItem();
			item.setIconResource(0);

			item.setTitle(getString(R.string.menu_my_info));
			item.setMenuID(R.string.menu_my_info);
			item.setType(MenuDrawerItem.MenuDrawerItemType.header);
			ArrayList<MenuDrawerItem> menuMyInfoItems = new ArrayList<MenuDrawerItem>();
			item.setSubmenu(menuMyInfoItems);
			menuItems.add(item);
			item.setCanCollapse(true);

			// The waitlist item depends on classes or workshops being enabled, not on
			// showMyClasses.
			if (enableClasses || enableWorkshops) {

				if (showMyClasses) {
					item = new MenuDrawerItem();
					item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
					item.setTitle(getString(R.string.menu_my_classes));
					item.setMenuID(R.string.menu_my_classes);
					item.setIconResource(com.weldaza.fma.R.drawable.ic_my_classes);
					menuMyInfoItems.add(item);

				}

				if (!hideMyWaitlists) {
					item = new MenuDrawerItem();
					item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
					item.setTitle(getString(R.string.menu_my_waitlist));
					item.setMenuID(R.string.menu_my_waitlist);
					item.setIconResource(com.weldaza.fma.R.drawable.ic_my_waitlists);
					menuMyInfoItems.add(item);
				}
			}

			if (myInfoAppointmentsEnabled) {

				item = new MenuDrawerItem();
				item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
				item.setTitle(getString(R.string.menu_my_appointments));
				item.setMenuID(R.string.menu_my_appointments);
				item.setIconResource(com.weldaza.fma.R.drawable.ic_my_appts);
				menuMyInfoItems.add(item);
			}

			if (!hideMyAttendance) {
				item = new MenuDrawerItem();
				item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
				item.setTitle(getString(R.string.menu_my_attendance));
				item.setMenuID(R.string.menu_my_attendance);
				item.setIconResource(com.weldaza.fma.R.drawable.ic_attendance);
				menuMyInfoItems.add(item);
			}

			if (!hideMyPurchases) {
				item = new MenuDrawerItem();
				item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
				item.setTitle(getString(R.string.menu_my_purchases));
				item.setMenuID(R.string.menu_my_purchases);
				item.setIconResource(com.weldaza.fma.R.drawable.ic_my_purchases);
				menuMyInfoItems.add(item);

			}

			if (!hideMyAccount) {
				item = new MenuDrawerItem();
				item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
				item.setTitle(getString(R.string.menu_my_account));
				item.setMenuID(R.string.menu_my_account);
				item.setIconResource(com.weldaza.fma.R.drawable.ic_my_account);
				menuMyInfoItems.add(item);
			}

			// The PerkvilleMainFragment item needs a positive business ID; null or zero hides it.
			if (settings != null && settings.getPerkvilleBusinessID() != null
					&& settings.getPerkvilleBusinessID().intValue() > 0) {
				item = new MenuDrawerItem();
				item.setType(MenuDrawerItem.MenuDrawerItemType.primary);
				item.setTitle(getString(R.string.menu_perkville));
				item.setMenuID(R.string.menu_perkville);
				item.setIconResource(com.weldaza.fma.R.drawable.ic_perkville);
				menuMyInfoItems.add(item);
			}
		}

		// Add a "Buy Services" item if enabled
		if (buyServicesTabEnabled) {
			item = new MenuDrawerItem();
			item.setIconResource(com.weldaza.fma.R.drawable.ic_buy_services);
			item.setTitle(getString(R.string.menu_buy_services));
			item.setMenuID(R.string.menu_buy_services);
			item.setType(MenuDrawerItem.MenuDrawerItemType.section);
			menuItems.add(item);
		}

		// Add promo items
		if (whatsHotTabEnabled) {
			List<PromosGroup> promosGroups = credentialsManager
					.getGymInfo() != null
							? credentialsManager.getGymInfo().getPromosGroups()
							: null;
			// Each promo group becomes its own top-level item, which onGroupClick opens in
			// PromosPagerFragment.
			if (promosGroups != null && promosGroups.size() > 0) {
				for (PromosGroup promosGroup : promosGroups) {
					MenuDrawerItemPromoGroup promoItem = new MenuDrawerItemPromoGroup();
					promoItem.setPromosGroup(promosGroup);
					menuItems.add(promoItem);
				}
			}
		}

		// Add the Reviews item
		if (!disableReviewsTab
				&& ReviewsFragment.shouldShowFragment(credentialsManager)) {
			item = new MenuDrawerItem();
			item.setAwesomeIcon(FontAwesomeIcons.fa_star);
			item.setTitle(getString(R.string.menu_reviews));
			item.setMenuID(R.string.menu_reviews);
			item.setType(MenuDrawerItem.MenuDrawerItemType.section);
			menuItems.add(item);
		}

		// Always
		// Contact Us
		item = new MenuDrawerItem();
		item.setMenuItemDescription("Contact");
		item.setIconResource(com.weldaza.fma.R.drawable.ic_contact);
		item.setTitle(getString(R.string.menu_contact));
		item.setMenuID(R.string.menu_contact);
		item.setType(MenuDrawerItem.MenuDrawerItemType.section);
		menuItems.add(item);

		// Notifications
		item = new MenuDrawerItem();

		// While the notification bubble is set, the Notifications item uses the ic_my_classes
		// drawable tinted opaque red in place of its normal icon.
		boolean showBubble = GCMHelper.getNotificationBubble();
		if(showBubble){
			item.setIconResource(com.weldaza.fma.R.drawable.ic_my_classes);
			item.setIconColor(0xFFff0000);
		}
		else{
			item.setIconResource(com.weldaza.fma.R.drawable.ic_notifications);
		}

		item.setTitle(getString(R.string.menu_notifications));
		item.setMenuID(R.string.menu_notifications);
		item.setType(MenuDrawerItem.MenuDrawerItemType.section);
		menuItems.add(item);

		// Settings
		item = new MenuDrawerItem();
		item.setMenuItemDescription("Settings");
		item.setIconResource(com.weldaza.fma.R.drawable.ic_settings);
		item.setTitle(getString(R.string.menu_settings));
		item.setMenuID(R.string.menu_settings);
		item.setType(MenuDrawerItem.MenuDrawerItemType.section);
		menuItems.add(item);

		return menuItems;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is fetched again from the application on each resume, so the drawer, spinner
		// and logout listener use the instance it currently returns.
		credentialsManager = getFMAApplication().getCredentialsManager();

		configureNavigationItems();
		setupMenuIndicator();
		// The logout listener is registered only while the activity is resumed; onPause removes
		// it. It clears the client, then fetches a fresh access token and reloads with the default
		// tab reset, whether or not the token request succeeds.
		MBAuth.setLogoutListener(new TaskCallback<Void>() {
			@Override
			public void onTaskComplete(Void result) {
				credentialsManager.setClient(null);
				dialogHelper.showModalProgressDialog();

				MbDataService.getServiceInstance().loadTokenService()
						.getAccessToken(new Response.Listener<Token>() {

							@Override
							public void onResponse(Token response) {
								dialogHelper.hideModalProgressDialog();
								MBAuth.setAccessToken(response);
								reload(true);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								dialogHelper.hideModalProgressDialog();
								reload(true);
							}
						});

			}
		});

		// Coming back to the screen starts the double-back exit check over.
		exitFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelExitToast();
		mLocationInfoDomain.onPause();
		MBAuth.setLogoutListener(null);

		// Recorded here because onDestroy runs after the content fragment may already be gone from
		// the manager.
		currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_content);
	}

	private void cancelExitToast() {
		if (exitToast != null) {
			exitToast.cancel();
			exitToast = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login started from this activity is handled here.
		if (requestCode == LOGIN_CODE_MAIN_NAVIGATION
				&& resultCode == Activity.RESULT_OK) {

			int locationPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);

			// The geofence registration broadcast is sent only when fine location permission is
			// already granted.
			if (locationPermission == PackageManager.PERMISSION_GRANTED) {
				Intent registerGeofence = new Intent(
						GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
				sendBroadcast(registerGeofence);
			}

			if (coordinator != null) {
				Snackbar.make(coordinator, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
			}

			// The login does not reset the default tab, so reload(false) keeps it.
			reload(false);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			// Syncs the toggle with the drawer state restored during onCreate.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Pass configuration changes on to the drawer toggle object
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the data of the fragment captured at the last pause into dataFragment, which the
		// next onCreate finds by tag.
		saveRetainedDataIfPossible();
	}

	/**
	 * Data is handed back only when the current fragment is a RetainedFragmentDataRepository with
	 * the same simple class name as the one that saved it, and the stored data is not null.
	 */
	private void reloadRetainedDataIfExists() {
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_content);
		if (currentFragment instanceof RetainedFragment.RetainedFragmentDataRepository) {
			// Only restore data that was saved by the same fragment class
			if (currentFragment.getClass().getSimpleName()
					.equals(dataFragment.getRetainedFragmentOwnerClassName())
					&& dataFragment.getRetainedData() != null) {
				((RetainedFragment.RetainedFragmentDataRepository) currentFragment).loadRetainedData(dataFragment.getRetainedData());
			}
		}
	}

	private void saveRetainedDataIfPossible() {
		if (currentFragment instanceof RetainedFragment.RetainedFragmentDataRepository) {
			dataFragment.setRetainedFragmentOwnerClassName(
					currentFragment.getClass().getSimpleName());
			dataFragment.setRetainedData(((RetainedFragment.RetainedFragmentDataRepository) currentFragment).createRetainedData());
		}
	}

	/**
	 * Rebuilds the toolbar spinner from getActionBarItems and labels it with the studio name, or
	 * with the app name when that name is null or empty. The custom toolbar view is inflated once
	 * and reused, but a new adapter and listener are set on each call.
	 */
	private void configureNavigationItems() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			Gym selectedGym = getFMAApplication().getSelectedGym();

			String studioName = (selectedGym != null
					&& selectedGym.getStudio() != null
					&& !"".equals(selectedGym.getStudio()))
							? selectedGym.getStudio() : getString(R.string.app_name);
			User user = MBAuth.getUser();

			Context context = actionBar.getThemedContext();

			List<Integer> actionBarItems = getActionBarItems();
			ActionBarItemsAdapter navigationListAdapter = new ActionBarItemsAdapter(
					context, user, studioName, actionBarItems);

			View customActionBarView = actionBar.getCustomView();
			if (customActionBarView == null) {
				actionBar.setCustomView(R.layout.actionbar_custom_layout);
				customActionBarView = actionBar.getCustomView();
			}
			Spinner actionBarNavigationSpinner = (Spinner) customActionBarView
					.findViewById(R.id.actionbar_navigation);
			actionBarCustomExtra = (FrameLayout) customActionBarView.findViewById(R.id.actionbar_extra);
			actionBarNavigationSpinner.setAdapter(navigationListAdapter);
			actionBarNavigationSpinner.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						// Setting the adapter fires one selection event that the user did not
						// make; this flag swallows it. Because each call installs a new listener,
						// the first event after every call is skipped.
						private boolean adapterSet = false;

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// The first event is dispatched when the adapter is set
							if (!adapterSet) {
								adapterSet = true;
							} else {
								Integer selectedItem = (Integer) parent
										.getItemAtPosition(position);
								itemSelected(selectedItem);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	@Override
	public View getActionBarCustomView() {
		return actionBarCustomExtra;
	}

	@Override
	public void setActionBarCustomView(View customView) {

		// Fragments can set a view before onResume has built the toolbar, so the container is
		// created on demand.
		if (actionBarCustomExtra == null) {
			configureNavigationItems();
		}

		// Only one custom view is kept: the old one is removed first, and null just clears the
		// container.
		actionBarCustomExtra.removeAllViews();
		if (customView != null) {
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			actionBarCustomExtra.addView(customView, flp);
		}
	}

	@Override
	public void setActionBarCustomView(int customViewResource) {
		// Resource 0 means no custom view. Otherwise the view is inflated with the container's
		// layout params but not attached, so the other overload can add it.
		if (customViewResource != 0) {
			View customActionBarView = getLayoutInflater().inflate(
					customViewResource, actionBarCustomExtra, false);
			setActionBarCustomView(customActionBarView);
		} else {
			setActionBarCustomView(null);
		}
	}

	@Override
	public void showActionBarCustomView() {
		// Show and hide only act on the first child, which is the only one setActionBarCustomView
		// keeps.
		if (actionBarCustomExtra.getChildCount() > 0) {
			actionBarCustomExtra.getChildAt(0).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideActionBarCustomView() {
		if (actionBarCustomExtra.getChildCount() > 0) {
			actionBarCustomExtra.getChildAt(0).setVisibility(View.GONE);
		}
	}

	/**
	 * Signed-in users get Logout; otherwise Login appears unless the settings hide it. Switch
	 * Studio appears only when there is more than one gym. For example, an anonymous user with
	 * hideLogin set and one gym gets an empty list.
	 */
	private List<Integer> getActionBarItems() {

		GymSettings settings = credentialsManager.getGymInfo() != null
				? credentialsManager.getGymInfo().getSettings() : null;

		List<Integer> items = new ArrayList<Integer>();
		boolean hasOneGym = getFMAApplication().hasOneGym();
		boolean loginEnabled = !(settings != null && settings.getHideLogin());
		if (credentialsManager != null && !credentialsManager.isAnonymousUser()) {
			items.add(R.string.logout);
		} else if (loginEnabled) {
			items.add(R.string.login);
		}

		if (!hasOneGym) {
			items.add(R.string.switch_studio);
		}

		return items;
	}

	/**
	 * Reselecting the current root screen pops pushed screens back to it instead of recreating it;
	 * any other tag switches with empty arguments.
	 */
	public void switchFragment(String tag) {
		if (tag.equals(selectedItemTag)) {

			// Clear the back stack to the topmost fragment
			this.popFragmentStackToRoot();

		} else {
			switchFragment(tag, new Bundle());
		}
	}

	/**
	 * Makes the fragment class named by tag the root screen, with its tag equal to that class
	 * name. Pushed screens are popped first, the retained data and result code are cleared, and
	 * the previous root is detached. The new root is then created or reattached in the same
	 * transaction. Nothing happens once the activity is finishing.
	 */
	public void switchFragment(String tag, Bundle args) {
		if (!this.isFinishing()) {
			dataFragment.setRetainedData(null);
			dataFragment.setRetainedFragmentOwnerClassName(null);
			this.popFragmentStackToRoot();
			this.fragmentResult = 0; // clear the result code

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// Disable the previous fragment
			Fragment preInitializedFragment = getSupportFragmentManager()
					.findFragmentByTag(selectedItemTag);
			// The previous root is found by its tag; mFragment covers the case where the manager
			// no longer returns a fragment under that tag.
			if (preInitializedFragment != null) {
				ft.detach(preInitializedFragment);
			} else if (mFragment != null) {
				ft.detach(mFragment);
			}

			// Find or create the fragment to be displayed
			preInitializedFragment = getSupportFragmentManager()
					.findFragmentByTag(tag);
			selectedItemTag = tag;
			if (preInitializedFragment == null) {
				// Fragment.instantiate builds the fragment from its class name, which is why
				// callers pass Class.getName().
				mFragment = Fragment.instantiate(this, tag);
				if (args != null) {
					mFragment.setArguments(args);
				}
				ft.add(R.id.fragment_content, mFragment, tag);
			} else {
				mFragment = preInitializedFragment;
				// Detaching and attaching in one transaction makes the existing fragment rebuild
				// its view with the new arguments.
				ft.detach(mFragment);
				Bundle existingArgs = preInitializedFragment.getArguments();
				if (existingArgs != null) {
					// The fragment manager refuses setArguments on a fragment it already manages,
					// so the existing bundle is emptied and refilled instead.
					existingArgs.clear();
					if (args != null) {
						existingArgs.putAll(args);
					}
				} else if (args != null) {
					preInitializedFragment.setArguments(args);
				}
				ft.attach(preInitializedFragment);
			}
			ft.commit();
		}
	}

	/**
	 * With an empty back stack this returns ROOT; with two entries it returns "fragment2".
	 */
	private String getLastFragmentTag() {
		String fragmentTag = FRAGMENT_TAG_ROOT;
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fragmentTag = FRAGMENT_TAG_STACK + fm.getBackStackEntryCount();
		}
		return fragmentTag;
	}

	/**
	 * Pushes a detail screen over the current root so back returns to it. The back-stack name is
	 * read before the commit, so the first push is named ROOT, which is what
	 * popFragmentStackToRoot relies on. The fragment is added under selectedItemTag, not its own
	 * class name.
	 */
	public void addFragmentToStack(Fragment fragment) {

		// Close the drawer on back (if needed)
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		}

		this.resetActionbarPosition();
		dataFragment.setRetainedFragmentOwnerClassName(null);
		dataFragment.setRetainedData(null);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		String fragmentTag = getLastFragmentTag();
		ft.replace(R.id.fragment_content, fragment, selectedItemTag);
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.addToBackStack(fragmentTag);
		// The back chevron is shown right away, before the transaction runs.
		this.setupMenuIndicator(true);
		this.fragmentResult = 0; // clear the result code
		ft.commit();
	}

	public void popFragmentStackToRoot() {

		// Close the drawer on back (if needed)
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		}
		dataFragment.setRetainedFragmentOwnerClassName(null);
		dataFragment.setRetainedData(null);
		resetActionbarPosition();

		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// Popping inclusively to ROOT removes every pushed entry. The immediate pop finishes
			// before a caller such as switchFragment starts its own transaction.
			getSupportFragmentManager().popBackStackImmediate(FRAGMENT_TAG_ROOT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		this.setupMenuIndicator(false);
	}

	/**
	 * The result is stored before popping, so the screen revealed underneath can read it through
	 * getFragmentResult.
	 */
	public void popFragmentStack(int fragmentResult) {
		this.fragmentResult = fragmentResult;
		this.popFragmentStack();
	}

	public void popFragmentStack() {
		dataFragment.setRetainedFragmentOwnerClassName(null);
		dataFragment.setRetainedData(null);
		this.resetActionbarPosition();
		getSupportFragmentManager().popBackStackImmediate();
		this.setupMenuIndicator();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the menu state
		outState.putString(SELECTED_MENU_ITEM, selectedItemTag);
		outState.putSerializable(SAVED_DEFAULT_TAB, defaultMBOTab);
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& !exitFlag) {
			startExitFlagCount();
		} else {
			super.onBackPressed();
			this.resetActionbarPosition();
			this.setupMenuIndicator();
		}
	}

	private void startExitFlagCount() {
		exitFlag = true;
		exitToast = Toast.makeText(this, R.string.back_pressed_for_exit, Toast.LENGTH_LONG);
		exitToast.show();
		// A background thread waits five seconds and then disarms the exit check and hides the
		// toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				exitFlag = false;
				cancelExitToast();
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				// With a chevron showing, home acts like back. Otherwise the toggle, whose
				// indicator is disabled in MenuDrawerToggle, is asked first, and the drawer is
				// opened here when it declines.
				if ((menuIndicatorAwesome == FontAwesomeIcons.fa_chevron_left)
						|| (menuIndicatorAwesome == FontAwesomeIcons.fa_chevron_right)) {
					this.onBackPressed();
				} else {
					if ((mDrawerToggle == null
							|| !mDrawerToggle.onOptionsItemSelected(item))
							&& mDrawerLayout != null) {
						mDrawerLayout.openDrawer(GravityCompat.START);
					}
				}
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean result;

		// Toggle the navigation menu
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mDrawerLayout != null
					&& mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else if (mDrawerLayout != null) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, e);
		}

		return result;
	}

	/**
	 * Opens the screen named by the gym's default-screen setting, or the schedule when there are
	 * no settings. Each other choice falls back to the schedule when its condition fails: no
	 * enabled promo groups, an anonymous user for the member card, or Buy Services disabled or
	 * anonymous.
	 */
	public void switchToDefaultScreen() {
		GymSettings settings = credentialsManager.getGymInfo() != null
				? credentialsManager.getGymInfo().getSettings() : null;
		final boolean buyServicesTabEnabled = settings != null
				? settings.getEnableBuyServicesTab() : false;
		final boolean whatsHotTabEnabled = settings != null
				? settings.getEnableWhatshotTab() : false;
		final DefaultScreenEnum defaultScreenEnum = settings != null
				? settings.getDefaultScreen() : DefaultScreenEnum.schedule;

		switch (defaultScreenEnum) {
		case contact:
			this.switchFragment(ContactFragment.class.getName());
			break;
		case schedule:
			this.switchToScheduleFragment();
			break;
		case promos:
			List<PromosGroup> promosGroups = credentialsManager
					.getGymInfo() != null
							? credentialsManager.getGymInfo().getPromosGroups()
							: null;
			if (whatsHotTabEnabled && promosGroups != null
					&& promosGroups.size() > 0) {
				Bundle args = new Bundle();
				// Only the first promo group is shown.
				args.putSerializable(
						"PromosFragment.ARG_PROMOS_GROUP",
						promosGroups
								.get(0));
				this.switchFragment(PromosPagerFragment.class.getName(), args);
			} else {
				this.switchToScheduleFragment();
			}
			break;
		case member_card:
			if (!credentialsManager.isAnonymousUser()) {
				this.switchFragment(ProfileMemberCardFragment.class.getName());
			} else {
				this.switchToScheduleFragment();
			}
			break;
		case buy_services:
			if (buyServicesTabEnabled
					&& !credentialsManager.isAnonymousUser()) {
				this.switchToBuyServicesFragment();
			} else {
				this.switchToScheduleFragment();
			}
			break;
		default:
			this.switchToScheduleFragment();
			break;
		}

	}

	public void switchToScheduleFragment() {

		// Without a default tab, the first schedule tab whose type matches an enabled feature is
		// chosen. For example, with tabs [appointment, reservation], appointments disabled and
		// classes enabled, the loop moves to index 1 and picks the reservation tab.
		if (defaultMBOTab == null && credentialsManager.getScheduleTabs() != null
				&& !credentialsManager.getScheduleTabs().isEmpty()) {
			GymSettings settings = credentialsManager
					.getGymInfo() != null
							? credentialsManager.getGymInfo().getSettings()
							: null;
			final boolean enableClasses = settings != null
					? settings.getEnableClasses() : false;
			final boolean enableAppointments = settings != null
					? settings.getEnableAppointments() : false;
			final boolean enableWorkshops = settings != null
					? settings.getEnableWorkshops() : false;

			defaultMBOTab = credentialsManager
					.getScheduleTabs().get(0);
			int tabIndex = 1;
			while (((!defaultMBOTab.getIsAppointment()
					|| !enableAppointments)
					&& (!defaultMBOTab.getIsEnrollment() || !enableWorkshops)
					&& (!defaultMBOTab.getIsReservation()
							|| !enableClasses))
					&& tabIndex < credentialsManager.getScheduleTabs()
							.size()) {
				defaultMBOTab = credentialsManager
						.getScheduleTabs()
						.get(tabIndex);
				tabIndex++;
			}

			// The loop also stops at the end of the list, so the last tab is checked again; if it
			// matches nothing enabled, there is no default.
			if ((!defaultMBOTab.getIsAppointment() || !enableAppointments)
					&& (!defaultMBOTab.getIsEnrollment() || !enableWorkshops)
					&& (!defaultMBOTab.getIsReservation() || !enableClasses)) {
				defaultMBOTab = null;
			}
		}

		if (defaultMBOTab == null) {
			// With no usable tab, the Contact screen is shown.
			this.switchFragment(ContactFragment.class.getName());
		} else {
			this.switchToScheduleFragment(defaultMBOTab);
		}

	}

	/**
	 * Picks the schedule fragment from the tab's flags: enrollment plus reservation gives
	 * ScheduleSingleDayEnrollments, then reservation, enrollment and appointment on their own. A
	 * tab with no flags falls back to ContactFragment. The tab and a reload flag travel in the
	 * arguments.
	 */
	public void switchToScheduleFragment(MBOTab tab) {

		Bundle args = new Bundle();
		args.putSerializable("ScheduleMainAbstract.ARG_TAB_DATA", tab);
		args.putBoolean("ScheduleMainAbstract.ARG_RELOAD_DATA", true);

		String fragmentName = ContactFragment.class.getName();

		if (tab.getIsEnrollment() && tab.getIsReservation()) {
			fragmentName = ScheduleSingleDayEnrollments.class.getName();
		} else if (tab.getIsReservation()) {
			fragmentName = ScheduleClasses.class.getName();
		} else if (tab.getIsEnrollment()) {
			fragmentName = ScheduleEnrollments.class.getName();
		} else if (tab.getIsAppointment()) {
			fragmentName = ScheduleAppointments.class.getName();
		}

		this.switchFragment(fragmentName, args);

	}

	public void switchToBuyServicesFragment() {
		this.switchToBuyServicesFragment(new Bundle());
	}

	public void switchToBuyServicesFragment(Bundle args) {
		// A signed-in but unverified user is sent to account activation. With web payments
		// enabled, WebPaymentsFragment opens without the given arguments. Only BuyServicesFragment
		// receives them.
		if (!(getFMAApplication()
				.getCredentialsManager().isAnonymousUser())
				&& MBAuth.getUser() != null
				&& !MBAuth.getUser().isVerified()) {
			this.switchFragment(ActivateYourAccountFragment.class.getName());
		} else if (getFMAApplication()
				.isWebPaymentsEnabledForSelectedGym()) {
			this.switchFragment(WebPaymentsFragment.class.getName());
		} else {
			this.switchFragment(BuyServicesFragment.class.getName(), args);
		}
	}

	private void showChangeLocationQuickPicker() {
		ArrayList<Gym> gyms = new ArrayList<Gym>(
				CredentialsManager.getInstance(this).getGyms());
		QuickPickerDialogFragment dialog = QuickPickerDialogFragment
				.newInstance(gyms);
		dialog.setListener(this);
		dialog.show(getSupportFragmentManager(), QUICK_PICKER_DIALOG);
	}

	/**
	 * Logs out of the Facebook login manager and MBAuth, and removes the registered geofence.
	 */
	private void doLogoutClient() {
		LoginManager.getInstance().logOut();
		MBAuth.logout();
		EngageGeoFence.getInstance(this).removeGeofence();
	}

	@Override
	public void onSaveGymSelected(String gymId) {
		credentialsManager.clearGym();
		credentialsManager.setGymId(gymId);
		selectedItemTag = null;

		String clientID = "";
		User oAuthUser = MBAuth.getUser();
		if (oAuthUser != null) {
			clientID = String.valueOf(oAuthUser.getId());
		}
		GCMHelper.registerDevice(this, clientID, false);
		dialogHelper.showModalProgressDialog();
		mLocationInfoDomain.fetchEngageStudioInformation(gymId);
	}

	@Override
	public void onClickOtherLocationsButton() {
		NavigationActivityHelper.startInitLocationActivity(this);
	}

	public void itemSelected(Integer itemSelected) {

		switch (itemSelected) {
			case R.string.login:
				NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_MAIN_NAVIGATION);
				break;
			case R.string.logout:
				doLogoutClient();
				break;
			case R.string.switch_studio: {
				GymSettings settings = credentialsManager.getGymInfo() != null
						? credentialsManager.getGymInfo().getSettings() : null;
				defaultMBOTab = null;
				// The quick picker is shown unless the setting is explicitly false; null counts as
				// show.
				final boolean showQuickPicker = !(settings != null
						&& settings.getShowQuickPicker() != null
						&& !settings.getShowQuickPicker());
				if (showQuickPicker) {
					showChangeLocationQuickPicker();
				} else {
					NavigationActivityHelper.startInitLocationActivity(this);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * updateMenuTabs runs before switchToDefaultScreen because getMenuItems can recompute the
	 * default tab it reads.
	 */
	private void reload(boolean resetDefaultTAB) {
		if (resetDefaultTAB) {
			defaultMBOTab = null;
		}
		updateMenuTabs();
		configureNavigationItems();
		switchToDefaultScreen();
	}

	public int getFragmentResult() {
		return fragmentResult;
	}

	public void setFragmentResult(int fragmentResult) {
		this.fragmentResult = fragmentResult;
	}

	/**
	 * A negative fling velocity with consumed set to true makes the app bar behavior animate the
	 * bar back toward its expanded position, so a new screen does not start with a collapsed
	 * toolbar.
	 */
	private void resetActionbarPosition() {
		checkBehavior();
		if (behavior != null) {
			behavior.onNestedFling(coordinator, appbar, null, 0, -1000, true);
		}
	}

	/**
	 * The behavior comes from the app bar's CoordinatorLayout params and is cached after the first
	 * successful lookup.
	 */
	private void checkBehavior() {
		if (behavior == null && appbar != null) {
			CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar
					.getLayoutParams();
			behavior = (AppBarLayout.Behavior) params.getBehavior();
		}

	}

	/**
	 * Booking children open their schedule fragment. My Info children are matched by menu ID, and
	 * an unknown ID does nothing. The method returns false, so the list's own click handling still
	 * runs.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
	                            int groupPosition, int childPosition, long id) {

		GymSettings settings = credentialsManager.getGymInfo() != null
				? credentialsManager.getGymInfo().getSettings() : null;

		final boolean hideMyAccount = settings != null
				? settings.getHideMyAccount() : false;

		MenuDrawerExpandableArrayAdapter adapter = (MenuDrawerExpandableArrayAdapter) parent
				.getExpandableListAdapter();
		MenuDrawerItem item = (MenuDrawerItem) adapter.getChild(groupPosition,
				childPosition);

		if (item instanceof MenuDrawerItemMBOTab) {
			MenuDrawerItemMBOTab mboTabItem = (MenuDrawerItemMBOTab) item;
			switchToScheduleFragment(mboTabItem.getScheduleTabInfo());

		} else {

			switch (item.getMenuID()) {
				case R.string.menu_my_appointments:
					switchFragment(ProfileMyAppointmentsFragment.class.getName());
					break;
				case R.string.menu_my_purchases:
					switchFragment(ProfileMyPurchasesFragment.class.getName());
					break;
				case R.string.menu_my_classes:
					switchFragment(ProfileMyClassesFragment.class.getName());
					break;
				case R.string.menu_my_account:
					if (!hideMyAccount) {
						switchFragment(ProfileMyAccountFragment.class.getName());
					}
					break;
				case R.string.menu_my_waitlist:
					switchFragment(ProfileMyWaitlistFragment.class.getName());
					break;
				case R.string.menu_my_attendance:
					switchFragment(ProfileMyAttendanceFragment.class.getName());
					break;
				case R.string.menu_perkville:
					switchFragment(PerkvilleMainFragment.class.getName());
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Returning true consumes the click, so the group neither expands nor collapses. The default
	 * case returns the opposite of canCollapse, which lets collapsible headers such as My Info
	 * toggle while headers like Booking stay open.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
	                            int groupPosition, long id) {
		GymSettings settings = credentialsManager.getGymInfo() != null
				? credentialsManager.getGymInfo().getSettings() : null;

		final boolean hideMyAccount = settings != null
				? settings.getHideMyAccount() : false;
		final boolean allowEditAccount = settings != null
				? settings.getAllowEditProfile() : false;

		MenuDrawerExpandableArrayAdapter adapter = (MenuDrawerExpandableArrayAdapter) parent
				.getExpandableListAdapter();
		MenuDrawerItem item = (MenuDrawerItem) adapter.getGroup(groupPosition);

		// FIRST:: determine if the group click is on a promo item
		if (item instanceof MenuDrawerItemPromoGroup) {
			Bundle args = new Bundle();
			args.putSerializable("PromosFragment.ARG_PROMOS_GROUP",
					((MenuDrawerItemPromoGroup) item).getPromosGroup());
			this.switchFragment(PromosPagerFragment.class.getName(), args);
		} else if (item instanceof MenuDrawerItemMBOTab) {
			MenuDrawerItemMBOTab mboTabItem = (MenuDrawerItemMBOTab) item;
			String data = mboTabItem.getScheduleTabInfo().getData();
			// A top-level tab link opens only when it carries data; with null or empty data the
			// click is consumed and nothing happens.
			if (data != null && !data.isEmpty()) {
				this.addFragmentToStack(BrowserFragment.getFragment(data));
			}

		} else {
			// Do something based on the item id, which represents a fragment
			switch (item.getMenuID()) {
				case R.string.menu_reviews:
					this.switchFragment(ReviewsFragment.class.getName());
					break;
				case R.string.menu_contact:
					this.switchFragment(ContactFragment.class.getName());
					break;
				case R.string.menu_notifications:
					this.switchFragment(NotificationFragment.class.getName());
					break;
				case R.string.menu_login:
					if (mDrawerLayout != null) {
						if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
							mDrawerLayout.closeDrawer(GravityCompat.START);
						}
					}
					NavigationActivityHelper.startAuthenticationActivityForResult(this, LOGIN_CODE_MAIN_NAVIGATION);
					break;
				case R.string.menu_buy_services:
					this.switchToBuyServicesFragment();
					break;
				// This ID comes from the client item. The account screen is shown unless hidden;
				// if hidden, the edit screen is shown when profile editing is allowed.
				case R.string.menu_my_account:
					if (!hideMyAccount) {
						this.switchFragment(
								ProfileMyAccountFragment.class
										.getName());
					} else if (allowEditAccount) {
						this.switchFragment(
								ProfileUpdateMyInfoFragment.class
										.getName());
					}
					break;
				case R.string.menu_settings:
					// Settings is pushed instead of switched, so back returns to the current root
					// screen.
					SettingsFragment settingsFragment = new SettingsFragment();
					addFragmentToStack(settingsFragment);
					break;
				default:
					return !item.canCollapse();
			}
		}
		return true;
	}

	// VALIDATE DOMAIN LISTENER IMPLEMENTS:

	@Override
	public void validationWillStart() {
		// Nothing to be done here...
	}

	@Override
	public void validationSubscriberFinished(Client mboClient,Exception exception) {
		// Fetch the available tabs
		mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
	}

	@Override
	public void validationUsernameChangeRequest(User user, String password) {
		dialogHelper.hideModalProgressDialog();
		this.reload(true);
	}

	@Override
	public void validationEmailDoesntExist(String username, String password) {
		this.validationAnonymous();
	}

	@Override
	public void validationAccountAlreadyExists(String email) {
		this.validationAnonymous();
	}

	@Override
	public void validationAnonymous() {
		// Falls back to an anonymous session: on a token, the user is cleared and location info
		// fetched, which ends in locationMBOInfoRequestFinished. On failure, the progress dialog
		// is hidden and the screen reloaded.
		MbDataService.getServiceInstance().loadTokenService().getAccessToken(
				new Response.Listener<Token>() {

					@Override
					public void onResponse(Token response) {
						MBAuth.setUser(null);
						MBAuth.setAccessToken(response);
						mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialogHelper.hideModalProgressDialog();
						reload(true);
					}
				});

	}

	@Override
	public void weakPasswordDetected(String username, String password,
			EngageUser model) {
		// Continue as an anonymous user
		this.validationAnonymous();
	}

	@Override
	public void validationConnectFinished(User user, Exception exception) {
		// On failure this takes the same anonymous-token path as validationAnonymous.
		boolean success = (exception == null);
		if (success) {
			mValidateDomain.fetchSubscriberClient();
		} else {
			MbDataService.getServiceInstance().loadTokenService().getAccessToken(
					new Response.Listener<Token>() {

						@Override
						public void onResponse(Token response) {
							MBAuth.setUser(null);
							MBAuth.setAccessToken(response);
							mLocationInfoDomain.fetchLocationInfoFromCoreSoftware();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialogHelper.hideModalProgressDialog();
							reload(true);
						}
					});
		}
	}

	public boolean isMenuOpen() {
		return mDrawerLayout != null
				&& mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	@Override
	public void facebookLoginWillStart() {
	}

	// LOCATION DOMAIN LISTENER IMPLEMENTS

	@Override
	public void locationEngageInfoRequestFinished(CredentialsManager manager) {
		// Next step: validate the user
		mValidateDomain.fetchSubscriberClient();
	}

	@Override
	public void locationInfoRequestFinishedWithErrors(Exception exception) {
		dialogHelper.hideModalProgressDialog();
		// When location info cannot be loaded, the location selection activity is started.
		NavigationActivityHelper.startInitLocationActivity(this);
	}

	@Override
	public void locationMBOInfoRequestFinished(CredentialsManager manager) {
		dialogHelper.hideModalProgressDialog();
		this.reload(true);
	}

	@Override
	public void prepareForConversion(String username, String password,
			EngageUser model) {
		dialogHelper.hideModalProgressDialog();
		this.reload(true);
	}

	@Override
	public void facebookLoginFinishedWithNotLinkedResult(String facebookToken) {
	}

	@Override
	public void facebookSignUpFinishedWithError(Exception exception) {
	}

	public String getSelectedItemTag() {
		return selectedItemTag;
	}

	/**
	 * Watches the drawer slide to refresh the toolbar menu. Each time the drawer passes a quarter
	 * open in either direction, the options menu is invalidated once. For example, moving from 0.1
	 * to 0.3 hides the toolbar state and finishes any action mode stored in the toolbar's tag.
	 */
	private class MenuDrawerToggle extends ActionBarDrawerToggle {
		private boolean actionbarShowing = true;

		MenuDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
			super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
			// The toggle's own indicator is disabled because setupMenuIndicator supplies the home
			// icon.
			setDrawerIndicatorEnabled(false);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);

			if (slideOffset > .25 && actionbarShowing) {
				actionbarShowing = false;
				supportInvalidateOptionsMenu();

				if (mToolbar.getTag() != null) {
					ActionMode mode = (ActionMode) mToolbar.getTag();
					mode.finish();
					mToolbar.setTag(null);
				}
			} else if (slideOffset <= .25 && !actionbarShowing) {
				actionbarShowing = true;
				supportInvalidateOptionsMenu();
			}
		}

		@Override
		public void onDrawerClosed(View view) {
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			supportInvalidateOptionsMenu();
		}
	}
}
