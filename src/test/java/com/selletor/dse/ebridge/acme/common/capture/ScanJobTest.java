/*
 * Drives whole scans from the app's scan screen against a local MfpStandIn device, then checks
 * what reached the device and what came back to the app. Each test first selects the scanner and
 * then opens the screen through the ScanJobs helpers, in that order. It clicks Scan and polls with
 * waitFor until a service or activity intent appears, because the job finishes off the main
 * thread. Assertions read the scan ticket and SNMP values recorded by MfpStandIn, the preview
 * intent's extras, and the image or PDF files those extras point to. The device is stopped after
 * every test, so each test starts its own.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.app;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.openScanScreen;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.pick;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.prefs;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.scanAndWaitForPreview;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.selectScanner;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.res.StringIds;
import app.res.ViewIds;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import mfpstandin.MfpStandIn;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scanning from the scan screen against the MFP stand-in: the pages, the PDF, the department code, the faults. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    /**
     * The SNMP object that the two department-code tests read back after a scan.
     */
    private static final String CODE_OID = "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1";

    /**
     * Runs after every test, pass or fail, so a device left running cannot answer the next test's
     * selectScanner.
     */
    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    @Test
    public void twoPagesAtTheChosenResolutionAndColourReachThePreview() throws Exception {
        MfpStandIn mfp = selectScanner();
        ScanSettingsActivity scan = openScanScreen();
        // Labels come from the app's own strings, so each pick matches the text the option list
        // shows. pick clicks every entry whose label matches and does nothing when none does, in
        // which case the ticket checks below fail.
        pick(scan, ViewIds.fileTypeRow, app().getString(StringIds.imageFormatId));
        pick(scan, ViewIds.colorModeRow, app().getString(StringIds.colorGrayscale8));
        pick(scan, ViewIds.resolutionRow, "300");

        // Clicks Scan and polls until the screen starts an activity; that intent is the one
        // checked at the end.
        Intent preview = scanAndWaitForPreview(scan);

        // The ticket is the request the device last received, so these checks confirm that each
        // chosen setting was actually sent, not only shown on screen.
        String ticket = mfp.getLastScanTicket();
        // Passing the ticket as the message prints the whole ticket if this first check fails.
        assertTrue(ticket, ticket.contains("<wscn:Format>jfif</wscn:Format>"));
        assertTrue(ticket.contains("<wscn:InputSource>ADF</wscn:InputSource>"));
        // Colour mode and width resolution are matched as one adjacent string, so this also checks
        // their order in the ticket.
        assertTrue(ticket.contains("<wscn:ColorProcessing>Grayscale8</wscn:ColorProcessing><wscn:Resolution><wscn:Width>300</wscn:Width>"));
        assertEquals(ScanPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> pages = preview.getStringArrayListExtra("filepaths");
        // With no adfSheets setting the device returns two sheets; ScanReviewTest asks for three
        // by setting it.
        assertEquals(2, pages.size());
        for (String page : pages) {
            BufferedImage image = ImageIO.read(new File(page));
            // One band means each saved page decodes as a single-channel image, which is how the
            // grayscale 8 choice appears in the file.
            assertEquals(1, image.getRaster().getNumBands());
            // the stand-in's automatic size (8.268 in wide) at 300 dpi
            assertEquals(2480, image.getWidth());
        }
        // Building the preview from the same intent checks that its pager takes the page list from
        // the filepaths extra unchanged.
        ScanPreviewActivity shown = Robolectric.buildActivity(ScanPreviewActivity.class, preview).setup().get();
        assertEquals(pages, shown.pagerAdapter.getFilePaths());
    }

    @Test
    public void withPdfChosenTheImagesBecomeOneTwoPagePdf() throws Exception {
        // The device offers only jfif and png, so the PDF the test expects has to be built from
        // the scanned images.
        selectScanner("scanFormats", "jfif,png");
        ScanSettingsActivity scan = openScanScreen();
        pick(scan, ViewIds.fileTypeRow, app().getString(StringIds.pdfFormatId));
        scan.findViewById(ViewIds.scanButton).performClick();

        // The one-element array lets the lambda pass the intent it found back out, since a lambda
        // may only capture effectively final locals.
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = shadowOf(scan).getNextStartedService()) != null);
        // Robolectric records started services without running them, so the PDF conversion is run
        // here by hand with the exact request the screen sent.
        Robolectric.setupService(PDFIntentService.class).onHandleIntent(request[0]);
        Intent[] preview = new Intent[1];
        waitFor(() -> (preview[0] = shadowOf(scan).getNextStartedActivity()) != null);

        assertEquals("pdf", preview[0].getStringExtra("extension"));
        List<String> files = preview[0].getStringArrayListExtra("filepaths");
        // Both pages end up in one file, checked by loading it with PDFBox and counting its pages.
        assertEquals(1, files.size());
        try (PDDocument pdf = PDDocument.load(new File(files.get(0)))) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    /** The code a user enters before the scan is set over SNMP on the models the code names. */
    @Test
    public void theDepartmentCodeIsSetOverSnmpOnANamedModel() throws Exception {
        // The code is typed into the dialog shown before the scan; the helper returns only once
        // the preview opens, so by then the device holds whatever the scan sent.
        MfpStandIn mfp = scanWithDepartmentCode("e-STUDIO2309A", "4711");

        assertEquals("4711", mfp.getSnmpValue(CODE_OID));
        assertTrue(mfp.getLastScanTicket().contains("<twscn:DepartmentCode>4711</twscn:DepartmentCode>"));
        // The entered code is also kept in the shared preferences under the department-code key.
        assertEquals("4711", prefs().getString(app().getString(StringIds.departmentCodeKey), ""));
    }

    @Test
    public void otherModelsGetTheDepartmentCodeOnlyInTheTicket() throws Exception {
        MfpStandIn mfp = scanWithDepartmentCode("e-STUDIO2515AC", "4711");

        // On this model the SNMP object is never set during the scan, and the code reaches the
        // device only inside the ticket.
        assertEquals("", mfp.getSnmpValue(CODE_OID));
        assertTrue(mfp.getLastScanTicket().contains("<twscn:DepartmentCode>4711</twscn:DepartmentCode>"));
    }

    /**
     * Selects the device, turns it into the given model in department-code mode, opens the screen,
     * answers the code dialog and waits for the preview. selectAsDepartmentCodeModel replaces the
     * device that selectScanner chose, so it runs after that call and before the screen is opened.
     */
    private static MfpStandIn scanWithDepartmentCode(String model, String code) throws Exception {
        MfpStandIn mfp = selectScanner();
        ScanJobs.selectAsDepartmentCodeModel(model);
        ScanSettingsActivity scan = openScanScreen();

        scan.findViewById(ViewIds.scanButton).performClick();
        // The code dialog is posted to the main looper, so the looper is idled before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is to the platform AlertDialog class; the androidx one is imported only for its
        // button constant.
        android.app.AlertDialog codeDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(ViewIds.codeInput)).setText(code);
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] preview = new Intent[1];
        // The preview intent itself is not used; waiting for it makes sure the scan has finished
        // before the device is inspected.
        waitFor(() -> (preview[0] = shadowOf(scan).getNextStartedActivity()) != null);
        return mfp;
    }

    /** A scanner that refuses the job, or loses it, ends the scan with the code's message and no preview. */
    @Test
    public void scannerFaultsEndInTheScanErrorMessage() throws Exception {
        // Both faults run in one test, so the final wait can check that neither job leaves a
        // watcher thread behind.
        for (String fault : new String[]{"notAcceptingJobs", "jobIdNotFound"}) {
            selectScanner("scanFault", fault);
            ScanSettingsActivity scan = openScanScreen();
            // The toast record is cleared so the wait below can match only this pass's toast, not
            // the previous pass's identical message.
            ShadowToast.reset();

            scan.findViewById(ViewIds.scanButton).performClick();
            waitFor(() -> app().getString(StringIds.scan_error).equals(ShadowToast.getTextOfLatestToast()));

            // No started activity means no preview opened for the failed job.
            assertNull(shadowOf(scan).getNextStartedActivity());
        }
        // the jobs' status watchers end with them: one left polling would cancel a later scan once the MFP is gone
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(ScanJobTask.class.getName() + "$")));
    }
}
