/*
 * Main settings screen. The activity hosts one preference fragment bound to the app's private
 * preferences file, and adds a menu item that resets preferences and releases the shared print and
 * scan devices. The fragment caches its preferences in onCreate and refreshes their summaries from
 * stored values and NFC capability in onResume. It opens custom dialogs for the authentication,
 * device name, password, PIN and SMB authentication entries. The activity keeps its fragment
 * manager in a static field so the fragment can show those dialogs under one shared tag, which
 * also blocks a second dialog while one is showing. Nested screens open in place through the
 * activity's onPreferenceStartScreen.
 */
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
import com.selletor.dse.ebridge.acme.common.customlayouts.SmbAuthenticationPreference;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;
import com.selletor.dse.ebridge.acme.common.main.crashhandled.CrashHandledActivity;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import ui.dialogs.AuthenticationDialogFragment;
import ui.dialogs.SmbAuthDialogFragment;
import ui.dialogs.InputDialogFragment;

public class ApplicationSettingsActivity extends NfcActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /**
     * Set in onCreate and read by the fragment through getSettingsFragmentManager, so it holds the
     * manager of the most recently created instance.
     */
    private static FragmentManager fragmentManager;

    static FragmentManager getSettingsFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsActivity);

        // The SETTINGS workflow gives an up arrow instead of the drawer toggle.
        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, new ApplicationSettingsFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one matched in onOptionsItemSelected.
        menu.add(0, 1, 0, StringIds.menuResetSettings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class runs first, so the up arrow still navigates back; its return value is not
        // used.
        super.onOptionsItemSelected(item);

        new StringBuilder().append("item Id: ").append(item.getItemId());
        switch (item.getItemId()) {
            case 1:
                // Reset restores the preferences, releases both shared devices and clears the busy
                // and waiting flags, then consumes the item.
                mGlobalState.resetPreferences();

                mGlobalState.releasePrintDevice();

                mGlobalState.releaseScanDevice();

                mGlobalState.setBusy(false);

                mGlobalState.setWaiting(false);
                return true;
        }
        // Any other item, including home after the base class has handled it, returns false.
        return false;
    }

    /**
     * The fragment is not its own callback fragment, so the library asks the activity to open a
     * nested screen (Advanced); it replaces the shown page.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen) {
        caller.setPreferenceScreen(screen);
        return true;
    }

    /**
     * Settings page fragment. Its fields hold the preferences whose summaries or dialogs it
     * manages; they are looked up once in onCreate, after super.onCreate has inflated the XML
     * through onCreatePreferences.
     */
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
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceManager manager = getPreferenceManager();

            manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            manager.setSharedPreferencesName("PreferenceFileName");

            accountPreference = findPreference(getString(StringIds.accountKey));
            aboutPreference = findPreference(getString(StringIds.aboutKey));
            wirelessPreference = findPreference(getString(StringIds.wirelessKey));
            //Remove the removable pref if the platform is not restricted
            if (!PlatformEnvironment.getInstance().isRestricted()) {
                // The removable entry lives inside the Advanced sub-screen, so it is removed from
                // that screen rather than from the root.
                PreferenceScreen advancedPrefScreen = (PreferenceScreen) findPreference(getString(StringIds.advancedScreenKey));
                advancedPrefScreen.removePreference(findPreference(getString(StringIds.removablePrefKey)));
            }

            updatePreference = findPreference(getString(StringIds.updateKey));
            windowsSharePreference = findPreference(getString(StringIds.windowsShareKey));
            nfcAutoLoginPreference = findPreference(getString(StringIds.nfcAutoLoginPreferenceKey));
            nfcTapPreference =  findPreference(getString(StringIds.nfcTapKey));

            authenticationPreference = (AuthenticationPreference) findPreference(getString(StringIds.authenticationKey));
            deviceNamePreference = (CustomDialogPreference) findPreference(getString(StringIds.deviceNameKey));
            passwordPreference = (CustomDialogPreference) findPreference(getString(StringIds.passwordKey));
            pinPreference = (CustomDialogPreference) findPreference(getString(StringIds.pinKey));
            // A missing or empty PIN text is seeded with a fixed default before any summary is
            // shown.
            if(pinPreference.getText() == null || pinPreference.getText().isEmpty()) {
                pinPreference.setText("1234");
            }
        }

        /** The password and PIN show as one dot a character, not as text. */
        private static String masked(String secret) {
            // Null passes through unchanged. The regex dot does not match line terminators, so
            // "abc" becomes three dots but a newline would stay as it is.
            return secret == null ? null : secret.replaceAll(".", "\u2022");
        }

        /**
         * Runs each time the page comes back to the front, so summaries reflect values changed in
         * dialogs or on other screens. Each text summary prefers the stored value and falls back
         * to the preference's own text.
         */
        @Override
        public void onResume() {
            super.onResume();
            // The cast requires the host to be a CrashHandledActivity so its m_AppPrefs can be
            // read.
            SharedPreferences sharedPrefs = ((CrashHandledActivity) getActivity()).m_AppPrefs;
            authenticationPreference.setSummary(sharedPrefs.getString(getString(StringIds.authenticationKey), authenticationPreference.getText()));
            deviceNamePreference.setSummary(sharedPrefs.getString(getString(StringIds.deviceNameKey), deviceNamePreference.getText()));
            passwordPreference.setSummary(masked(sharedPrefs.getString(getString(StringIds.passwordKey), passwordPreference.getText())));
            pinPreference.setSummary(masked(sharedPrefs.getString(getString(StringIds.pinKey), pinPreference.getText())));
            // Shows on or off from the auto sign-in flag.
            wirelessPreference.setSummary(AppUtils.isAutoSignInEnabled(getActivity())
                    ? StringIds.stateOn
                    : StringIds.stateOff);

            boolean isNfcService = AppUtils.hasNfcService(getActivity());
            boolean isHceService = AppUtils.hasNfcHceFeature(getActivity());

            // Without both NFC and host card emulation support, the entry shows as unsupported and
            // is disabled. With both, it is enabled only while NFC is switched on. For example,
            // with both features present but NFC switched off, it shows as unavailable and is
            // disabled.
            if (!isNfcService || !isHceService) {
                nfcAutoLoginPreference.setSummary(StringIds.nfcUnsupported);
                nfcAutoLoginPreference.setEnabled(false);
            } else if (!isNfcService || AppUtils.isNfcEnabled(getActivity())) {
                nfcAutoLoginPreference.setSummary(AppUtils.getBooleanPreference(getActivity(), StringIds.nfcAutoLoginEnabledKey)
                        ? StringIds.stateOn
                        : StringIds.stateOff);
                nfcAutoLoginPreference.setEnabled(true);
            } else {
                nfcAutoLoginPreference.setSummary(StringIds.nfcAutoLoginUnavailable);
                nfcAutoLoginPreference.setEnabled(false);
            }

            // The tap entry follows the same three cases, reading its own enabled flag but reusing
            // the auto-login unavailable text.
            if (!isNfcService || !isHceService) {
                nfcTapPreference.setSummary(StringIds.nfcUnsupported);
                nfcTapPreference.setEnabled(false);
            } else if (!isNfcService || AppUtils.isNfcEnabled(getActivity())) {
                nfcTapPreference.setSummary(AppUtils.getBooleanPreference(getActivity(), StringIds.nfcTapEnabledKey)
                        ? StringIds.stateOn
                        : StringIds.stateOff);
                nfcTapPreference.setEnabled(true);
            } else {
                nfcTapPreference.setSummary(StringIds.nfcAutoLoginUnavailable);
                nfcTapPreference.setEnabled(false);
            }

            // Reads a fixed literal key rather than a string resource key, and defaults to off.
            windowsSharePreference.setSummary(((CrashHandledActivity) getActivity()).m_AppPrefs.getBoolean("Windows_Share_Enable", false)
                    ? StringIds.stateOn
                    : StringIds.stateOff);
        }

        @Override
        public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
            // Returns false, leaving nested screens to the activity's callback.
            return false;
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // If a dialog with the shared tag is already showing, the request is dropped, so quick
            // repeated taps cannot stack two dialogs.
            if (ApplicationSettingsActivity.getSettingsFragmentManager().findFragmentByTag("FRAGMENT_TAG") != null) {
                return;
            }

            // The dialog is chosen by key; any preference matched by no branch falls through to
            // the library's default dialog.
            PreferenceDialogFragmentCompat preferenceDialogFragmentCompat = null;
            //AuthenticationPrefs
            if (preference.getKey().equals(getString(StringIds.authenticationKey))) {
                preferenceDialogFragmentCompat = AuthenticationDialogFragment.newInstance(preference.getKey());

            //DeviceNamePrefs
            } else if (preference.getKey().equals(getString(StringIds.deviceNameKey))) {
                // The device name is filtered by Constants.InputFilters.alphanumericFilter and
                // capped at 63 characters; the visible-password variation shows the typed text.
                InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                        .setTitle(getString(StringIds.deviceNameTitle))
                        .setInputFilters(new InputFilter[]{
                                Constants.InputFilters.alphanumericFilter,
                                new InputFilter.LengthFilter(63)
                        })
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .build();

                preferenceDialogFragmentCompat = InputDialogFragment.newInstance(preference.getKey(), params);

            //PasswordPrefs
            } else if (preference.getKey().equals(getString(StringIds.passwordKey))) {
                // The password uses the same filters and input type as the device name, with its
                // own title.
                InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                        .setTitle(getString(StringIds.passwordTitle))
                        .setInputFilters(new InputFilter[]{
                                Constants.InputFilters.alphanumericFilter,
                                new InputFilter.LengthFilter(63)
                        })
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .build();

                preferenceDialogFragmentCompat = InputDialogFragment.newInstance(preference.getKey(), params);

            //PinPrefs
            } else if (preference.getKey().equals(getString(StringIds.pinKey))) {
                // The PIN adds a message, uses Constants.InputFilters.asciiPrintableFilter instead
                // of the alphanumeric filter, and sets requireInput.
                InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                        .setTitle(getString(StringIds.pinTitle))
                        .setMessage(getString(StringIds.pinMessage))
                        .setInputFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(63),
                                Constants.InputFilters.asciiPrintableFilter
                        })
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        .setRequireInput(true)
                        .build();

                preferenceDialogFragmentCompat = InputDialogFragment.newInstance(preference.getKey(), params);
            } else if (preference instanceof SmbAuthenticationPreference) {
                preferenceDialogFragmentCompat = SmbAuthDialogFragment.newInstance(preference.getKey());
            }

            if (preferenceDialogFragmentCompat != null) {
                // The dialog uses its target fragment to find the preference it edits by key.
                preferenceDialogFragmentCompat.setTargetFragment(this, 0);
                // Shown on the activity's manager under the same tag that is checked at the top of
                // this method.
                preferenceDialogFragmentCompat.show(ApplicationSettingsActivity.getSettingsFragmentManager(), "FRAGMENT_TAG");
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            // Set before inflating, so the preferences read and write the app's private file
            // instead of the default shared preferences.
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            getPreferenceManager().setSharedPreferencesName("PreferenceFileName");
            setPreferencesFromResource(PreferenceIds.applicationSettings, key);
        }
    }
}
