package app.settings;

import android.os.Bundle;

import app.evlatra.AccountDialog;
import app.evlatra.PdfUnlockTask;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.main.DeferredHandler;
import com.selletor.dse.ebridge.acme.common.main.PrintFileFragment;

/**
 * Base of the preview fragments that show a PDF document (also named fragments.BasePrintActivity):
 * it opens, unlocks, rotates and saves the document, and answers the PDF password dialog.
 */
public abstract class BasePrintActivity extends PrintFileFragment
        implements PdfUnlockTask.PdfCallback, AccountDialog.DialogCallback {

    /** Path of the document as shown to the user; it follows the decrypted copy once unlocked. */
    protected String documentFileName;
    /** Paper size of the first page, e.g. "A4", once the document is readable. */
    protected String pageSize;
    /**
     * Holds the same object as the inherited prefs once onCreate has run.
     */
    protected android.content.SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass sets up first; the copies below take the inherited values as they stand
        // after it.
        super.onCreate(savedInstanceState);
        // A later reassignment of prefs is not followed by this field.
        preferences = prefs;
        // Starts as the opened file; it can move to the decrypted copy while filePath keeps the
        // original path.
        documentFileName = filePath;
    }

    /** Opens the document with the user password; the result goes to the listener. */
    public abstract void decryptDocumentAsync(String password, PdfUnlockTask.PdfCallback listener);

    /** Opens the document with the owner password; the result goes to the listener. */
    public abstract void encryptDocumentAsync(String password, PdfUnlockTask.PdfCallback listener);

    /** Decrypts the document with the password (run by PdfUnlockTask in the background). */
    public abstract PDFDocument.PDFState decryptDocument(String password);

    /** Encrypts the document with the password (run by PdfUnlockTask in the background). */
    public abstract PDFDocument.PDFState encryptDocument(String password);

    /** Whether the document is password protected. */
    public abstract boolean isDocumentEncrypted();

    /** Saves the document and reloads the preview copy. */
    public abstract void saveDocument();

    /** Rotates the current page; message 12 is sent to the handler when done. */
    public abstract void rotateCurrentPage(DeferredHandler uiHandler);
}
