/*
 * Settings screen with one switch for analytics collection. Flipping it stores the choice in the
 * app's preferences file and, when the shared FirebaseAnalytics instance exists, enables or
 * disables collection at once. Each time the fragment starts, the switch is reset from
 * AppUtils.isStoredFlagSet.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.res.LayoutIds;
import res.PreferenceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import app.evlatra.AppUtils;

public class FirebaseAnalyticsSettingsActivity extends NfcActivity {

    protected Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.settingsActivity);

        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragmentContainer, new FirebaseAnalyticsSettingsActivity.FirebaseAnalyticsSettingsFragment())
                .commit();
    }

    public static class FirebaseAnalyticsSettingsFragment extends PreferenceFragmentCompat {
        private SwitchPreference switchPreference;
        private SharedPreferences sharedPrefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceManager manager = getPreferenceManager();

            manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            manager.setSharedPreferencesName("PreferenceFileName");

            // Looked up after super.onCreate, which has already inflated the preference XML.
            switchPreference = (SwitchPreference) findPreference(getString(StringIds.firebaseSwitchKey));
            // The listener reads sharedPrefs only when the user flips the switch, which happens
            // after onCreate has assigned it below.
            switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isValueTrue = (boolean)newValue;
                    // commit writes synchronously, so the stored key is saved before collection is
                    // toggled.
                    sharedPrefs.edit().putBoolean(getString(StringIds.firebaseStoredKey), isValueTrue).commit();

                    final FirebaseAnalytics fa = BaseActivity.analytics;
                    // Collection is only toggled when the application has created the analytics
                    // instance; the stored choice is saved either way.
                    if (null != fa) {
                        fa.setAnalyticsCollectionEnabled(isValueTrue);
                    }

                    // Returning true lets the switch keep its new checked state.
                    return true;
                }
            });

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("PreferenceFileName", 0);
        }

        @Override
        public void onStart() {
            super.onStart();
            // On every start, the switch's own persisted state is replaced by the stored flag.
            switchPreference.setChecked(AppUtils.isStoredFlagSet(getActivity()));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            setPreferencesFromResource(PreferenceIds.firebaseSettings, key);
        }
    }
}
