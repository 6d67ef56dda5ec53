package com.selletor.dse.ebridge.acme.common.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.evlatra.AppUtils;
import app.res.LayoutIds;
import res.PreferenceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.customlayouts.AuthenticationPreference;
import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;
import com.selletor.dse.ebridge.acme.common.main.crashhandled.CrashHandledActivity;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import ui.dialogs.AuthenticationDialogFragment;
import ui.dialogs.InputDialogFragment;

/**
 * Settings screen that hosts ApplicationSettingsFragment and offers a menu item to reset settings.
 */
public class ApplicationSettingsActivity extends NfcActivity {
    /**
     * Static, so the fragment can reach it without an activity reference; it holds the manager of
     * the most recently created instance.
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

        fragmentManager = getSupportFragmentManager();
        fragmentManager.m()
                .p(ViewIds.fragmentContainer, new ApplicationSettingsFragment())
                .h();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is matched in onOptionsItemSelected.
        menu.add(0, 1, 0, StringIds.menuResetSettings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs the base handling first, so the home item still navigates back; the result is
        // ignored here.
        super.onOptionsItemSelected(item);

        new StringBuilder().append("item Id: ").append(item.getItemId());
        switch (item.getItemId()) {
            // Resets the preferences and the devices, then clears both device flags.
            case 1:
                mGlobalState.resetPreferences();

                mGlobalState.resetDevices();

                mGlobalState.setPrimaryFlag(false);

                mGlobalState.setSecondaryFlag(false);
                return true;
        }
        return false;
    }

    public static class ApplicationSettingsFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
        protected CustomDialogPreference passwordPreference;
        protected CustomDialogPreference pinPreference;
        protected CustomDialogPreference deviceNamePreference;
        protected AuthenticationPreference authenticationPreference;
        protected Preference updatePreference;
        protected Preference accountPreference;
        protected Preference aboutPreference;
        protected Preference wirelessPreference;
        protected Preference windowsSharePreference;
        protected Preference nfcAutoLoginPreference;
        protected Preference nfcTapPreference;

        @Override
        public void B0(Bundle savedInstanceState) {
            super.B0(savedInstanceState);
            PreferenceManager manager = h2();

            // Points the preference manager at the same private file the activity reads through
            // m_AppPrefs.
            manager.s(Context.MODE_PRIVATE);
            manager.t("PreferenceFileName");

            accountPreference = f(d0(StringIds.accountKey));
            aboutPreference = f(d0(StringIds.aboutKey));
            wirelessPreference = f(d0(StringIds.wirelessKey));
            //Remove the removable pref if the platform is not restricted
            if (!PlatformEnvironment.getInstance().isRestricted()) {
                PreferenceScreen advancedPrefScreen = (PreferenceScreen) f(d0(StringIds.advancedScreenKey));
                advancedPrefScreen.T0(f(d0(StringIds.removablePrefKey)));
            }

            updatePreference = f(d0(StringIds.updateKey));
            windowsSharePreference = f(d0(StringIds.windowsShareKey));
            nfcAutoLoginPreference = f(d0(StringIds.nfcAutoLoginPreferenceKey));
            nfcTapPreference =  f(d0(StringIds.nfcTapKey));

            authenticationPreference = (AuthenticationPreference) f(d0(StringIds.authenticationKey));
            deviceNamePreference = (CustomDialogPreference) f(d0(StringIds.deviceNameKey));
            passwordPreference = (CustomDialogPreference) f(d0(StringIds.passwordKey));
            pinPreference = (CustomDialogPreference) f(d0(StringIds.pinKey));
            // A missing or empty PIN value is replaced by the default "1234".
            if(pinPreference.R0() == null || pinPreference.R0().isEmpty()) {
                pinPreference.S0("1234");
            }
        }

        @Override
        public void W0() {
            super.W0();
            // Assumes the host is a CrashHandledActivity. Stored values are shown as summaries,
            // falling back to each preference's current value.
            SharedPreferences sharedPrefs = ((CrashHandledActivity) v()).m_AppPrefs;
            authenticationPreference.B0(sharedPrefs.getString(d0(StringIds.authenticationKey), authenticationPreference.R0()));
            deviceNamePreference.B0(sharedPrefs.getString(d0(StringIds.deviceNameKey), deviceNamePreference.R0()));
            passwordPreference.B0(sharedPrefs.getString(d0(StringIds.passwordKey), passwordPreference.R0()));
            pinPreference.B0(sharedPrefs.getString(d0(StringIds.pinKey), pinPreference.R0()));
            wirelessPreference.A0(AppUtils.isAutoSignInEnabled(v())
                    ? StringIds.stateOn
                    : StringIds.stateOff);

            boolean isNfcService = AppUtils.hasNfcService(v());
            boolean isHceService = AppUtils.hasNfcHceFeature(v());

            // NFC rows are disabled and marked unsupported unless both the NFC service and HCE are
            // present.
            if (!isNfcService || !isHceService) {
                nfcAutoLoginPreference.A0(StringIds.nfcUnsupported);
                nfcAutoLoginPreference.p0(false);
            } else if (!isNfcService || AppUtils.isNfcEnabled(v())) {
                nfcAutoLoginPreference.A0(AppUtils.getBooleanPreference(v(), StringIds.nfcAutoLoginEnabledKey)
                        ? StringIds.stateOn
                        : StringIds.stateOff);
                nfcAutoLoginPreference.p0(true);
            } else {
                nfcAutoLoginPreference.A0(StringIds.nfcAutoLoginUnavailable);
                nfcAutoLoginPreference.p0(false);
            }

            // Uses the same three-way rule as the auto-login row.
            if (!isNfcService || !isHceService) {
                nfcTapPreference.A0(StringIds.nfcUnsupported);
                nfcTapPreference.p0(false);
            } else if (!isNfcService || AppUtils.isNfcEnabled(v())) {
                nfcTapPreference.A0(AppUtils.getBooleanPreference(v(), StringIds.nfcTapEnabledKey)
                        ? StringIds.stateOn
                        : StringIds.stateOff);
                nfcTapPreference.p0(true);
            } else {
                nfcTapPreference.A0(StringIds.nfcAutoLoginUnavailable);
                nfcTapPreference.p0(false);
            }

            windowsSharePreference.A0(((CrashHandledActivity) v()).m_AppPrefs.getBoolean("Windows_Share_Enable", false)
                    ? StringIds.stateOn
                    : StringIds.stateOff);
        }

        @Override
        public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
            return false;
        }

        @Override
        public void i(Preference preference) {
            // While a dialog with this tag is showing, further clicks are ignored so the dialog
            // does not open twice.
            if (ApplicationSettingsActivity.getSettingsFragmentManager().j0("FRAGMENT_TAG") != null) {
                return;
            }

            PreferenceDialogFragmentCompat preferenceDialogFragmentCompat = null;
            //AuthenticationPrefs
            if (preference.q().equals(d0(StringIds.authenticationKey))) {
                preferenceDialogFragmentCompat = AuthenticationDialogFragment.newInstance(preference.q());

            //DeviceNamePrefs
            } else if (preference.q().equals(d0(StringIds.deviceNameKey))) {
                // Device name and password allow alphanumeric input only, at most 63 characters.
                InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                        .setTitle(d0(StringIds.deviceNameTitle))
                        .setInputFilters(new InputFilter[]{
                                Constants.InputFilters.alphanumericFilter,
                                new InputFilter.LengthFilter(63)
                        })
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .build();

                preferenceDialogFragmentCompat = InputDialogFragment.newInstance(preference.q(), params);

            //PasswordPrefs
            } else if (preference.q().equals(d0(StringIds.passwordKey))) {
                InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                        .setTitle(d0(StringIds.passwordTitle))
                        .setInputFilters(new InputFilter[]{
                                Constants.InputFilters.alphanumericFilter,
                                new InputFilter.LengthFilter(63)
                        })
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .build();

                preferenceDialogFragmentCompat = InputDialogFragment.newInstance(preference.q(), params);

            //PinPrefs
            } else if (preference.q().equals(d0(StringIds.pinKey))) {
                // The PIN accepts printable ASCII up to 63 characters and must not be empty.
                InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                        .setTitle(d0(StringIds.pinTitle))
                        .setMessage(d0(StringIds.pinMessage))
                        .setInputFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(63),
                                Constants.InputFilters.asciiPrintableFilter
                        })
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .setRequireInput(true)
                        .build();

                preferenceDialogFragmentCompat = InputDialogFragment.newInstance(preference.q(), params);
            }

            if (preferenceDialogFragmentCompat != null) {
                // Makes this fragment the dialog's target, so the dialog result comes back to this
                // preference screen.
                preferenceDialogFragmentCompat.W1(this, 0);
                preferenceDialogFragmentCompat.r2(ApplicationSettingsActivity.getSettingsFragmentManager(), "FRAGMENT_TAG");
            } else {
                // Any other dialog preference falls back to the library's default dialog handling.
                super.i(preference);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            u2(PreferenceIds.applicationSettings, key);
        }
    }
}
