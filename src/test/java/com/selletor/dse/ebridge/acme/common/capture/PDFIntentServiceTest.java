/*
 * Calls PDFIntentService.onHandleIntent directly on a Robolectric service instance and reads the
 * reply Intent back through getStoredResult by the request's id, so no broadcast or background
 * thread is involved. pdfRequest and securityRequest build the two request shapes, and the PDFs
 * produced are read back with PDFBox and with PDFDocument. setUp prepares the storage directories
 * and clears the service's static password before each test, so no password set by an earlier test
 * carries over.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.main.Constants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * PDFIntentService driven with the intents PhotoDocumentActivity sends: images become one PDF in
 * their order, pages are rotated, and a locked PDF is unlocked only with its password.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFIntentServiceTest {
    /**
     * Extra keys built from the service's full class name. The SECURITY key carries the request
     * type in and the outcome code back out in the reply.
     */
    private static final String SECURITY = "com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.pdfSecurity";
    private static final String PASSWORD = "com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.securePassword";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Constants.StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        PDFIntentService.setPassword(null);
    }

    @Test
    public void imagesBecomeOnePdfInOrderAndARotationTurnsItsPage() throws Exception {
        // Three images of different sizes, so the page order can be checked from the sizes alone.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(
                image(400, 300), image(300, 400), image(200, 320)));
        // The photo_doc folder does not exist yet under the temporary root, so the run needs the
        // PDF to be written there anyway.
        File pdf = new File(tmp.getRoot(), "photo_doc/eBRIDGE.pdf");

        Intent result = run(pdfRequest(pdf, images, images, null));
        // The default of -1 keeps a missing extra from passing as success, which is 0.
        assertEquals(0, result.getIntExtra("outputResultCode", -1));
        assertEquals(pdf.getPath(), result.getStringExtra("filePathOutput"));
        assertEquals(Arrays.asList("400x300", "300x400", "200x320"), pageImages(pdf));

        HashMap<Integer, Integer> rotations = new HashMap<>();
        // Page keys are zero-based: key 1 turns the second page.
        rotations.put(1, 90);
        // This run passes no filesToAdd and edits the existing PDF. The image sizes stay the same
        // because only the page's rotation attribute changes, as the two GetRotate checks show.
        assertEquals(0, run(pdfRequest(pdf, images, null, rotations)).getIntExtra("outputResultCode", -1));
        assertEquals(Arrays.asList("400x300", "300x400", "200x320"), pageImages(pdf));
        PDFDocument doc = new PDFDocument(pdf.getPath());
        assertEquals(0, doc.getDocument().GetPage(0).GetRotate());
        assertEquals(90, doc.getDocument().GetPage(1).GetRotate());
        doc.close();
    }

    /**
     * Native graphics mode gives real JPEG encoding and decoding, which turning the photo by its
     * EXIF orientation depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTurnedByItsExifIsPutUpright() throws Exception {
        // A camera photo stored sideways, with EXIF orientation 6 (turn 90 degrees clockwise).
        File photo = new File(image(400, 300));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The APP1 segment goes right after the two-byte start-of-image marker and before the
            // rest of the file.
            out.write(jpeg, 0, 2);
            out.write(exif);
            out.write(jpeg, 2, jpeg.length - 2);
        }
        ArrayList<String> images = new ArrayList<>(Arrays.asList(photo.getPath()));
        File pdf = new File(tmp.getRoot(), "upright.pdf");

        assertEquals(0, run(pdfRequest(pdf, images, images, null)).getIntExtra("outputResultCode", -1));
        // The 400x300 photo ends up as 300x400 in the PDF, so the pixels themselves were turned
        // and not just the page flag.
        assertEquals(Arrays.asList("300x400"), pageImages(pdf));
    }

    @Test
    public void noImagesGiveAnEmptyPdfAndNoPathFails() throws Exception {
        File pdf = new File(tmp.getRoot(), "empty.pdf");
        // An empty image list still succeeds and leaves a PDF with zero pages.
        assertEquals(0, run(pdfRequest(pdf, new ArrayList<String>(), null, null)).getIntExtra("outputResultCode", -1));
        PDFDocument doc = new PDFDocument(pdf.getPath());
        assertEquals(0, doc.getPageCount());
        doc.close();

        // Without originFilePath the service stores nothing for the id, so getStoredResult gives
        // null.
        Intent noPath = new Intent().putExtra("requestId", "no-path");
        Robolectric.setupService(PDFIntentService.class).onHandleIntent(noPath);
        assertNull(PDFIntentService.getStoredResult("no-path"));
    }

    @Test
    public void unlockWithAWrongPasswordIsReportedAndTheRightOneRemovesTheLock() throws Exception {
        File pdf = lockedPdf("s3cret");

        // 819 is what PhotoDocumentReceiver reports as a wrong password.
        assertEquals(819, run(securityRequest(pdf, 546, "wrong")).getIntExtra(SECURITY, 0));
        // A failed unlock must leave the file encrypted.
        assertTrue(new PDFDocument(pdf.getPath()).isEncrypted());

        // The right password gives the request type back unchanged, and the file is then opened
        // again to show the lock is gone and its page is kept.
        assertEquals(546, run(securityRequest(pdf, 546, "s3cret")).getIntExtra(SECURITY, 0));
        PDFDocument doc = new PDFDocument(pdf.getPath());
        assertFalse(doc.isEncrypted());
        assertEquals(1, doc.getPageCount());
        doc.close();
    }

    @Test
    public void aPdfThatCannotBeWrittenBackIsLeftAsItWas() throws Exception {
        // Opens without a password and allows printing, but its owner password keeps PDFBox from
        // writing it back unchanged.
        File pdf = new File(tmp.getRoot(), "restricted.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // The owner password is "owner", the user password is empty, and the permissions are
            // default.
            doc.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
            doc.save(pdf);
        }
        byte[] before = Files.readAllBytes(pdf.toPath());
        ArrayList<String> images = new ArrayList<>(Arrays.asList(image(200, 100)));

        // The default here is 0, unlike in the other tests, so a missing extra cannot pass as -1.
        assertEquals(-1, run(pdfRequest(pdf, images, images, null)).getIntExtra("outputResultCode", 0));
        // The file must be byte-for-byte unchanged after the failure.
        assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
    }

    /**
     * Builds a one-page PDF and locks it with the service's own security request of type 273. The
     * test requires that type to come back as the outcome.
     */
    private File lockedPdf(String password) throws Exception {
        File pdf = new File(tmp.getRoot(), "locked.pdf");
        ArrayList<String> images = new ArrayList<>(Arrays.asList(image(200, 100)));
        run(pdfRequest(pdf, images, images, null));
        assertEquals(273, run(securityRequest(pdf, 273, password)).getIntExtra(SECURITY, 0));
        return pdf;
    }

    private Intent run(Intent request) {
        // Each request gets a fresh service instance, and the result is looked up by the random
        // requestId that the builders set.
        Robolectric.setupService(PDFIntentService.class).onHandleIntent(request);
        return PDFIntentService.getStoredResult(request.getStringExtra("requestId"));
    }

    /** As PhotoDocumentActivity.startPdfService builds it. */
    private Intent pdfRequest(File pdf, ArrayList<String> fileList, ArrayList<String> filesToAdd,
            HashMap<Integer, Integer> rotations) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFIntentService.class);
        intent.putExtra("fileList", fileList);
        intent.putExtra("originFilePath", pdf.getPath());
        intent.putExtra("requestId", UUID.randomUUID().toString());
        // Optional extras are left out when null, so the service sees them as absent rather than
        // empty.
        if (filesToAdd != null) intent.putExtra("filesToAdd", filesToAdd);
        if (rotations != null) intent.putExtra("modifiedList", rotations);
        return intent;
    }

    /** As PhotoDocumentActivity.startPdfSecurityTask builds it. */
    private Intent securityRequest(File pdf, int type, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFIntentService.class);
        intent.putExtra("originFilePath", pdf.getPath());
        intent.putExtra("requestId", UUID.randomUUID().toString());
        intent.putExtra(SECURITY, type);
        intent.putExtra(PASSWORD, password);
        return intent;
    }

    /**
     * Writes a solid-colour JPEG at quality 90 into a new temporary file and returns its path.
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

    /** The size of the image on each page, read back with PDFBox. */
    private static List<String> pageImages(File pdf) throws Exception {
        List<String> sizes = new ArrayList<>();
        try (PDDocument doc = PDDocument.load(pdf)) {
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                PDResources resources = doc.getPage(i).getResources();
                // The first XObject on each page is taken as that page's image.
                PDImageXObject image = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
                sizes.add(image.getWidth() + "x" + image.getHeight());
            }
        }
        return sizes;
    }
}
