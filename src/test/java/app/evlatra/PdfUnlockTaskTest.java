/*
 * Builds a small password-locked PDF with PDFBox, opens it in DocumentPreviewActivity under
 * Robolectric and answers the password dialog the preview shows. A wrong password must bring up a
 * message dialog, which is dismissed before the password dialog is shown again. The right password
 * must fill the page counter as "current/total". The second test checks that the password is kept
 * in SharedPreferences when instance state is saved, and removed once the activity is finished and
 * destroyed. Every wait goes through waitFor, which keeps running main-looper work until the
 * dialog or counter appears.
 */
package app.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.print.DocumentPreviewActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.res.StringIds;
import app.res.ViewIds;

/** A password-protected PDF opened for preview: the password dialog, then PdfUnlockTask unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class PdfUnlockTaskTest {

    /**
     * A fresh folder per test, so each locked.pdf is new and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lockedPdfIsPreviewedOnlyWithItsPassword() throws Exception {
        // Two pages, so after unlocking the counter reads "1/2" and shows the whole document was
        // opened.
        DocumentPreviewActivity activity = previewLockedPdf(2).get();

        AlertDialog retry = enterPassword("wrong");
        // The wrong password leads to a new dialog. Waiting for a latest dialog that differs from
        // the one just answered keeps the password dialog from being read as the message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != retry);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(StringIds.wrongPassword), shadowOf(message).getMessage().toString());
        // Dismissing the message and idling lets the preview show the password dialog again, which
        // enterPassword then waits for.
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        enterPassword("s3cret");
        TextView pages = activity.findViewById(ViewIds.pageCounter);
        // The counter is filled only once the document is open, so reaching "1/2" shows this
        // password unlocked it.
        waitFor(() -> pages.getText().toString().equals("1/2"));
    }

    /** The password kept for a rebuilt preview is removed once the preview is closed for good. */
    @Test
    public void closingThePreviewDropsTheStoredPassword() throws Exception {
        ActivityController<DocumentPreviewActivity> controller = previewLockedPdf(1);
        enterPassword("s3cret");
        TextView pages = controller.get().findViewById(ViewIds.pageCounter);
        waitFor(() -> pages.getText().toString().equals("1/1"));

        // Pausing, saving state and stopping is how the activity leaves the screen when it may be
        // rebuilt. At this point the password must be in the preferences.
        controller.pause().saveInstanceState(new Bundle()).stop();
        SharedPreferences state = context.getSharedPreferences("RadaeePreviewFragment_State", Context.MODE_PRIVATE);
        assertEquals("s3cret", state.getString("securepassword", null));

        // Finishing before destroying makes this a final close rather than a rebuild, and only
        // then must the entry be gone.
        controller.get().finish();
        controller.destroy();
        assertFalse("the document password is still stored", state.contains("securepassword"));
    }

    /** Opens for preview, as the app does, a PDF of that many pages locked with the password "s3cret". */
    private ActivityController<DocumentPreviewActivity> previewLockedPdf(int pageCount) throws Exception {
        Constants.StoragePaths.initDirectories(context);
        File pdf = tmp.newFile("locked.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pageCount; i++) {
                doc.addPage(new PDPage());
            }
            // Locks the file with the user password that the tests type. The owner password is
            // never entered.
            doc.protect(new StandardProtectionPolicy("owner", "s3cret", new AccessPermission()));
            doc.save(pdf);
        }
        // The preview reads its files from the "filepaths" string-list extra. A one-element list
        // opens only this PDF.
        Intent preview = new Intent(context, DocumentPreviewActivity.class)
                .putStringArrayListExtra("filepaths", new ArrayList<>(Collections.singletonList(pdf.getPath())));
        // setup() takes the activity through create, start and resume, so the password dialog can
        // appear right after.
        return Robolectric.buildActivity(DocumentPreviewActivity.class, preview).setup();
    }

    /** Types the password into the dialog the preview shows and confirms it. */
    private static AlertDialog enterPassword(String password) throws InterruptedException {
        // The password dialog is recognised by its text input view, so a message dialog without
        // one is not mistaken for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.textInput) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ViewIds.textInput)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Polls up to 200 times. Each round advances the main looper's clock by 100 ms and sleeps 50
     * ms for other threads, so the limit is about 20 s of looper time and 10 s of real time. The
     * final assert fails clearly instead of passing silently.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
