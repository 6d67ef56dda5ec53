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
     * Static so the fragment can detect an open dialog; it holds the manager of the latest
     * instance.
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
        getSupportFragmentManager().m()
                .p(ViewIds.fragmentContainer, settingsFragment)
                .h();
    }

    public static class NFCAutoLoginSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private SwitchPreference switchPreference;
        private CustomDialogPreference dialogPreference;

        /**
         * Rejects a whole insertion that holds a line separator, a space, a character that encodes
         * to more than one byte in the default charset, or a surrogate. The value is capped at 96
         * characters.
         */
        private static InputFilter[] createInputFilters() {
            return new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            String lineDelimiter = System.getProperty("line.separator");

                            if (source.toString().contains(lineDelimiter)) {
                                // Returning "" drops the whole inserted text, not just the
                                // offending character.
                                return "";
                            }

                            for (int i = start; i < end; i++) {
                                if (Character.toString(source.charAt(i)).getBytes().length > 1 || source.charAt(i) == 0x20) {
                                    return "";
                                }
                            }

                            for (int i = start; i < end; i++) {
                                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                                    return "";
                                }
                            }

                            // Returning null keeps the input unchanged.
                            return null;
                        }
                    },
                    new InputFilter.LengthFilter(96)
            };
        }

        /**
         * A saved instance value takes priority over the stored preference, so an unsaved toggle
         * survives recreation.
         */
        private void restoreState(Bundle savedInstanceState) {
            boolean isChecked = (savedInstanceState != null) && savedInstanceState.containsKey("isNFCAutoLoginEnabled")
                    ? savedInstanceState.getBoolean("isNFCAutoLoginEnabled")
                    : AppUtils.getBooleanPreference(v(), StringIds.nfcAutoLoginEnabledKey);
            switchPreference.L0(isChecked);
        }

        @Override
        public void B0(Bundle savedInstanceState) {
            super.B0(savedInstanceState);
            PreferenceManager manager = h2();

            manager.s(Context.MODE_PRIVATE);
            manager.t("PreferenceFileName");

            switchPreference = (SwitchPreference)f(d0(StringIds.nfcAutoLoginEnabledKey));

            dialogPreference = (CustomDialogPreference)f(d0(StringIds.nfcDialogKey));
            dialogPreference.x0(this);
            // The dialog row depends on the switch's key, so it follows the switch's state.
            dialogPreference.o0(switchPreference.q());
            restoreState(savedInstanceState);
        }

        @Override
        public void W0() {
            super.W0();
            CharSequence summary = dialogPreference.R0();
            // A null summary is shown as "".
            dialogPreference.B0(((summary == null) || summary.toString().isEmpty()) ? "" : summary);
        }

        @Override
        public void X0(Bundle outState) {
            super.X0(outState);
            // Saves the current switch state for restoreState to read back.
            outState.putBoolean("isNFCAutoLoginEnabled", switchPreference.K0());
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            CharSequence text = (CharSequence)value;
            if (preference.q().equals(d0(StringIds.nfcDialogKey))) {
                // Shows the entered text as the summary; any other key rejects the change.
                preference.B0(text);
                return true;
            }

            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        @Override
        public void i(Preference preference) {
            // Ignores the click while a dialog with this tag is already showing.
            if (NFCAutoLoginSettingActivity.getSettingsFragmentManager().j0("FRAGMENT_TAG") != null) {
                return;
            }

            InputDialogFragment fragmentDialog = null;
            if (preference.q().equals(d0(StringIds.nfcDialogKey))) {
                InputDialogFragment.Params params = new InputDialogFragment.Params();
                params.title = d0(StringIds.nfcDialogTitle);
                params.inputFilters = createInputFilters();
                params.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                fragmentDialog = InputDialogFragment.newInstance(preference.q(), params);
            }

            if (fragmentDialog != null) {
                fragmentDialog.W1(this, 0);
                fragmentDialog.r2(NFCAutoLoginSettingActivity.getSettingsFragmentManager(), "FRAGMENT_TAG");
            } else {
                super.i(preference);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            u2(PreferenceIds.nfcAutoLoginSettings, key);
        }
    }
}
