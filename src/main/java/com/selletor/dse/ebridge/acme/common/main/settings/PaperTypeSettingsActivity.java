/*
 * Builds a check-box list with one row per PaperTypeSetting and reads back which rows are on.
 * onScreenReady adds a row for each enum constant, keyed by its key string and titled by its
 * string resource, and getMaxSelections hands the base activity the limit that applies to paper
 * sizes. getPaperTypes later reads booleans under the same keys from the private
 * "PreferenceFileName" store, so the enum keys are the only link between the rows and the types
 * printing gets.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceScreen;

import app.res.LayoutIds;
import app.res.StringIds;
import res.PreferenceIds;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.util.ArrayList;

/**
 * The paper types the user offers for printing: each is switched on by the boolean preference under its key;
 * USER_TYPE (last) stands for the types named on the device, whose keys are its key plus 1 to 10.
 * The screen is a pick list of all of them, opened from the print service's settings.
 */
public class PaperTypeSettingsActivity extends BasePreferenceActivity {

    /**
     * Declaration order is both the row order on screen and the order getPaperTypes returns. Each
     * key is a boolean preference name, so renaming a key leaves the old stored choice unread and
     * that type then shows as off.
     */
    public enum PaperTypeSetting implements BasePreferenceActivity.KeyProvider {
        STATIONERY("stationery", StringIds.mediaStationery),
        RECYCLE("custom-media-type-ttec-recycle", StringIds.mediaRecycle),
        THICK("custom-media-type-ttec-thick", StringIds.mediaThick),
        THICK1("custom-media-type-ttec-thick1", StringIds.mediaThick1),
        THICK2("custom-media-type-ttec-thick2", StringIds.mediaThick2),
        THICK3("custom-media-type-ttec-thick3", StringIds.mediaThick3),
        THICK4("custom-media-type-ttec-thick4", StringIds.mediaThick4),
        THICK5("custom-media-type-ttec-thick5", StringIds.mediaThick5),
        SPECIAL1("custom-media-type-ttec-special1", StringIds.mediaSpecial1),
        SPECIAL2("custom-media-type-ttec-special2", StringIds.mediaSpecial2),
        SPECIAL3("custom-media-type-ttec-special3", StringIds.mediaSpecial3),
        SPECIAL4("custom-media-type-ttec-special4", StringIds.mediaSpecial4),
        SPECIAL5("custom-media-type-ttec-special5", StringIds.mediaSpecial5),
        SPECIAL6("custom-media-type-ttec-special6", StringIds.mediaSpecial6),
        TRANSPARENCY("transparency", StringIds.mediaTransparency),
        PLAIN1("custom-media-type-ttec-plain1", StringIds.mediaPlain1),
        PLAIN2("custom-media-type-ttec-plain2", StringIds.mediaPlain2),
        THIN("custom-media-type-ttec-thin", StringIds.mediaThin),
        ENVELOPE("envelope", StringIds.mediaEnvelope),
        ENVELOPE1("envelope1", StringIds.mediaEnvelope1),
        ENVELOPE2("custom-media-type-ttec-envelope2", StringIds.mediaEnvelope2),
        ENVELOPE3("custom-media-type-ttec-envelope3", StringIds.mediaEnvelope3),
        ENVELOPE4("custom-media-type-ttec-envelope4", StringIds.mediaEnvelope4),
        STATIONERY_B("custom-media-type-ttec-stationeryb", StringIds.mediaStationeryB),
        RECYCLE_B("custom-media-type-ttec-recycleb", StringIds.mediaRecycleB),
        THICK_B("custom-media-type-ttec-thickb", StringIds.mediaThickB),
        THICK1_B("custom-media-type-ttec-thick1b", StringIds.mediaThick1B),
        THICK2_B("custom-media-type-ttec-thick2b", StringIds.mediaThick2B),
        THICK3_B("custom-media-type-ttec-thick3b", StringIds.mediaThick3B),
        THICK4_B("custom-media-type-ttec-thick4b", StringIds.mediaThick4B),
        SPECIAL1_B("custom-media-type-ttec-special1b", StringIds.mediaSpecial1B),
        SPECIAL2_B("custom-media-type-ttec-special2b", StringIds.mediaSpecial2B),
        SPECIAL3_B("custom-media-type-ttec-special3b", StringIds.mediaSpecial3B),
        THIN_B("custom-media-type-ttec-thinb", StringIds.mediaThinB),
        ENVELOPE_B("custom-media-type-ttec-envelopeb", StringIds.mediaEnvelopeB),
        USER_TYPE("custom-media-type-ttec-usertype", StringIds.mediaUsertype1);

        /**
         * A literal preference key, used exactly as given, unlike the ReRite screens, whose keys
         * are string resources.
         */
        private final String key;
        /**
         * String resource id of the row title, resolved with getString only when onScreenReady
         * builds the rows.
         */
        private final int title;

        PaperTypeSetting(String key, int title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public int getTitle() {
            return title;
        }
    }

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
        // Reuses the count PaperSizeListBuilder reports for paper sizes, so paper types and paper
        // sizes share one cap.
        return PaperSizeListBuilder.getMaxPaperSizes();
    }

    @Override
    protected void onScreenReady() {
        // One check box per constant, in declaration order. The title is resolved here, and the
        // key is passed on unchanged.
        for (PaperTypeSetting setting : PaperTypeSetting.values()) {
            settingsFragment.addCheckBoxPreference(getString(setting.getTitle()), setting.getKey());
        }
    }

    @Override
    protected PreferenceScreen getSettingsScreen() {
        return settingsFragment.getPreferenceScreen();
    }

    @Override
    protected void onNoneSelected() {
        // No paper type is picked by default; the print panel then offers none.
    }

    /** The paper types switched on, in this order. */
    public static ArrayList<PaperTypeSetting> getPaperTypes(Context context) {
        // Reads the private "PreferenceFileName" file, the same name ReRiteSettingsFragment sets
        // for its own preferences.
        SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        ArrayList<PaperTypeSetting> enabled = new ArrayList<>();
        for (PaperTypeSetting setting : PaperTypeSetting.values()) {
            // A key that was never written reads as false, so a type counts as on only once true
            // has been stored. Example: with STATIONERY and THICK true, the result is [STATIONERY,
            // THICK], whatever order they were ticked in.
            if (prefs.getBoolean(setting.getKey(), false)) {
                enabled.add(setting);
            }
        }
        // Empty, never null, when no type is on.
        return enabled;
    }
}
