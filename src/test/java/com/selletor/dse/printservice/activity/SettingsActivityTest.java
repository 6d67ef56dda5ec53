/*
 * Opens SettingsActivity under Robolectric and, in a single test, checks that its settings
 * fragment writes to the PreferenceFileName store, that a default PIN is already there, that the
 * about row shows the version text, and that the paper type, paper size and help rows open their
 * screen or dialog. Clicks go through the fragment's onPreferenceClick or the row's performClick,
 * and each started activity is read back from the activity's shadow.
 */
package com.selletor.dse.printservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;
import com.selletor.dse.ebridge.acme.common.main.AboutActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.PaperSizeSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.PaperTypeSettingsActivity;

import app.res.StringIds;
import c7.PrintOptionsStrings;
import printres.PrintOptionsIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The settings screen keeps its values in the store the print service reads, seeds the PIN,
     * shows the version, and opens the paper types and the privacy policy.
     */
    @Test
    public void preferencesAreKeptWhereTheServiceReadsThem() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(PrintOptionsIds.settings_container);

        // The preference is looked up by a printres key, while the stored value is read under a c7
        // key, so this ties the dialog preference to the key the service reads.
        CustomDialogPreference second = fragment.findPreference(activity.getString(printres.PrintOptionsStrings.pref_second_dialog_key));
        // setText on the preference stores the value at once; it is read back without leaving or
        // saving the screen.
        second.setText("4321");
        String stored = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE)
                .getString(activity.getString(PrintOptionsStrings.prefDepartmentCodePin), "");
        assertEquals("4321", stored);
        // Nothing in this test writes this PIN, so 1234 must come from opening the screen; the
        // empty default would fail the assertion.
        assertEquals("1234", activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE)
                .getString(activity.getString(PrintOptionsStrings.prefPin), ""));
        Preference about = fragment.findPreference(activity.getString(printres.PrintOptionsStrings.pref_about_key));
        assertEquals(AboutActivity.getVersionText(activity), about.getTitle().toString());

        fragment.onPreferenceClick(fragment.findPreference(activity.getString(printres.PrintOptionsStrings.pref_paper_type_key)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaperTypeSettingsActivity.class.getName(), started.getComponent().getClassName());
        PreferenceScreen rows = fragment.getPreferenceScreen();
        // The paper size row is found by its title, not by a key, and performClick runs whatever
        // click handling the row has.
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            if (rows.getPreference(i).getTitle().toString().equals(activity.getString(StringIds.paper_size_setting))) {
                rows.getPreference(i).performClick();
            }
        }
        // getNextStartedActivity consumes each intent it returns, so this is the paper size row's
        // intent, not the paper type intent read above.
        assertEquals(PaperSizeSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fragment.onPreferenceClick(fragment.findPreference(activity.getString(printres.PrintOptionsStrings.pref_help_key)));
        // The help row shows a dialog instead of starting an activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
