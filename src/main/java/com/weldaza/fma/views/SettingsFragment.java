/*
 * Shows the settings inside the support fragment stack. It does this by adding a platform
 * PreferenceFragment to the activity's platform fragment manager on every resume and removing it
 * on every pause, into settings_container of this fragment's layout. The inner screen reacts to
 * two preferences. Turning notifications on or off registers or unregisters the device for push
 * before the new value is saved. A language change, caught through the shared-preference listener
 * after it is saved, reapplies the language and restarts the app from the splash screen.
 */
package com.weldaza.fma.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.util.GCMHelper;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.FMAFragment;
import com.galrelor.data.services.MBAuth;

/**
 * The app settings of R.xml.activity_settings. The fragment sits in the app's (support) fragment stack and shows the
 * preference screen through the platform's PreferenceFragment while it is resumed.
 */
public class SettingsFragment extends FMAFragment {

    private PreferencesScreen preferencesScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.menu_settings);
        // A new instance is made on each resume because the one added before was removed in
        // onPause. PreferenceFragment is a platform fragment, so it goes into the activity's
        // platform fragment manager rather than the support one.
        preferencesScreen = new PreferencesScreen();
        getActivity().getFragmentManager().beginTransaction().add(R.id.settings_container, preferencesScreen).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing it here keeps a second copy from being added to the container on the next
        // onResume.
        getActivity().getFragmentManager().beginTransaction().remove(preferencesScreen).commit();
    }

    public static class PreferencesScreen extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.activity_settings);

            // Push registration must change while the old value is still stored: GCMHelper reads it.
            findPreference(getString(R.string.preference_key_notification)).setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // With no logged-in user, the device is registered with an empty
                            // client id.
                            if ((Boolean) newValue) {
                                String clientID = MBAuth.getUser() != null ? String.valueOf(MBAuth.getUser().getId()) : "";
                                GCMHelper.registerDevice(getActivity(), clientID, true);
                            } else {
                                GCMHelper.unregisterDevice(getActivity());
                            }
                            // Returning true lets the preference store the new value.
                            return true;
                        }
                    });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listens only while resumed; the matching unregister is in onPause.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // This listener runs after the new value is stored, unlike the change listener above,
            // so the language is already saved when the screens restart.
            if (getString(R.string.preference_key_language).equals(key)) {
                // Restart the app's screens so that they load the texts of the new language
                ((Application) getActivity().getApplication()).setApplicationLanguage();
                NavigationActivityHelper.startSplashActivity(getActivity());
                // Finishes the current activity so it does not stay below the new splash start.
                getActivity().finish();
            }
        }
    }
}
