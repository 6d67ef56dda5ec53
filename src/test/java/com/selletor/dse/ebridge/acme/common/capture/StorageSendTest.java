/*
 * Uploads scanned pages to an SMB share on the local machine and reads the written files back
 * straight from the share's directory on disk. Each upload test stores the share settings in
 * preferences, builds a two-page preview with scannedPreview, presses the SMB button and names the
 * upload in its dialog. The upload finishes in the background, so the tests wait for its toast,
 * its login dialog or its files before checking anything. Names carry System.nanoTime(), so
 * repeated runs against the same share do not meet files left by earlier runs.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.app;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.prefs;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.scannedPreview;
import static com.selletor.dse.ebridge.acme.common.capture.ScanJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.paid.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mfpstandin.MfpStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Uploading scans to the Windows share: Samba on 127.0.0.1 (samba/start.sh: user scanuser, share "scans" in /tmp/samba/scans). */
@RunWith(RobolectricTestRunner.class)
public class StorageSendTest {
    /**
     * The share's directory on disk; files written over SMB are read back from here.
     */
    private static final File SHARE = new File("/tmp/samba/scans");

    @After
    public void stopMfp() {
        MfpStandIn.stop();
        ScanJobs.closePreview();
    }

    /** The Windows-share preferences as the settings screen stores them. */
    private static void shareSettings(String password) {
        prefs().edit().putString("Windows_Share_Filepath", "\\\\127.0.0.1\\scans").putString("Windows_Domain", "WORKGROUP")
                .putString("Windows_Share_Username", "scanuser").putString("Windows_Share_Password", password).commit();
    }

    /** The SMB button, and the name given in its dialog. */
    private static List<byte[]> sendToShare(ScanPreviewActivity preview, String name) throws Exception {
        // The page bytes are read before the upload so they can be compared with what reaches the
        // share.
        List<byte[]> pages = new ArrayList<>();
        for (File page : preview.getFiles())
            pages.add(Files.readAllBytes(page.toPath()));
        preview.findViewById(R.id.fab_save_smb).performClick();
        // Idling shows the name dialog before it is fetched as the latest alert.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(ViewIds.nameInput)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return pages;
    }

    @Test
    public void theScannedPagesArriveInTheShareUnderTheChosenName() throws Exception {
        shareSettings("scanpass");
        ScanPreviewActivity preview = scannedPreview();
        String name = "upload" + System.nanoTime();

        List<byte[]> pages = sendToShare(preview, name);
        // The toast gives the count, 2 for the two pages, before the uploaded-files text.
        waitFor(() -> ("2 " + app().getString(StringIds.filesUploaded)).equals(ShadowToast.getTextOfLatestToast()));

        // Each page is stored under the given name plus an underscore and its page number, then
        // .jpg.
        assertArrayEquals(pages.get(0), Files.readAllBytes(new File(SHARE, name + "_1.jpg").toPath()));
        assertArrayEquals(pages.get(1), Files.readAllBytes(new File(SHARE, name + "_2.jpg").toPath()));
    }

    @Test
    public void aWrongPasswordAsksForTheLoginAndTheRightOneThereUploads() throws Exception {
        // A wrong stored password makes the first attempt fail and brings up the login dialog.
        shareSettings("wrong");
        ScanPreviewActivity preview = scannedPreview();
        String name = "retry" + System.nanoTime();

        sendToShare(preview, name);
        // The title is checked as well as whether a dialog is showing, because the name dialog
        // from sendToShare is also an alert and may still be the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app().getString(StringIds.loginTitle).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText("scanpass");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The second page's file appearing shows that the retried upload ran to its end.
        waitFor(() -> new File(SHARE, name + "_2.jpg").isFile());
        // The password typed at the login is written back to the preferences.
        assertEquals("scanpass", prefs().getString("Windows_Share_Password", ""));
    }

    @Test
    public void filesOverTheSizeLimitAreNotSent() throws Exception {
        ScanPreviewActivity preview = scannedPreview();
        File big = File.createTempFile("big", ".pdf");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // setLength makes the file one megabyte over the limit without writing its contents:
            // with a limit of 10, the length is 11 × 1024 × 1024 = 11534336 bytes.
            sparse.setLength((Long.parseLong(app().getString(StringIds.sizeLimitMb)) + 1) * 1024 * 1024);
        }

        // uploadToSmbShare is called directly with this one file, and no share settings are
        // stored, so the refusal is expected before any upload.
        preview.uploadToSmbShare(Collections.singletonList(big), big.getParentFile());
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog's text is read from the platform message view.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(StringIds.sizeLimitReached), message.getText().toString());
        big.delete();
    }
}
