/*
 * Lists every ReRiteLanguage as a check box, with picks capped at maxLanguageCount through
 * getMaxSelections. Row titles and preference keys both come from string resources resolved with
 * getString. onNoneSelected resolves keys the same way, so its defaults land on the rows
 * onScreenReady built.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;

import app.res.LayoutIds;
import app.res.StringIds;
import res.PreferenceIds;

import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper.ReRiteLanguage;
import com.selletor.dse.ebridge.acme.common.main.Constants;

/**
 * Picks the languages the ReRite send dialog offers, up to maxLanguageCount of them; with
 * none picked, the default list is checked.
 */
public class ReRiteLanguagesSettingsActivity extends BasePreferenceActivity {

    /**
     * Handed to the base activity by getMaxSelections as the most languages that can be ticked.
     */
    public static final int maxLanguageCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.selectionListSettings);
        initialToolBar(Constants.ActionBarWorkflow.SETTINGS);
    }

    @Override
    protected int getPreferencesResId() {
        return PreferenceIds.selectionListSettings;
    }

    @Override
    protected String getDialogTitle() {
        return getString(StringIds.selectionLimitTitle);
    }

    @Override
    protected int getMaxSelections() {
        return maxLanguageCount;
    }

    @Override
    protected void onScreenReady() {
        for (ReRiteLanguage language : ReRiteLanguage.values()) {
            // The stored preference name is the resolved text of getPreferenceKey, not the
            // resource id itself.
            settingsFragment.addCheckBoxPreference(getString(language.getStringTitleId()), getString(language.getPreferenceKey()));
        }
    }

    @Override
    protected PreferenceScreen getSettingsScreen() {
        return settingsFragment.getPreferenceScreen();
    }

    @Override
    protected void onNoneSelected() {
        // Ticks each language of ReRiteLanguage.getDefaultList through its resolved key, matching
        // the row added in onScreenReady.
        for (ReRiteLanguage language : ReRiteLanguage.getDefaultList()) {
            settingsFragment.checkPreference(getString(language.getPreferenceKey()));
        }
    }
}
