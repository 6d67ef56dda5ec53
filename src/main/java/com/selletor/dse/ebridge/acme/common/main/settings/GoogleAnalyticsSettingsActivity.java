/*
 * Settings screen with one switch for Google Analytics. A change stores the choice under its own
 * key and sets the library's app-wide opt-out to the opposite value, so checked means tracking is
 * allowed. On each start, the switch is reset from AppUtils.isStoredOptionSet.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import res.PreferenceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

public class GoogleAnalyticsSettingsActivity extends NfcActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsActivity);

        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragmentContainer, new GoogleAnalyticsSettingsFragment())
                .commit();
    }

    public static class GoogleAnalyticsSettingsFragment extends PreferenceFragmentCompat {
        private SwitchPreference switchPreference;
        private SharedPreferences sharedPrefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            PreferenceManager manager = getPreferenceManager();
            manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            manager.setSharedPreferencesName("PreferenceFileName");

            switchPreference = (SwitchPreference) findPreference(getString(StringIds.googleSwitchKey));
            // The listener reads sharedPrefs only when the switch changes, which is after onCreate
            // has assigned it below.
            switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = (boolean)newValue;
                    sharedPrefs.edit().putBoolean(getString(StringIds.googleStoredKey), isChecked).commit();
                    // Opt-out is the inverse of the switch; for example, unchecking passes true,
                    // which stops data from being sent.
                    GoogleAnalytics.getInstance(getActivity().getApplicationContext()).setAppOptOut(!isChecked);

                    // Returning true lets the switch keep its new checked state.
                    return true;
                }
            });

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("PreferenceFileName", 0);
        }

        @Override
        public void onStart() {
            super.onStart();
            // On every start, the switch's own persisted state is replaced by the stored option.
            switchPreference.setChecked(AppUtils.isStoredOptionSet(getActivity()));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            setPreferencesFromResource(PreferenceIds.googleSettings, key);
        }
    }
}
