/*
 * Covers the app's print paths under Robolectric: a password-protected PDF picked from storage,
 * the storage permission flow on the main screen, several gallery images merged into one PDF,
 * images shared or opened from another app, a file from a cloud app, the device's QR code, a
 * private print with sign-in, a job the device aborts, and a file over the size limit. Before each
 * test OtherAppProvider is registered under three authorities, so the content URIs that uri()
 * builds resolve to local temp files. After each test the MfpStandIn is stopped. The printing
 * tests pick a device with MfpJobs.selectMfp, start the job with MfpJobs.print and wait with
 * MfpJobs.awaitJobEnd. They then read the PJL header and payload of the document the device
 * received.
 */
package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import app.evlatra.AppUtils;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.capture.PDFIntentService;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.printservice.StandInMfp;

import gallery.Thumbnail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import mfpstandin.MfpStandIn;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each print job from where the app starts it to the document in the MFP stand-in, whose PJL
 * header carries the chosen settings, and the job's end shown from the MFP's event.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    /**
     * All three authorities serve files through OtherAppProvider. PICKER is used for a picked
     * document, CLOUD for a cloud app's file, and SHARER for images that are shared or opened.
     */
    private static final String PICKER = "com.android.providers.media.documents";
    private static final String CLOUD = "com.dropbox.android.files";
    private static final String SHARER = "com.example.photos.files";

    /**
     * Set by each test that prints; the permission test never assigns it.
     */
    private MfpStandIn mfp;

    @Before
    public void installOtherApps() {
        // Each authority is registered on its own, since a content URI is resolved by its
        // authority.
        for (String authority : new String[] {PICKER, CLOUD, SHARER}) {
            Robolectric.setupContentProvider(OtherAppProvider.class, authority);
        }
    }

    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    /**
     * Each call writes a new 8 by 8 RGB JPEG to a fresh temp file, so every image in a job has its
     * own file name.
     */
    private static File jpeg() throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
        return image;
    }

    private static Uri uri(String authority, File file) {
        return Uri.parse("content://" + authority + file.getPath());
    }

    private static void idle(long millis) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms and also sleeps 50 ms of real time.
        // This gives work on other threads time to post results, which the looper then runs. With
        // millis set to 2000 the loop makes about 40 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next activity the given one started that is of the given class. */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent;
        // Started activities are read as a queue, and intents of other classes ahead of the wanted
        // one are consumed and dropped. An activity of the wanted class must have been started:
        // once the queue is empty the next intent is null, and the loop ends with an exception.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The image preview as the gallery opens it. */
    private static ImagePreviewActivity imagePreview(File image) {
        // The list holds a single path, so the preview opens exactly one image.
        Intent intent = new Intent(MfpJobs.app(), ImagePreviewActivity.class)
                .putStringArrayListExtra("filepaths", new ArrayList<>(Arrays.asList(image.getPath())));
        return Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void aProtectedPdfFromStorageAsksItsPasswordAndPrintsThePageRange() throws Exception {
        // The PDF has three blank pages and a user password, so opening it has to go through the
        // password dialog before the pages can be counted.
        mfp = MfpJobs.selectMfp();
        File pdf = File.createTempFile("report", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) document.addPage(new PDPage());
            // PDFBox takes the owner password first and the user password second. "s3cret" is the
            // user password that the dialog is given later.
            document.protect(new StandardProtectionPolicy("owner", "s3cret", new AccessPermission()));
            document.save(pdf);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The picked content URI is delivered straight to onActivityResult, and the preview is
        // built from the intent that MainActivity starts in response.
        main.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(uri(PICKER, pdf)));
        DocumentPreviewActivity activity = Robolectric.buildActivity(DocumentPreviewActivity.class,
                started(main, DocumentPreviewActivity.class)).setup().get();

        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(password.isShowing());
        assertEquals(MfpJobs.app().getString(StringIds.accountDialogText), shadowOf(password).getTitle().toString());
        ((EditText) password.findViewById(ViewIds.textInput)).setText("s3cret");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle gives time for the unlocked document to be read. Max_Doc_Pages is then expected
        // to hold its 3 pages, and that value is the upper bound the page range screen works with.
        idle(2000);
        assertEquals(3, MfpJobs.prefs().getInt("Max_Doc_Pages", 0));

        // Tapping the page range row starts PageRangeActivity, which is built here from the
        // started intent.
        activity.findViewById(ViewIds.page_range_container).performClick();
        ActivityController<PageRangeActivity> range = Robolectric.buildActivity(PageRangeActivity.class,
                started(activity, PageRangeActivity.class)).setup();
        ((RadioButton) range.get().findViewById(ViewIds.rangeRadio)).setChecked(true);
        ((EditText) range.get().findViewById(ViewIds.startPageEdit)).setText("2");
        ((EditText) range.get().findViewById(ViewIds.endPageEdit)).setText("3");
        // Pausing the range screen is what stores start 2 and end 3, so this has to happen before
        // print.
        range.pause().stop().destroy();
        MfpJobs.print(activity);

        MfpJobs.awaitJobEnd(activity);
        String data = StandInMfp.lastDocument(mfp);
        assertTrue(data.contains("@PJL JOB NAME=\"" + pdf.getName() + "\"\n"));
        // Only pages 2 to 3 of the 3 are expected in the job header, and the payload is expected
        // to be sent as PDF.
        assertTrue(data.contains("@PJL JOB START=2 END=3\n"));
        assertTrue(data.contains("%PDF-"));
    }

    @Test
    public void grantingTheStoragePermissionContinuesTheTap() {
        // Each of the three buttons first asks for a permission. The loop answers every request
        // with a grant and then checks what the tap goes on to open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {ViewIds.printImageButton, ViewIds.printDocumentButton, ViewIds.printQrButton};
        String[] opened = {PrintImageExplorer.class.getName(), Intent.ACTION_GET_CONTENT, QRPrintPreviewActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent ask = shadowOf(main).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
            // the user grants it: the system's answer to the request
            String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // The answer returns the requested permission names together with a single
            // PERMISSION_GRANTED result.
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                    names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The document button opens the system chooser through ACTION_GET_CONTENT, so for
            // index 1 the action is compared instead of a class name.
            assertEquals(opened[i], i == 1 ? intent.getAction() : intent.getComponent().getClassName());
        }
    }

    @Test
    public void severalImagesPickedFromThePrintTabArePrintedAsOnePdf() throws Exception {
        // Runs two jobs in a row on the same MainActivity, each picking the same first image plus
        // a new one. The second job shows that the first left nothing behind: each merged PDF
        // still has exactly two pages, and the device holds one document per job.
        mfp = MfpJobs.selectMfp();
        File first = jpeg();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        for (int job = 1; job <= 2; job++) {
            if (job == 2) {
                // back on the main screen: its onStart empties the working folders
                controller.pause().stop().start().resume();
            }
            main.findViewById(ViewIds.printImageButton).performClick();
            PrintImageExplorer picker = Robolectric.buildActivity(PrintImageExplorer.class,
                    started(main, PrintImageExplorer.class)).setup().get();
            ReflectionHelpers.callInstanceMethod(picker, "showThumbnails", ReflectionHelpers.ClassParameter.from(Thumbnail[].class,
                    new Thumbnail[] {new Thumbnail(null, first.getPath(), 0), new Thumbnail(null, jpeg().getPath(), 0)}));
            // Selecting position 0 and then position 1 gives the second thumbnail the sort key 2,
            // which records the selection order.
            picker.onItemClick(null, null, 0, 0);
            picker.onItemClick(null, null, 1, 0);
            assertEquals(2, ((Thumbnail) ((GridView) picker.findViewById(ViewIds.imageGrid)).getItemAtPosition(1)).getSortKey());
            picker.onBackPressed();
            // Robolectric only records a started service. Building PDFIntentService from the
            // picker's intent and calling startCommand runs it, and the idle that follows gives
            // the PDF time to be written before the preview opens.
            Robolectric.buildService(PDFIntentService.class, shadowOf(picker).getNextStartedService()).create().startCommand(0, 1);
            idle(1000);
            DocumentPreviewActivity activity = Robolectric.buildActivity(DocumentPreviewActivity.class,
                    started(picker, DocumentPreviewActivity.class)).setup().get();
            idle(500);
            MfpJobs.print(activity);

            MfpJobs.awaitJobEnd(activity);
            String data = StandInMfp.lastDocument(mfp);
            // The device's list grows by one per job, so after job 2 it is expected to hold 2
            // documents.
            assertEquals(job, mfp.getReceivedDocuments().size());
            // The merged PDF is expected to be named after the first image, with .jpg replaced by
            // .pdf.
            String name = first.getName().replace(".jpg", ".pdf");
            assertTrue(data.contains("@PJL JOB NAME=\"" + name + "\"\n"));
            // The PDF bytes are cut out of the received data from "%PDF-" through the last
            // "%%EOF", whose 5 characters are included. ISO-8859-1 turns each char back into one
            // byte, so PDFBox can parse the binary PDF again.
            byte[] pdf = data.substring(data.indexOf("%PDF-"), data.lastIndexOf("%%EOF") + 5).getBytes("ISO-8859-1");
            try (PDDocument document = PDDocument.load(pdf)) {
                assertEquals(2, document.getNumberOfPages());
            }
        }
    }

    @Test
    public void imagesSharedOrOpenedFromAnotherAppArePrinted() throws Exception {
        // One ACTION_SEND_MULTIPLE intent with two content URIs and one ACTION_VIEW intent with a
        // single URI both go to ImagePreviewActivity. Each is printed as its own job, so 2
        // documents are expected in total.
        mfp = MfpJobs.selectMfp();
        File first = jpeg();
        File opened = jpeg();
        Intent send = new Intent(MfpJobs.app(), ImagePreviewActivity.class).setAction(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(uri(SHARER, first), uri(SHARER, jpeg()))));
        Intent view = new Intent(MfpJobs.app(), ImagePreviewActivity.class).setAction(Intent.ACTION_VIEW)
                .setDataAndType(uri(SHARER, opened), "image/jpeg");

        for (Intent intent : Arrays.asList(send, view)) {
            ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
            MfpJobs.print(activity);
            MfpJobs.awaitJobEnd(activity);
        }
        assertEquals(2, mfp.getReceivedDocuments().size());
        // The first received document is the shared batch, named after its first image, and the
        // last one is the opened image.
        assertTrue(new String(java.nio.file.Files.readAllBytes(mfp.getReceivedDocuments().get(0).toPath()), "ISO-8859-1")
                .contains("@PJL JOB NAME=\"" + first.getName() + "\"\n"));
        assertTrue(StandInMfp.lastDocument(mfp).contains("@PJL JOB NAME=\"" + opened.getName() + "\"\n"));
    }

    @Test
    public void aFileFromACloudAppIsCopiedAndPrinted() throws Exception {
        mfp = MfpJobs.selectMfp();
        // Robolectric's MimeTypeMap starts with no mappings, so jpg is mapped to image/jpeg for
        // lookups by extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        MfpJobs.prefs().edit().putInt("Copies", 2).commit();
        File photo = jpeg();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cloud file is expected to be copied into Constants.StoragePaths.externalDirPath
        // under its own name, and the preview is expected to open that copy rather than the
        // content URI.
        main.onActivityResult(99, Activity.RESULT_OK, new Intent().setData(uri(CLOUD, photo)));
        Intent preview = started(main, ImagePreviewActivity.class);
        assertEquals(new File(Constants.StoragePaths.externalDirPath, photo.getName()).getPath(),
                preview.getStringArrayListExtra("filepaths").get(0));
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        ImageView image = activity.findViewById(ViewIds.previewImage);
        // A positive height together with a drawable shows that the copied image was decoded and
        // laid out in the preview.
        assertTrue(image.getHeight() > 0 && image.getDrawable() != null);
        MfpJobs.print(activity);

        MfpJobs.awaitJobEnd(activity);
        String data = StandInMfp.lastDocument(mfp);
        assertTrue(data.contains("@PJL JOB NAME=\"" + photo.getName() + "\"\n"));
        assertTrue(data.contains("@PJL SET COPIES=2\n"));
    }

    @Test
    public void theMfpsQrCodeIsMadeIntoAPdfAndPrinted() throws Exception {
        mfp = MfpJobs.selectMfp();
        Intent intent = new Intent(MfpJobs.app(), QRPrintPreviewActivity.class).putExtra("hide instructions", true);
        QRPrintPreviewActivity activity = Robolectric.buildActivity(QRPrintPreviewActivity.class, intent).setup().get();
        // The idle gives the QR image time to be set before its view is checked.
        idle(500);
        ImageView code = activity.findViewById(ViewIds.previewImage);
        assertTrue(code.getHeight() > 0 && code.getDrawable() != null);
        MfpJobs.print(activity);
        // Printing starts PDFIntentService. The service runs only when it is built here from that
        // started intent, and it makes the PDF whose job name starts with QRPDF.
        Robolectric.buildService(PDFIntentService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);

        MfpJobs.awaitJobEnd(activity);
        String data = StandInMfp.lastDocument(mfp);
        assertTrue(data.contains("@PJL JOB NAME=\"QRPDF"));
        assertTrue(data.contains("%PDF-"));
    }

    @Test
    public void aDeviceWithSignInTakesTheCredentialsAndAPrivatePrintPin() throws Exception {
        // selectMfp takes key and value pairs for the device's replies, and they are passed
        // through as given. authType LOCAL is the setting under which the app is expected to ask
        // for sign-in.
        mfp = MfpJobs.selectMfp("authType", "LOCAL", "snmp.1.3.6.1.4.1.1129.2.3.50.1.3.21.3.1.10.1.1", "3",
                "snmp.1.3.6.1.4.1.1129.2.3.50.1.2.4.1.52.1.1", "6");
        MfpJobs.prefs().edit().putString("Print_Mode", "setting_private_print").commit();
        ImagePreviewActivity activity = imagePreview(jpeg());

        activity.findViewById(ViewIds.secure_pin_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog pinDialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText pin = pinDialog.findViewById(ViewIds.dialog_edit_text);
        // 64 sevens are typed, and the field is expected to keep only 63. That matches the PJL
        // builder, which refuses PINs longer than 63 characters.
        pin.setText(new String(new char[64]).replace('\0', '7'));
        assertEquals(63, pin.getText().length());
        pin.setText("");
        // An empty PIN is refused, so the dialog is expected to stay open after OK.
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pinDialog.isShowing());
        pin.setText("5678");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pinDialog.isShowing());

        MfpJobs.print(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Printing to this device shows a login dialog. As with the PIN, an empty user name keeps
        // that dialog open.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        EditText user = login.findViewById(ViewIds.textInput);
        user.setText("");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isShowing());
        user.setText("alice");
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MfpJobs.awaitJobEnd(activity);
        String data = StandInMfp.lastDocument(mfp);
        // The sign-in name, the private mode and the PIN are all expected in the PJL header.
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT USERLOGIN=alice\n"));
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT PRINTMODE=PRIVATE\n"));
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT PRIVPRINT=5678\n"));
    }

    @Test
    public void aJobTheMfpAbortsIsShownAsAborted() throws Exception {
        // "jobEndState" set to Aborted makes the device end the job as aborted. awaitJobEnd is
        // then given the string the activity is expected to show for that state.
        mfp = MfpJobs.selectMfp("jobEndState", "Aborted");
        ImagePreviewActivity activity = imagePreview(jpeg());
        MfpJobs.print(activity);
        MfpJobs.awaitJobEnd(activity, StringIds.jobStateAborted);
    }

    @Test
    public void filesOverTheSizeLimitAreNotSent() throws Exception {
        mfp = MfpJobs.selectMfp();
        // 380 MiB is 398,458,880 bytes. isOverSizeLimit is expected to be false at exactly the
        // limit and true one byte above it.
        long limit = 380L * 1024 * 1024;
        File big = File.createTempFile("big", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength makes the file limit + 1 bytes long without writing its content.
            file.setLength(limit + 1);
        }
        assertFalse(AppUtils.isOverSizeLimit(MfpJobs.app(), limit));
        assertTrue(AppUtils.isOverSizeLimit(MfpJobs.app(), limit + 1));

        ImagePreviewActivity activity = imagePreview(big);
        MfpJobs.print(activity);
        MfpJobs.awaitJobEnd(activity, StringIds.sizeLimitReached);
        // The job ends with the size-limit message and nothing reaches the device. The large file
        // is deleted afterwards.
        assertTrue(mfp.getReceivedDocuments().isEmpty());
        big.delete();
    }
}
