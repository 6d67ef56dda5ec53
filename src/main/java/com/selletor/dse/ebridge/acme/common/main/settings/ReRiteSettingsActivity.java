/*
 * Shows the ReRite preferences from reriteSettings in a fragment placed in the activity's fragment
 * container. The fragment keeps them in the private "PreferenceFileName" file and refreshes the
 * output and share-target summaries from their stored text on each resume. For every
 * CustomDialogPreference it opens its own text-input dialog instead of the default one, and that
 * dialog's validator copies the entered text into the summary.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import res.PreferenceIds;

import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import ui.dialogs.InputDialogFragment;

/**
 * ReRite settings: the address the converted files go to (prefReriteOutput), the share target
 * (prefReriteShareTarget) and the rows that open the format and language lists.
 */
public class ReRiteSettingsActivity extends NfcActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsActivity);

        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);

        // Replaces whatever the container holds, so a single settings fragment is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.fragmentContainer, new ReRiteSettingsFragment())
                .commit();
    }

    public static class ReRiteSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String key) {
            // Name and mode must be set before setPreferencesFromResource, so the inflated
            // preferences bind to this file rather than the default one.
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            getPreferenceManager().setSharedPreferencesName("PreferenceFileName");
            setPreferencesFromResource(PreferenceIds.reriteSettings, key);
        }

        @Override
        public void onResume() {
            super.onResume();
            for (int key : new int[]{StringIds.prefReriteOutput, StringIds.prefReriteShareTarget}) {
                // Both keys must name CustomDialogPreference rows in reriteSettings; otherwise
                // findPreference returns null and the next line throws.
                CustomDialogPreference preference = findPreference(getString(key));
                // Reloads the summary from the stored text each time the screen comes back, so it
                // shows the current value.
                preference.setSummary(preference.getText());
            }
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Other preference kinds keep the library's own dialog handling.
            if (!(preference instanceof CustomDialogPreference)) {
                super.onDisplayPreferenceDialog(preference);
                return;
            }
            // If a dialog under this tag is already showing, a second tap is ignored instead of
            // stacking two dialogs.
            if (getParentFragmentManager().findFragmentByTag("FRAGMENT_TAG") != null) {
                return;
            }
            // No input filters and plain text input, so the entry has no length or character limit
            // here.
            InputDialogFragment.Params params = new InputDialogFragment.Params.Builder()
                    .setTitle(String.valueOf(preference.getTitle()))
                    .setInputFilters(new InputFilter[0])
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .setValidator((pref, newValue, oldValue) -> {
                        // Accepts any text and shows it in the summary at once.
                        pref.setSummary(newValue);
                        return true;
                    })
                    .build();
            InputDialogFragment dialog = InputDialogFragment.newInstance(preference.getKey(), params);
            // Sets this fragment as the dialog's target, and the dialog gets the preference key
            // through newInstance.
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "FRAGMENT_TAG");
        }
    }
}
