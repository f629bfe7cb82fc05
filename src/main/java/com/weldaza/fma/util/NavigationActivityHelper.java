/*
 * Builds Intents that launch the app's screens, and creates fragments with their argument Bundles
 * already filled in, so callers never assemble intents or argument keys themselves. The activity
 * methods start the activity at once with startActivity or startActivityForResult, except
 * getBrowserIntent, which returns the Intent for the caller to launch. The fragment factories
 * either construct a bare fragment or put the given models into a new Bundle under fixed string
 * keys and attach it with setArguments before returning. The receiving fragment must read exactly
 * the same key strings and the same kind of value (Parcelable or Serializable), so a key or put
 * call changed here must be matched there. The class holds no state and every method is static.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.BrowserActivity;
import com.weldaza.fma.views.ForgotPasswordFragment;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.SettingsFragment;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.CheckoutFragment;
import com.weldaza.fma.views.fragments.CreateConnectAccountFragment;
import com.weldaza.fma.views.fragments.PerkvilleInviteFragment;
import com.weldaza.fma.views.fragments.PerkvillePerksFragment;
import com.weldaza.fma.views.fragments.PerkvilleRedeemFragment;
import com.weldaza.fma.views.fragments.PerkvilleSubscribeFragment;
import com.weldaza.fma.views.fragments.PerkvilleVouchersFragment;
import com.weldaza.fma.views.fragments.ProfileMemberCardFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateCCFragment;
import com.weldaza.fma.views.fragments.ProfileUpdateMyInfoFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentItemsFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetail;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.util.ArrayList;

public class NavigationActivityHelper {

	/** Starts the activity without any extra information */
	public static void startActivity(Context context, Class<?> activityClass){
		// An explicit Intent with no flags: the context should be an Activity, because starting an
		// activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set
		// here. startSplashActivity and startCreateNewAccount both route through this method.
		Intent intent = new Intent();
		intent.setClass(context, activityClass);
		context.startActivity(intent);
	}

	/**
	 * The result is delivered to this activity's onActivityResult with the same requestCode; the
	 * Fragment overload below delivers it to the fragment instead.
	 */
	public static void startAuthenticationActivityForResult(Activity activity, int requestCode){
		Intent intent = new Intent();
		intent.setClass(activity, AuthenticationActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

    public static void startAuthenticationActivityForResult(Fragment fragment, int requestCode){
        Intent intent = new Intent();
        // The fragment's host activity serves as the Context, so this should be called only while
        // the fragment is attached; otherwise getActivity() returns null.
        intent.setClass(fragment.getActivity(), AuthenticationActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

	public static void startTutorialActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TutorialActivity.class);
		// NO_HISTORY keeps the tutorial off the back stack once the user leaves it, and NEW_TASK
		// allows the call from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startMainNavigationActivity(Context context, String selectedTag) {
		Bundle extras = new Bundle();
		// A fresh empty Bundle is passed, so the launched activity receives only the tab tag.
		startMainNavigationActivity(context, selectedTag, extras);
	}

	public static void startMainNavigationActivity(Context context, String selectedTag, Bundle extras) {
		// The tag is written into the caller's own Bundle under "tabIndex", replacing any value
		// already stored there, so the caller's Bundle is changed by this call.
		extras.putString("tabIndex", selectedTag);
		Intent intent = new Intent();
		intent.setClass(context, MainNavigationActivity.class);
		// With CLEAR_TOP, if MainNavigationActivity is already in the task, the activities above
		// it are finished and it comes to the top instead of a second copy being stacked over
		// them; NEW_TASK permits a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * Only builds the Intent; the caller decides how to start it. The URL is stored under the key
	 * "BrowserActivity.EXTRA_URL", which BrowserActivity must read under that exact string.
	 */
	public static Intent getBrowserIntent(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, BrowserActivity.class);
		intent.putExtra("BrowserActivity.EXTRA_URL", url);
		return intent;
	}

	public static void startInitLocationActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, InitLocationActivity.class);
		// Uses the same flag pair as the main navigation launch, so any activities above an
		// existing InitLocationActivity are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** Returns a Fragment instance for the settings menu item page */
	public static Fragment getSettingsFragment() {
		Fragment fragment = new SettingsFragment();
		return fragment;
	}
	
	public static Fragment getClassDetailFragment(ClassTypeObject classTypeObject) {
		// Delegates with autoBook set to false, so the detail page opens without booking
		// automatically.
		return NavigationActivityHelper.getClassDetailFragment(classTypeObject, false);
	}
	
	public static Fragment getClassDetailFragment(ClassTypeObject classTypeObject, boolean autoBook) {
		Fragment fragment = new ScheduleClassDetail();
		Bundle b = new Bundle();
		// putParcelable requires ClassTypeObject to implement Parcelable; the fragment reads it
		// back under this key along with the auto-book flag.
		b.putParcelable("ScheduleClassDetail.ARGS_CLASS", classTypeObject);
		b.putBoolean("ScheduleClassDetail.ARGS_AUTO_BOOK", autoBook);
		fragment.setArguments(b);
		return fragment;
	}
	
	/** Returns a Fragment instance for the services menu item page */
	public static Fragment getBuyServicesFragment(Bundle args, boolean isWebPayments) {
		Fragment fragment;  
		// Web payments get a WebPaymentsFragment and args are not attached to it. Otherwise
		// BuyServicesFragment receives args as given, and a null args leaves it with no arguments.
		if (isWebPayments) {  
			fragment = new WebPaymentsFragment();  
		} else {  
			fragment = new BuyServicesFragment();  
			fragment.setArguments(args);
		}  
        return fragment;  
	}
	
	/**Returns a Fragment instance for the staff information page **/
	public static Fragment getScheduleStaffInfoFragment(Staff data) {
		Fragment fragment = new ScheduleStaffInfoFragment();
		Bundle b = new Bundle();
		b.putParcelable("ScheduleStaffInfo.ARGS_STAFF_DATA", data);
		fragment.setArguments(b);
		return fragment;
	}

	public static Fragment getScheduleClassSignupFragment(ClassTypeObject data) {
		Fragment fragment = new ScheduleClassSignupFragment();
		Bundle b = new Bundle();
		b.putParcelable("ScheduleClassSignupFragment.ARG_CLASS", data);
		fragment.setArguments(b);
		return fragment;
	}
	
	public static Fragment getEnrollmentDetailFragment(ClassSchedule enrollment, boolean autoSignUp) {
		Fragment fragment = new ScheduleEnrollmentDetail();
		Bundle b = new Bundle();
		// When enrollment is null, the auto-sign-up flag is dropped as well, and an empty Bundle
		// is still attached, so the fragment gets non-null arguments that contain neither key.
		if (enrollment != null) {
			b.putBoolean("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP", autoSignUp);
			b.putParcelable("ScheduleEnrollmentDetail.ARG_ENROLLMENT", enrollment);
		}
		fragment.setArguments(b);
		return fragment;
	}
	
	/** Returns a Fragment instance for the available appointment times page */
	public static Fragment getAppointmentTimesFragment(SessionType data) {
		Fragment fragment = new ScheduleAppointmentItemsFragment();
		Bundle b = new Bundle();
		// SessionType goes in as Serializable, not Parcelable, so the fragment must read it with
		// getSerializable.
		b.putSerializable("ScheduleAppointmentItemsFragment.ARGS_SESSION_TYPE", data);
		fragment.setArguments(b);
		return fragment;
	}
	
	/** Returns a Fragment instance for the appointment detail page for an appointment */
	public static Fragment getAppointmentDetailFragment(ScheduleItem item) {
		// The single-item, item-with-visit and appointment-only overloads all pass nulls into the
		// three-argument form below.
		return getAppointmentDetailFragment(item, null, null);
	}

	/** Returns a Fragment instance for the appointment detail page for an appointment */
	public static Fragment getAppointmentDetailFragment(ScheduleItem item, Visit visit) {
		return NavigationActivityHelper.getAppointmentDetailFragment(item, visit, null);
	}

	/** Returns a Fragment instance for the appointment detail page for an appointment */
	public static Fragment getAppointmentDetailFragment(Appointment appointment) {
		return NavigationActivityHelper.getAppointmentDetailFragment(null, null, appointment);
	}

	/** Returns a Fragment instance for the appointment detail page for an appointment */
	public static Fragment getAppointmentDetailFragment(ScheduleItem item, Visit visit, Appointment appointment) {
		Fragment fragment = new ScheduleAppointmentDetailFragment();
		Bundle b = new Bundle();
		// Each source is optional, and a key is written only for a non-null value, so the fragment
		// can tell which case it got by checking which keys exist. For example,
		// getAppointmentDetailFragment(appointment) yields a Bundle holding only ARGS_APPOINTMENT.
		if (item != null) {
			b.putSerializable("ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM", item);
		}
		if (visit != null) {
			b.putSerializable("ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM", visit);
		}
		if (appointment != null) {
			b.putSerializable("ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT", appointment);
		}
		fragment.setArguments(b);
		return fragment;
	}

    public static Fragment getShoppingCartFragment(ArrayList<Service> services, ClassTypeObject classData,
                                                   Appointment appointmentData, ClassSchedule classSchedule,
                                                   boolean isForWaitlist) {
        Fragment fragment = new ShoppingCartFragment();

        Bundle args = new Bundle();
        // All five values are put even when null, so the keys always exist and the fragment must
        // handle null values. The wait-list flag uses a key with a GetClassesFragment prefix
        // instead of ShoppingCart, and must be read under that exact string.
        args.putParcelableArrayList("ShoppingCart.ARG_SERVICES", services);
        args.putParcelable("ShoppingCart.ARG_CLASS", classData);
        args.putBoolean("GetClassesFragment.ARG_IS_FOR_WAITLIST", isForWaitlist);
        args.putParcelable("ShoppingCart.ARG_APPOINTMENT", appointmentData);
        args.putParcelable("ShoppingCart.ARG_ENROLLMENT", classSchedule);
        fragment.setArguments(args);

        return fragment;
    }

    public static Fragment getCheckoutFragment(ArrayList<Service> services, boolean useAccountBalance, ClassTypeObject classData, Appointment appointmentData, ClassSchedule classSchedule) {

        Fragment fragment = new CheckoutFragment();

        Bundle args = new Bundle();
        // As with the cart, every key is written even for null arguments; these keys carry the
        // CheckoutFragment prefix and are distinct from the cart's keys.
        args.putParcelableArrayList("CheckoutFragment.ARG_SERVICES", services);
        args.putParcelable("CheckoutFragment.ARG_CLASS", classData);
        args.putParcelable("CheckoutFragment.ARG_APPOINTMENT", appointmentData);
        args.putParcelable("CheckoutFragment.ARG_CLASS_SCHEDULE", classSchedule);
        args.putBoolean("CheckoutFragment.ARG_USE_ACCOUNT_BALANCE", useAccountBalance);
        fragment.setArguments(args);

        return fragment;
    }


    public static Fragment getPerkvillePerksFragment(ArrayList<Perk> perks) {
        Fragment fragment = new PerkvillePerksFragment();

        Bundle args = new Bundle();
        // The perks list is stored as a Parcelable ArrayList here, while the invite and redeem
        // factories below store a list of the same type with putSerializable, so each fragment
        // must use the matching getter.
        args.putParcelableArrayList("PerkvillePerksFragment.ARGS_PERKS", perks);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getPerkvilleInviteFragment(ArrayList<Perk> perks) {
        Fragment fragment = new PerkvilleInviteFragment();
        Bundle args = new Bundle();
        // The ArrayList is stored through putSerializable, so PerkvilleInviteFragment reads it
        // back with getSerializable.
        args.putSerializable("PerkvilleInviteFragment.ARGS_PERKS", perks);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getPerkvilleRedeemPointsFragment(ArrayList<Perk> perks, PKVEntity userEntity) {
        Fragment fragment = new PerkvilleRedeemFragment();
        Bundle args = new Bundle();
        // The redeem fragment's keys carry the PerkvillePerksFragment prefix, not its own class
        // name, and must be read under these exact strings.
        args.putSerializable("PerkvillePerksFragment.ARGS_PERKS", perks);
        args.putSerializable("PerkvillePerksFragment.ARGS_PKV_ENTITY", userEntity);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getPerkvilleSubscribeFragment() {
        Fragment fragment = new PerkvilleSubscribeFragment();
        return fragment;
    }

    public static Fragment getPerkvilleVouchersFragment() {
        Fragment fragment = new PerkvilleVouchersFragment();
        return fragment;
    }

    /**
     * The profile update credit card allows the client to update
     * the credit card that they have on file.
     *
     * @return A profile update credit card fragment.
     */
    public static Fragment getProfileUpdateCCFragment() {
        Fragment fragment = new ProfileUpdateCCFragment();
        return fragment;
    }

    /**
     * The member card fragment shows the member card
     * with the client's information on it.
     *
     * @return A profile member card fragment.
     */
    public static Fragment getProfileMemberCardFragment() {
        Fragment fragment = new ProfileMemberCardFragment();
        return fragment;
    }

    /**
     * Allows the user to make updates to their personal information.
     *
     * @return profile update my info fragment
     */
    public static Fragment getProfileUpdateMyInfoFragment() {
        Fragment fragment = new ProfileUpdateMyInfoFragment();
        return fragment;
    }

    /**
     * Creates an account associated with the user.
     *
     * @return A create connect account fragment
     */
    public static Fragment getCreateConnectAccountFragment() {
        Fragment fragment = new CreateConnectAccountFragment();
        return fragment;
    }

    public static Fragment getLoginFragment() {
        // Passes a null username, so the login fragment starts without a prefilled name.
        return getLoginFragment(null);
    }

    public static Fragment getLoginFragment(@Nullable String username) {
        // LoginFragment.newInstance builds the fragment and its arguments, unlike the other
        // factories here, which fill the Bundle themselves.
        return LoginFragment.newInstance(username);
    }

    public static Fragment getForgotPasswordFragment() {
        Fragment fragment = new ForgotPasswordFragment();
        return fragment;
    }

    public static void startSplashActivity(Context context) {
        // Goes through startActivity with no flags, so the context should be an Activity.
        startActivity(context, SplashActivity.class);
    }


    public static void startCreateNewAccountForResult(Activity activity, int requestCode) {
        // Builds the same Intent as startAuthenticationActivityForResult(Activity, int); both open
        // AuthenticationActivity and return the result under requestCode.
        Intent intent = new Intent();
        intent.setClass(activity, AuthenticationActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startCreateNewAccount(Context context) {
        // Opens AuthenticationActivity through startActivity with no flags and no result, so the
        // context should be an Activity.
        startActivity(context, AuthenticationActivity.class);
    }
}
