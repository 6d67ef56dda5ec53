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

import tracking.AnalyticsTracker;

public class GoogleAnalyticsSettingsActivity extends NfcActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsActivity);

        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        getSupportFragmentManager().m()
                .p(ViewIds.fragmentContainer, new GoogleAnalyticsSettingsFragment())
                .h();
    }

    public static class GoogleAnalyticsSettingsFragment extends PreferenceFragmentCompat {
        private SwitchPreference switchPreference;
        private SharedPreferences sharedPrefs;

        @Override
        public void B0(Bundle savedInstanceState) {
            super.B0(savedInstanceState);

            PreferenceManager manager = h2();
            manager.s(Context.MODE_PRIVATE);
            manager.t("PreferenceFileName");

            switchPreference = (SwitchPreference) f(d0(StringIds.googleSwitchKey));
            switchPreference.x0(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = (boolean)newValue;
                    // The switch means "enabled", so the tracker's opt-out is set to the inverse
                    // of it.
                    sharedPrefs.edit().putBoolean(d0(StringIds.googleStoredKey), isChecked).commit();
                    AnalyticsTracker.getInstance(v().getApplicationContext()).setOptOut(!isChecked);

                    return true;
                }
            });

            sharedPrefs = v().getApplicationContext().getSharedPreferences("PreferenceFileName", 0);
        }

        @Override
        public void Y0() {
            super.Y0();
            // Refreshes the switch from the stored option each time the screen is shown.
            switchPreference.L0(AppUtils.isStoredOptionSet(v()));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            u2(PreferenceIds.googleSettings, key);
        }
    }
}
