/*
 * Shows a settings screen of checkbox preferences and caps how many may be checked at once. The
 * subclass supplies the cap, the layout resource, the dialog title and the target screen. onCreate
 * installs SettingsFragment, whose own onCreate pulls those values from the hosting activity,
 * zeroes its counter and calls onScreenReady so the subclass can add items through
 * addCheckBoxPreference or checkPreference. The fragment keeps selectedCount in step with the
 * boxes and refuses any check past the cap, showing limitDialog instead.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import app.res.StringIds;
import app.res.ViewIds;
import app.evlatra.AppUtils;
import app.evlatra.PlistSettingsParser;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

/**
 * Base class for preference activities that show checkbox items of which only
 * a limited number may be selected at the same time.
 */
public abstract class BasePreferenceActivity extends NfcActivity {
    protected SettingsFragment settingsFragment;

    protected abstract int getPreferencesResId();

    protected abstract String getDialogTitle();

    protected abstract int getMaxSelections();

    protected abstract void onScreenReady();

    protected abstract PreferenceScreen getSettingsScreen();

    protected abstract void onNoneSelected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // commit() is asynchronous, so the fragment's onCreate, which calls back into the abstract
        // methods, runs after this onCreate returns.
        settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().
                replace(ViewIds.settingsContainer, settingsFragment).
                commit();
    }

    public interface KeyProvider {
        String getKey();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
        protected AlertDialog limitDialog;
        protected int selectedCount;
        private int maxSelections;
        private PreferenceScreen screen;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public SettingsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BasePreferenceActivity activity = (BasePreferenceActivity) getActivity();

            maxSelections = activity.getMaxSelections();

            // The checkbox states are kept in a dedicated preferences file.
            PreferenceManager prefMgr = getPreferenceManager();
            // PaperSizeItem.getPrefs opens a file under the same name, so both read and write the
            // same checkbox flags.
            prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);
            prefMgr.setSharedPreferencesName("PreferenceFileName");

            setPreferencesFromResource(activity.getPreferencesResId(), null);

            limitDialog = AppUtils.createOkDialog(activity,
                    activity.getDialogTitle(),
                    String.format(getString(StringIds.selectionLimitMessage), maxSelections));

            screen = activity.getSettingsScreen();
            // Zeroed before onScreenReady because the items the subclass adds there are counted by
            // addCheckBoxPreference and checkPreference.
            selectedCount = 0;
            activity.onScreenReady();

            if (!hasSelection()) {
                activity.onNoneSelected();
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            BasePreferenceActivity activity = (BasePreferenceActivity) getActivity();

            setPreferencesFromResource(activity.getPreferencesResId(), rootKey);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Refuse a new check once the limit is reached
            if (selectedCount >= maxSelections && !((CheckBoxPreference) preference).isChecked()) {
                limitDialog.show();
                return false;
            }

            selectedCount = ((CheckBoxPreference) preference).isChecked() ? selectedCount - 1 : selectedCount + 1;
            return true;
        }

        /**
         * Counts the box if its stored state is checked and room remains. Once the cap is reached,
         * every further box is set unchecked. Example: with a cap of 2 and three stored checked
         * boxes, the first two raise selectedCount to 2 and the third is set to false.
         */
        protected void addCheckBoxPreference(String title, String key) {
            CheckBoxPreference checkBoxPref = new CheckBoxPreference(getActivity());
            checkBoxPref.setTitle(title);
            checkBoxPref.setKey(key);
            checkBoxPref.setOnPreferenceChangeListener(this);
            screen.addPreference(checkBoxPref);

            // Read after addPreference, because the saved value is loaded when the preference is
            // attached to the screen.
            if (checkBoxPref.isChecked() && selectedCount < maxSelections) {
                selectedCount++;
                return;
            }

            if (selectedCount >= maxSelections) {
                checkBoxPref.setChecked(false);
            }
        }

        /**
         * Counts only when the state actually changes, so repeated calls for one key add one.
         */
        protected void checkPreference(String key) {
            TwoStatePreference pref = (CheckBoxPreference) findPreference(key);
            if (!pref.isChecked()) {
                pref.setChecked(true);
                selectedCount++;
            }
        }

        protected PlistSettingsParser getAppSettings() {
            return ((BaseActivity) getActivity().getApplication()).getSettings();
        }

        protected boolean hasSelection() {
            return selectedCount > 0;
        }
    }
}
