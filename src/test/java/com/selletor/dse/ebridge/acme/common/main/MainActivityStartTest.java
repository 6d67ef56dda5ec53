/*
 * Starts MainActivity under Robolectric and answers its start-up dialogs in order: EULA, privacy
 * policy, analytics agreement. Accepting all three leaves the main screen with its print and scan
 * tabs and sets the analytics preference, while declining the EULA finishes the activity.
 * Acceptance is stored in "PreferenceFileName" under keys ending in the version code, so stored
 * keys skip the dialogs and a new code asks again. Further tests check the About screen's version
 * text and that the download folder is emptied on start.
 */
package com.selletor.dse.ebridge.acme.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;


import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.evlatra.AppUtils;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the agreement dialogs in turn, then the main screen with its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preference file in which the app keeps the agreement flags.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", 0);

    /**
     * Checks that the latest dialog is showing and has the expected title, presses the button,
     * then idles so any next dialog is shown before the next call.
     */
    private AlertDialog answer(int expectedTitle, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(expectedTitle), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void acceptingTheAgreementsLeavesTheMainScreenWithBothTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        answer(StringIds.eulaTitle, DialogInterface.BUTTON_POSITIVE);
        answer(StringIds.privacyPolicyTitle, DialogInterface.BUTTON_POSITIVE);
        // The analytics dialog is the last one and must be closed after accepting it.
        assertFalse(answer(StringIds.analyticsEulaTitle, DialogInterface.BUTTON_POSITIVE).isShowing());

        TabLayout tabs = activity.findViewById(ViewIds.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(StringIds.printTabTitle), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(StringIds.scanTabTitle), tabs.getTabAt(1).getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(prefs.getBoolean(context.getString(StringIds.analyticsPrefKey), false));
        assertTrue(AppUtils.isStoredFlagSet(context));
    }

    @Test
    public void decliningTheEulaFinishesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        answer(StringIds.eulaTitle, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementKeysCarryTheVersionCode() throws Exception {
        String packageName = context.getPackageName();
        // With version code 7 and all three keys ending in 7 stored, starting shows no dialog.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 7;
        prefs.edit().putBoolean("EULA7", true).putBoolean("PrivacyPolicyEULA7", true)
                .putBoolean("GAEULA7", true).apply();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A new version asks again, starting with the EULA.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 8;
        Robolectric.buildActivity(MainActivity.class).setup();
        answer(StringIds.eulaTitle, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("EULA8", false));
    }

    @Test
    public void aboutFromTheDrawerShowsTheVersionText() {
        // versionName "5.2" must appear as "Version v5.2 (browse)".
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "5.2";
        int version = AppUtils.getVersionCode(context);
        // Pre-accepts for the current version code, so no dialog covers the main screen.
        prefs.edit().putBoolean("EULA" + version, true).putBoolean("PrivacyPolicyEULA" + version, true)
                .putBoolean("GAEULA" + version, true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        NavigationView drawer = activity.findViewById(ViewIds.navView);
        // Selects the drawer's About item directly. The intent it starts is then used to build
        // AboutActivity.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(ViewIds.navAbout));
        Intent about = shadowOf(activity).getNextStartedActivity();

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version v5.2 (browse)", ((TextView) screen.findViewById(ViewIds.versionText)).getText().toString());
    }

    /** Starting the main screen empties Download/.eBPC under the app's external files directory. */
    @Test
    public void startingTheMainScreenEmptiesTheEbpcDownloadFolder() throws Exception {
        // the paths are kept per process: cleared to follow this test's storage
        Constants.StoragePaths.externalDir = null;
        // A leftover file in that folder. Its removal after start shows the folder was emptied.
        File left = new File(context.getExternalFilesDir(null), "Download/.eBPC/left.pdf");
        left.getParentFile().mkdirs();
        assertTrue(left.createNewFile());

        Robolectric.buildActivity(MainActivity.class).setup();

        assertFalse("Download/.eBPC still holds " + left.getName(), left.exists());
    }
}
