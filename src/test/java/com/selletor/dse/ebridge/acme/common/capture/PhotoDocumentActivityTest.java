/*
 * Resets per-process storage state, builds PhotoDocumentActivity and hands it two JPEGs as if the
 * gallery picker had returned them. It then runs the PDF request the activity queued. The
 * framework never starts PDFIntentService here: runPdfService takes the next started service
 * intent, calls onHandleIntent on the test thread and idles the main looper so the result reaches
 * the activity. Each test starts from that two-page PDF and covers one thing: the file's location
 * and pages, adding a camera photo, locking with encryptPDF, refusing an empty password, or
 * sharing through FileProvider.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.paid.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Photo Document: images picked in the gallery become one PDF in the photo document folder, shown
 * page by page, and the PDF can be locked with a password.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDocumentActivityTest {

    /**
     * A per-test folder for the source images written by image().
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The activity under test, already holding the two-page PDF built in setUp.
     */
    private PhotoDocumentActivity activity;

    @Before
    public void setUp() throws Exception {
        // As MainActivity does when the app starts. The paths, like FileProvider's roots, are kept
        // per process; both are cleared first to follow this test's storage.
        Constants.StoragePaths.externalDir = null;
        // sCache is private, so it is reached by reflection. Clearing it makes FileProvider read
        // its roots again for this test's storage instead of keeping those from an earlier test in
        // the same process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Constants.StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        // Resets the password PDFIntentService keeps statically, which would otherwise carry over
        // from another test.
        PDFIntentService.setPassword(null);
        // The app opens the image picker only once storage access is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity = Robolectric.buildActivity(PhotoDocumentActivity.class).setup().get();
        // A landscape 400x300 and a portrait 300x400 image, so the PDF is built from pictures of
        // different shapes.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(image(400, 300), image(300, 400)));
        // Request code 1 with a "filepaths" list stands for the picker's result. The activity
        // answers by starting the PDF service, which runPdfService then runs.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("filepaths", picked));
        runPdfService();
    }

    @Test
    public void pickedImagesBecomeOnePdfShownInThePager() throws Exception {
        // The PDF is written directly in the photo document folder.
        assertEquals(Constants.StoragePaths.ebpcPhotoDocDir, activity.singleFile.getParentFile());
        PDFDocument pdf = new PDFDocument(activity.singleFile.getPath());
        assertEquals(2, pdf.getPageCount());
        pdf.close();
        // The pager has one page per PDF page. The shown ImageView having a height and a drawable
        // proves the first page was rendered and laid out.
        assertEquals(2, activity.pagerAdapter.getCount());
        ImageView page = activity.findViewById(ViewIds.previewImage);
        assertTrue(page.getHeight() > 0 && page.getDrawable() != null);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void aPhotoAddedToTheDocumentGetsThePageSizeOfTheOthers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(ViewIds.cameraButton).performClick();
        // The camera button starts an intent with EXTRA_OUTPUT. The test writes a JPEG to that
        // URI, as a camera app would.
        Uri photo = shadowOf(activity).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            Files.copy(Paths.get(image(300, 400)), out);
        }
        // Request code 2 is the camera result. Its data is null because the photo is already at
        // the output URI.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        runPdfService();

        // Three pages are the two picked images plus the photo, and every one must have the Letter
        // media box even though the images differ in shape.
        try (PDDocument pdf = PDDocument.load(activity.singleFile)) {
            assertEquals(3, pdf.getNumberOfPages());
            for (PDPage page : pdf.getPages()) {
                assertEquals(PDRectangle.LETTER.toString(), page.getMediaBox().toString());
            }
        }
    }

    @Test
    public void lockedPhotoDocumentOpensOnlyWithItsPassword() throws Exception {
        // A one-element array, because the lambda can only capture an effectively final local.
        final PDFDocument.PDFState[] reported = new PDFDocument.PDFState[1];
        activity.encryptPDF("s3cret", (result, password) -> reported[0] = result);
        runPdfService();
        assertEquals(PDFDocument.PDFState.PdfStateEncrypted, reported[0]);

        // Reopens the file from disk, so the check covers what was written.
        PDFDocument pdf = new PDFDocument(activity.singleFile.getPath());
        assertTrue(pdf.isEncrypted());
        // A wrong password only returns a state, and the same document then accepts the right one.
        assertEquals(PDFDocument.PDFState.PdfStateWrongPassword, pdf.decrypt("wrong"));
        assertEquals(PDFDocument.PDFState.PdfStateDecrypted, pdf.decrypt("s3cret"));
        assertEquals(2, pdf.getPageCount());
        pdf.close();
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        // Selects the encrypt item as the options menu would, through a RoboMenuItem carrying that
        // id.
        activity.onOptionsItemSelected(new RoboMenuItem(StringIds.encryptPdf));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();

        // Confirms with the password field left empty.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The ask dialog stays open, a "field required" message is the latest dialog, and no
        // service request was started, so nothing was encrypted.
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(StringIds.fieldRequired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    /** A PDF shared from the SMB screen goes out as a FileProvider content:// URI that the receiver may read. */
    @Test
    public void theSharedPdfIsOfferedThroughTheFileProvider() throws Exception {
        activity.findViewById(R.id.fab_save_smb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calls renameFileAlert directly with request code 0 and a send intent typed
        // application/pdf.
        activity.renameFileAlert(0, new Intent(Intent.ACTION_SEND).setType("application/pdf"));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(ViewIds.nameInput)).setText("Invoice");
        // Confirming the new name queues the service request that runPdfService carries out next.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runPdfService();

        Intent[] shared = new Intent[1];
        // The share may start only after further queued work, so the test polls and keeps the
        // intent in an array the lambda can fill.
        ScanJobs.waitFor(() -> (shared[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Uri stream = shared[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A content URI under the package name + ".provider" authority, with
        // FLAG_GRANT_READ_URI_PERMISSION, lets the receiving app read the file without storage
        // permission of its own.
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertTrue((shared[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The renamed copy sits in the same folder as the document.
        assertTrue(new File(activity.singleFile.getParent(), "Invoice.pdf").isFile());
    }

    /** Runs the request the activity started, as Android would, and delivers the result broadcast. */
    private void runPdfService() {
        // getNextStartedService takes the oldest queued intent, so each call handles the next
        // request the activity made.
        Intent request = shadowOf(activity).getNextStartedService();
        // onHandleIntent runs synchronously here, so the PDF is written by the time it returns.
        Robolectric.setupService(PDFIntentService.class).onHandleIntent(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a solid-colour JPEG of the given size, at quality 90, into a new temporary file and
     * returns its path.
     */
    private String image(int width, int height) throws Exception {
        File file = tmp.newFile();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
