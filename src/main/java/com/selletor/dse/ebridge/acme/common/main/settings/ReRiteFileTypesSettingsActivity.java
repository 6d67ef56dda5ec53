/*
 * Lists every ReRiteFormat as a check box and lets the base activity cap the picks at
 * maxFormatCount. Titles and keys are both string resources resolved with getString.
 * onNoneSelected resolves keys the same way, so the rows it ticks are the ones onScreenReady
 * created.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.os.Bundle;

import androidx.preference.PreferenceScreen;

import app.res.LayoutIds;
import app.res.StringIds;
import res.PreferenceIds;

import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper.ReRiteFormat;
import com.selletor.dse.ebridge.acme.common.main.Constants;

/**
 * Picks the ReRite output formats the send screen offers, up to maxFormatCount of them; with
 * none picked, the default list is checked.
 */
public class ReRiteFileTypesSettingsActivity extends BasePreferenceActivity {

    /**
     * Returned by getMaxSelections as the most formats that can be ticked at once.
     */
    public static final int maxFormatCount = 5;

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
        return maxFormatCount;
    }

    @Override
    protected void onScreenReady() {
        for (ReRiteFormat format : ReRiteFormat.values()) {
            // The key passes through getString, so the stored preference name is the resource
            // text, not the resource id.
            settingsFragment.addCheckBoxPreference(getString(format.getStringTitleId()), getString(format.getPreferenceKey()));
        }
    }

    @Override
    protected PreferenceScreen getSettingsScreen() {
        return settingsFragment.getPreferenceScreen();
    }

    @Override
    protected void onNoneSelected() {
        // Ticks each format of ReRiteFormat.getDefaultList, looked up by the same resolved key
        // onScreenReady used for its row.
        for (ReRiteFormat format : ReRiteFormat.getDefaultList()) {
            settingsFragment.checkPreference(getString(format.getPreferenceKey()));
        }
    }
}
