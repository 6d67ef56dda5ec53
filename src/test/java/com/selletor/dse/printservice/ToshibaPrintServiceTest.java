package com.selletor.dse.printservice;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterInfo;

import app.evlatra.CredentialStore;
import c7.PrintOptionsStrings;
import mfpstandin.MfpStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The print service's jobs through the spooler example, against the MFP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToshibaPrintServiceTest {

    /**
     * One set of attributes serves every job; the first test checks that the tracked capabilities
     * offer A4, colour and long-edge duplex before printing with them.
     */
    private static final PrintAttributes A4_COLOUR_DUPLEX = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4).setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setDuplexMode(PrintAttributes.DUPLEX_MODE_LONG_EDGE).build();

    /** Letter is the default size here (a US locale), so the MFP is given a tray of it. */
    private static final String[] LETTER_TRAY = {"inputBins", "Tray1:iso_a4_210x297mm:stationery,Tray2:na_letter_8.5x11in:stationery"};

    /**
     * MfpStandIn.stop is static, so it needs no reference to the instance a test started.
     */
    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    /**
     * The session finds the MFP, tracking gives it its capabilities, and a job reaches it with the
     * chosen options and is completed. A settings change is used by the next job.
     */
    @Test
    public void discoveredPrinterPrintsWithTheChosenOptions() throws Exception {
        // The array fills the varargs as one key and value pair, so only the inputBins entry of
        // the configuration is replaced.
        MfpStandIn mfp = StandInMfp.start(LETTER_TRAY);
        PrintSpoolerExample host = new PrintSpoolerExample();
        host.startDiscovery();
        // PrintSpoolerExample.find compares this string with the printer's description using
        // equals, so it must match exactly, with no port or trailing slash.
        PrinterInfo printer = host.awaitPrinter("http://127.0.0.1");
        assertEquals("Front Desk MFP", printer.getName());

        PrinterCapabilitiesInfo capabilities = host.track(printer.getId()).getCapabilities();
        assertTrue(capabilities.getMediaSizes().contains(PrintAttributes.MediaSize.ISO_A4));
        // The colour modes form a bit mask, so this requires colour and monochrome together and no
        // other mode.
        assertEquals(PrintAttributes.COLOR_MODE_COLOR | PrintAttributes.COLOR_MODE_MONOCHROME, capabilities.getColorModes());
        assertTrue((capabilities.getDuplexModes() & PrintAttributes.DUPLEX_MODE_LONG_EDGE) != 0);

        // print returns only once the job is completed, failed or canceled, so the state asserted
        // here is final.
        assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(printer.getId(), A4_COLOUR_DUPLEX, 2).getState());
        String document = StandInMfp.lastDocument(mfp);
        assertThat(document, containsString("@PJL SET COPIES=2\n"));
        assertThat(document, containsString("@PJL SET PAPER=A4\n"));
        // No department code PIN has been stored yet, so the PJL carries no access code.
        assertThat(document, not(containsString("ACCESSCODE")));

        // The service is itself a Context, so these are the preferences it reads for the next job;
        // commit writes synchronously, so the value is in place before print runs.
        Context context = host.service;
        context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE).edit()
                .putString(context.getString(PrintOptionsStrings.prefDepartmentCodePin), "4321").commit();
        assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(printer.getId(), A4_COLOUR_DUPLEX, 1).getState());
        assertThat(StandInMfp.lastDocument(mfp), containsString("ACCESSCODE=4321"));
    }

    /** A printer that signs users in checks the plug-in's user first; a refused one fails the job. */
    @Test
    public void refusedAuthenticationFailsTheJob() throws Exception {
        // The tray pair is passed as two separate elements so that the authType pair can follow it
        // in the same varargs.
        MfpStandIn mfp = StandInMfp.start(LETTER_TRAY[0], LETTER_TRAY[1], "authType", "LOCAL");
        PrintSpoolerExample host = new PrintSpoolerExample();
        Context context = host.service;
        context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE).edit()
                .putString(context.getString(PrintOptionsStrings.prefUserName), "alice").commit();
        // The user name goes into preferences and the password into CredentialStore; the wrong
        // password is saved first, so the first job must fail.
        CredentialStore.savePassword(context, "alice", "wrong");
        host.startDiscovery();
        PrinterInfo printer = host.track(host.awaitPrinter("http://127.0.0.1").getId());
        // Counting before printing lets the test prove that the failed job sent no document to the
        // MFP.
        int received = mfp.getReceivedDocuments().size();

        PrintJobInfo job = host.print(printer.getId(), A4_COLOUR_DUPLEX, 1);

        assertEquals(PrintJobInfo.STATE_FAILED, job.getState());
        // The job's status is the service's failure message, read through getStatus with the
        // package manager.
        assertEquals(context.getString(PrintOptionsStrings.msgPrintJobFailed), job.getStatus(context.getPackageManager()));
        assertEquals(received, mfp.getReceivedDocuments().size());

        // Saving the right password for the same user lets the next job on the already tracked
        // printer complete.
        CredentialStore.savePassword(context, "alice", "secret");
        assertEquals(PrintJobInfo.STATE_COMPLETED, host.print(printer.getId(), A4_COLOUR_DUPLEX, 1).getState());
    }
}
