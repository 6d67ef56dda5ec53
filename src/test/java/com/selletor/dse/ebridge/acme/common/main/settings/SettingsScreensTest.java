/*
 * Opens the settings activities through Robolectric the way the app starts them, takes their
 * preference fragment and works the rows by clicks, dialog buttons or direct listener calls. It
 * then checks what landed in the shared preference file or which activity was started. All tests
 * read results from one named preferences file through prefs(), and most take the fragment with
 * fragment() after setupActivity has run. Rows backed by a dialog follow one order: ask the
 * fragment to show the dialog, flush pending transactions, find the dialog fragment by its tag,
 * fill its inputs, then press the positive button.
 */
package com.selletor.dse.ebridge.acme.common.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.evlatra.AppUtils;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper.ReRiteFormat;
import com.selletor.dse.ebridge.acme.common.customlayouts.CustomDialogPreference;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selletor.dse.ebridge.acme.common.main.AboutActivity;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.discovery.subnet.SubnetSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ui.dialogs.InputDialogFragment;
import ui.dialogs.SmbAuthDialogFragment;

/** Each settings screen opened as the app opens it, and the rules its rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Tests both seed values into and read results from this named private file, so they pass only
     * if the screens use the same file name.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
    }

    /**
     * The unchecked cast lets each caller pick the fragment type; a wrong type shows up as a
     * ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(AppCompatActivity activity) {
        // Flushes the transaction that adds the fragment during activity creation; without it the
        // fragment list can still be empty and get(0) would throw.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Takes the first attached fragment, so this only works while the screen hosts exactly the
        // settings fragment at index 0.
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * With nothing stored, opening the screen writes the PIN 1234, and the reset action then
     * removes it and drops both devices.
     */
    @Test
    public void applicationSettingsSeedsThePinAndResetClearsPreferencesAndDevices() {
        ApplicationSettingsActivity activity = Robolectric.setupActivity(ApplicationSettingsActivity.class);
        String pinKey = activity.getString(StringIds.pinKey);
        assertEquals("1234", prefs().getString(pinKey, null));

        // A fake options item with id 1 is what the activity treats as the reset action here.
        activity.onOptionsItemSelected(new RoboMenuItem(1));

        BaseActivity app = (BaseActivity) activity.getApplication();
        assertFalse(prefs().contains(pinKey));
        assertNull(app.getPrintDevice());
        assertNull(app.getScanDevice());
        assertTrue(app.isReleased());
    }

    /**
     * A PIN already stored (4321) is kept rather than replaced by the 1234 seed, and both secrets
     * are shown as one bullet per character.
     */
    @Test
    public void applicationSettingsKeepsAStoredPinAndShowsThePinAndPasswordMasked() {
        String pinKey = RuntimeEnvironment.getApplication().getString(StringIds.pinKey);
        String passwordKey = RuntimeEnvironment.getApplication().getString(StringIds.passwordKey);
        // commit writes synchronously, so the values are in the file before the activity reads
        // them during creation.
        prefs().edit().putString(pinKey, "4321").putString(passwordKey, "secret").commit();
        PreferenceFragmentCompat settings = fragment(Robolectric.setupActivity(ApplicationSettingsActivity.class));
        assertEquals("4321", prefs().getString(pinKey, null));
        // Four bullets match the four characters of 4321, and the six below match the six
        // characters of the stored password.
        assertEquals("\u2022\u2022\u2022\u2022", settings.findPreference(pinKey).getSummary().toString());
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", settings.findPreference(passwordKey).getSummary().toString());
    }

    @Test
    public void applicationSettingsRowsOpenTheirScreenAndStoreTheDeviceName() {
        ApplicationSettingsActivity activity = Robolectric.setupActivity(ApplicationSettingsActivity.class);
        PreferenceFragmentCompat settings = fragment(activity);

        settings.findPreference(activity.getString(StringIds.aboutKey)).performClick();
        // The shadow records started intents, and getNextStartedActivity takes the oldest one off
        // that record.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String key = activity.getString(StringIds.deviceNameKey);
        // Asks the fragment to show the dialog for the device name row; the dialog fragment only
        // exists after the flush on the next line.
        settings.onDisplayPreferenceDialog(settings.findPreference(key));
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((InputDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG")).getDialog();
        ((EditText) dialog.findViewById(ViewIds.textInput)).setText("Desk-7");
        // Pressing OK is what stores the typed text; setting the field alone writes nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Desk-7", prefs().getString(key, null));

        // Clicking the nested screen row replaces the fragment's current screen, so
        // getPreferenceScreen now returns the advanced screen.
        settings.findPreference(activity.getString(StringIds.advancedScreenKey)).performClick();
        PreferenceScreen advanced = settings.getPreferenceScreen();
        assertEquals(activity.getString(StringIds.advancedScreenKey), advanced.getKey());
        Set<String> opened = new HashSet<>();
        // Each row is clicked in turn and its started intent is taken at once, so every row must
        // start an activity for the component to be read.
        for (int i = 0; i < advanced.getPreferenceCount(); i++) {
            advanced.getPreference(i).performClick();
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // containsAll allows extra rows on the advanced screen, as long as these three targets are
        // among them.
        assertTrue(opened.containsAll(Arrays.asList(SubnetSettingsActivity.class.getName(),
                FirebaseAnalyticsSettingsActivity.class.getName(), GoogleAnalyticsSettingsActivity.class.getName())));
    }

    /**
     * The share rows must leave the enable flag, path, credentials and the configured flag in the
     * keys the share jobs read.
     */
    @Test
    public void windowsShareRowsStoreWhatTheShareJobsRead() {
        ApplicationSettingsActivity activity = Robolectric.setupActivity(ApplicationSettingsActivity.class);
        PreferenceFragmentCompat settings = fragment(activity);
        // The stored flag starts false, so one click turns it on.
        settings.findPreference("Windows_Share_Enable").performClick();
        ((EditTextPreference) settings.findPreference("Windows_Share_Filepath")).setText("\\\\127.0.0.1\\scans");

        // The credentials dialog is only reached through onDisplayPreferenceDialog; the configured
        // flag is checked after its OK is pressed.
        settings.onDisplayPreferenceDialog(settings.findPreference("Windows_Share_Auth"));
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((SmbAuthDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG")).getDialog();
        ((EditText) dialog.findViewById(ViewIds.smbUsernameInput)).setText("scanuser");
        ((EditText) dialog.findViewById(ViewIds.smbPasswordInput)).setText("scanpass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(prefs().getBoolean("Windows_Share_Enable", false));
        assertTrue(prefs().getBoolean("Windows_Share_Configured", false));
        assertEquals("\\\\127.0.0.1\\scans", prefs().getString("Windows_Share_Filepath", null));
        assertEquals("scanuser", prefs().getString("Windows_Share_Username", null));
        assertEquals("scanpass", prefs().getString("Windows_Share_Password", null));
    }

    /**
     * Input filters on the field reject any text containing a space and cut longer text down to 96
     * characters.
     */
    @Test
    public void nfcLoginAccountRefusesSpacesIsCutAt96AndIsStored() {
        NFCAutoLoginSettingActivity activity = Robolectric.setupActivity(NFCAutoLoginSettingActivity.class);
        PreferenceFragmentCompat settings = fragment(activity);
        String key = activity.getString(StringIds.nfcDialogKey);
        settings.onDisplayPreferenceDialog(settings.findPreference(key));
        activity.getSupportFragmentManager().executePendingTransactions();
        InputDialogFragment input = (InputDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        AlertDialog dialog = (AlertDialog) input.getDialog();
        EditText edit = dialog.findViewById(ViewIds.textInput);

        edit.setText("user name");
        // The text with a space is refused whole, leaving the field empty instead of keeping part
        // of it.
        assertEquals("", edit.getText().toString());
        // Builds 100 characters of 'a'; the field keeps only the first 96.
        edit.setText(new String(new char[100]).replace('\0', 'a'));
        assertEquals(96, edit.length());
        // A valid value is set last so that OK stores it.
        edit.setText("user");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("user", prefs().getString(key, null));
    }

    /**
     * The tests call the change listeners directly, so the return value says whether the change
     * was accepted and the stored flags show its effect.
     */
    @Test
    public void analyticsSwitchesStoreTheChoice() {
        FirebaseAnalyticsSettingsActivity firebase = Robolectric.setupActivity(FirebaseAnalyticsSettingsActivity.class);
        PreferenceFragmentCompat settings = fragment(firebase);
        SwitchPreference on = settings.findPreference(firebase.getString(StringIds.firebaseSwitchKey));
        assertTrue(on.callChangeListener(true));
        assertTrue(AppUtils.isStoredFlagSet(firebase));

        GoogleAnalyticsSettingsActivity google = Robolectric.setupActivity(GoogleAnalyticsSettingsActivity.class);
        settings = fragment(google);
        SwitchPreference choice = settings.findPreference(google.getString(StringIds.googleSwitchKey));
        assertTrue(choice.callChangeListener(true));
        assertTrue(AppUtils.isStoredOptionSet(google));
        assertTrue(choice.callChangeListener(false));
        assertFalse(AppUtils.isStoredOptionSet(google));
        // Reads the private opt-out field of the GoogleAnalytics singleton; switching the choice
        // off must leave that opt-out set.
        assertTrue(ReflectionHelpers.<Boolean>getField(GoogleAnalytics.getInstance(google), "appOptOut"));
    }

    /**
     * Formats start as the default list, and a limit stops more picks once it is reached.
     */
    @Test
    public void reriteFormatsStartWithTheDefaultsAndRefuseASixthPick() {
        ReRiteFileTypesSettingsActivity activity = Robolectric.setupActivity(ReRiteFileTypesSettingsActivity.class);
        BasePreferenceActivity.SettingsFragment list = fragment(activity);
        assertEquals(new HashSet<>(Arrays.asList(ReRiteFormat.getDefaultList())), new HashSet<>(AppUtils.getEnabledFileFormats(activity)));

        CheckBoxPreference csv = list.findPreference(activity.getString(ReRiteFormat.CSV1.getPreferenceKey()));
        CheckBoxPreference pdf2 = list.findPreference(activity.getString(ReRiteFormat.PDF2.getPreferenceKey()));
        // With the defaults enabled the limit is already reached, so turning on CSV1 is refused.
        assertFalse(list.onPreferenceChange(csv, true));
        // Turning PDF2 off is accepted and frees one place, so the same CSV1 pick is then allowed.
        assertTrue(list.onPreferenceChange(pdf2, false));
        assertTrue(list.onPreferenceChange(csv, true));
    }

    @Test
    public void reriteLanguagesAndSettingsOpen() {
        ReRiteLanguagesSettingsActivity languages = Robolectric.setupActivity(ReRiteLanguagesSettingsActivity.class);
        // Opening the languages screen with nothing stored leaves as many languages enabled as
        // maxLanguageCount allows.
        assertEquals(ReRiteLanguagesSettingsActivity.maxLanguageCount, AppUtils.getEnabledLanguages(languages).size());

        // The output value is stored before the screen opens so that the row's summary is built
        // from it.
        prefs().edit().putString(RuntimeEnvironment.getApplication().getString(StringIds.prefReriteOutput), "scans@example.org").commit();
        ReRiteSettingsActivity settings = Robolectric.setupActivity(ReRiteSettingsActivity.class);
        PreferenceFragmentCompat screen = fragment(settings);
        CustomDialogPreference output = screen.findPreference(settings.getString(StringIds.prefReriteOutput));
        assertEquals("scans@example.org", output.getSummary());
    }

    /**
     * Paper picks made on the settings screens must show up in the lists the print side reads
     * through getPaperTypes and getPaperSizes.
     */
    @Test
    public void paperTypeAndSizePicksReachThePrintLists() {
        PaperTypeSettingsActivity types = Robolectric.setupActivity(PaperTypeSettingsActivity.class);
        BasePreferenceActivity.SettingsFragment list = fragment(types);
        CheckBoxPreference thick = list.findPreference(PaperTypeSettingsActivity.PaperTypeSetting.THICK.getKey());
        // setChecked persists the choice, and the expected list holds THICK alone, so no other
        // type is on at the start.
        thick.setChecked(true);
        assertEquals(Arrays.asList(PaperTypeSettingsActivity.PaperTypeSetting.THICK), PaperTypeSettingsActivity.getPaperTypes(types));

        PaperSizeSettingsActivity sizes = Robolectric.setupActivity(PaperSizeSettingsActivity.class);
        RecyclerView rows = sizes.findViewById(ViewIds.paperSizeList);
        // Measuring and laying out the list makes it bind rows; without this
        // findViewHolderForAdapterPosition finds no holder.
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        PaperSizeListBuilder.PaperSizeViewHolder first = (PaperSizeListBuilder.PaperSizeViewHolder) rows.findViewHolderForAdapterPosition(0);
        boolean wasOn = first.checkBox.isChecked();
        // Clicking the row flips the first size, so it is in the stored list afterwards only if it
        // was off before.
        first.content.performClick();
        assertEquals(!wasOn, PaperSizeSettingsActivity.getPaperSizes(sizes).stream()
                .anyMatch(size -> sizes.getString(size.getTitle()).contentEquals(first.label.getText())));
        int count = rows.getAdapter().getItemCount();
        // A width of wide is not a number, so the size is refused and no row is added.
        assertFalse(sizes.addCustomPaperSize("Poster", "wide", "200", 1));
        // With numeric width 100 and height 200 the size is accepted and the list grows by one
        // row.
        assertTrue(sizes.addCustomPaperSize("Poster", "100", "200", 1));
        assertEquals(count + 1, rows.getAdapter().getItemCount());
    }
}
