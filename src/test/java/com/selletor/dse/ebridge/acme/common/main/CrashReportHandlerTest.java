/*
 * Checks the crash handler the app installs as the default uncaught-exception handler once a main
 * screen exists. Calling that handler directly must write a report to EBPC_Crash_Reports, kill the
 * process as recorded by Robolectric, and start MainActivity again, which then toasts the crash
 * message. The second test checks that the handler still reports after an older main screen is
 * destroyed while a newer one remains. acceptTheAgreements sets the agreement flags so that
 * MainActivity opens its normal screen.
 */
package com.selletor.dse.ebridge.acme.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;


import app.evlatra.AppUtils;
import app.res.StringIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash on the main screen leaves a report file and restarts the main screen with its notice. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportHandlerTest {

    Context context;

    @Before
    public void acceptTheAgreements() {
        context = RuntimeEnvironment.getApplication();
        // The agreement flags are keyed by the app's version code.
        int version = AppUtils.getVersionCode(context);
        context.getSharedPreferences("PreferenceFileName", 0).edit().putBoolean("EULA" + version, true)
                .putBoolean("PrivacyPolicyEULA" + version, true).putBoolean("GAEULA" + version, true).apply();
    }

    @Test
    public void aCrashWritesAReportAndRestartsTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The handler is called directly rather than by throwing, so the test thread survives to
        // check its effects.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom in test"));

        File[] reports = new File(Constants.StoragePaths.externalDir, "EBPC_Crash_Reports").listFiles();
        // Exactly one report is expected, so the folder must start empty; the other test deletes
        // the reports it reads.
        assertEquals(1, reports.length);
        // Names are a four-digit year followed by five two-digit fields, underscore-separated,
        // ending in .txt.
        assertTrue(reports[0].getName().matches("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.txt"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("java.lang.IllegalStateException: boom in test"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Building the restart intent's activity is what shows the crash toast.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertTrue(ShadowToast.showedToast(context.getString(StringIds.crashMessage)));
    }

    @Test
    public void aCrashIsStillReportedAfterAnOlderScreenCloses() throws Exception {
        // Two main screens exist and the older one is destroyed before the crash.
        ActivityController<MainActivity> older = Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        older.pause().stop().destroy();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom after close"));

        // The report folder is shared by the tests of this process, so it is emptied afterwards.
        boolean reported = false;
        // reported stays true once any file holds this message, and every file is deleted whatever
        // it holds.
        for (File report : new File(Constants.StoragePaths.externalDir, "EBPC_Crash_Reports").listFiles()) {
            reported |= new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("boom after close");
            report.delete();
        }
        assertTrue(reported);
    }
}
