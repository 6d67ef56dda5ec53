/*
 * Settings screen for NFC auto login. A switch enables the feature and a dependent text entry
 * holds its value; the library disables that entry while the switch is off. The activity keeps its
 * fragment manager in a static field so the fragment can show the custom input dialog under one
 * tag and refuse a second one. The switch state survives recreation through the saved instance
 * bundle and otherwise falls back to the stored preference. The entry's summary mirrors its text
 * on resume and on every accepted change.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import res.PreferenceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import ui.dialogs.InputDialogFragment;

public class NFCAutoLoginSettingActivity extends NfcActivity {

    /**
     * Set in onCreate and read by the fragment when showing its dialog.
     */
    private static FragmentManager fragmentManager;

    static FragmentManager getSettingsFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsActivity);

        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        NFCAutoLoginSettingFragment settingsFragment = new NFCAutoLoginSettingFragment();
        fragmentManager = getSupportFragmentManager();
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragmentContainer, settingsFragment)
                .commit();
    }

    public static class NFCAutoLoginSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private SwitchPreference switchPreference;
        private CustomDialogPreference dialogPreference;

        /**
         * Builds a fresh pair for each dialog: a rejecting filter, then a 96-character cap. The
         * first filter drops the whole typed chunk if it contains the line separator, a space, or
         * any character whose default-charset encoding is longer than one byte; returning null
         * keeps the input as typed. For example, pasting "ab c" is dropped entirely, while "abc"
         * passes.
         */
        private static InputFilter[] createInputFilters() {
            return new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            String lineDelimiter = System.getProperty("line.separator");

                            if (source.toString().contains(lineDelimiter)) {
                                return "";
                            }

                            for (int i = start; i < end; i++) {
                                if (Character.toString(source.charAt(i)).getBytes().length > 1 || source.charAt(i) == 0x20) {
                                    return "";
                                }
                            }

                            for (int i = start; i < end; i++) {
                                // Characters outside the basic plane, such as emoji, arrive as
                                // surrogate pairs and are rejected here as well.
                                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                                    return "";
                                }
                            }

                            return null;
                        }
                    },
                    new InputFilter.LengthFilter(96)
            };
        }

        /**
         * A value saved in the bundle wins, so the switch state at recreation is kept; otherwise
         * the stored auto-login preference is used.
         */
        private void restoreState(Bundle savedInstanceState) {
            boolean isChecked = (savedInstanceState != null) && savedInstanceState.containsKey("isNFCAutoLoginEnabled")
                    ? savedInstanceState.getBoolean("isNFCAutoLoginEnabled")
                    : AppUtils.getBooleanPreference(getActivity(), StringIds.nfcAutoLoginEnabledKey);
            switchPreference.setChecked(isChecked);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceManager manager = getPreferenceManager();

            manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            manager.setSharedPreferencesName("PreferenceFileName");

            // Looked up after super.onCreate, which has already inflated the preference XML.
            switchPreference = (SwitchPreference)findPreference(getString(StringIds.nfcAutoLoginEnabledKey));

            dialogPreference = (CustomDialogPreference)findPreference(getString(StringIds.nfcDialogKey));
            dialogPreference.setOnPreferenceChangeListener(this);
            // Makes the text entry depend on the switch, so it is disabled whenever the switch is
            // unchecked.
            dialogPreference.setDependency(switchPreference.getKey());
            // Must come after the switch lookup, because it sets that switch's checked state.
            restoreState(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            CharSequence summary = dialogPreference.getText();
            // A null or empty text gives an empty summary.
            dialogPreference.setSummary(((summary == null) || summary.toString().isEmpty()) ? "" : summary);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stored under the key that restoreState reads back.
            outState.putBoolean("isNFCAutoLoginEnabled", switchPreference.isChecked());
        }

        /**
         * Only the dialog entry is accepted, and its new text becomes the summary at once; any
         * other key returns false, which rejects the change.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            CharSequence text = (CharSequence)value;
            if (preference.getKey().equals(getString(StringIds.nfcDialogKey))) {
                preference.setSummary(text);
                return true;
            }

            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returns false, so clicks keep their default handling.
            return false;
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // If a dialog with the shared tag is already showing, the request is dropped.
            if (NFCAutoLoginSettingActivity.getSettingsFragmentManager().findFragmentByTag("FRAGMENT_TAG") != null) {
                return;
            }

            InputDialogFragment fragmentDialog = null;
            if (preference.getKey().equals(getString(StringIds.nfcDialogKey))) {
                // Only the title, filters and input type are set on these params.
                InputDialogFragment.Params params = new InputDialogFragment.Params();
                params.title = getString(StringIds.nfcDialogTitle);
                params.inputFilters = createInputFilters();
                params.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                fragmentDialog = InputDialogFragment.newInstance(preference.getKey(), params);
            }

            if (fragmentDialog != null) {
                // The dialog uses its target fragment to find the preference it edits by key.
                fragmentDialog.setTargetFragment(this, 0);
                fragmentDialog.show(NFCAutoLoginSettingActivity.getSettingsFragmentManager(), "FRAGMENT_TAG");
            } else {
                // Preferences other than the dialog entry get the library's default dialog.
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            // Set before inflating, so the preferences use the app's private file.
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            getPreferenceManager().setSharedPreferencesName("PreferenceFileName");
            setPreferencesFromResource(PreferenceIds.nfcAutoLoginSettings, key);
        }
    }
}
