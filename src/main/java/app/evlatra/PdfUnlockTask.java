package app.evlatra;

import android.os.AsyncTask;

import app.settings.BasePrintActivity;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;

import java.util.Objects;

/**
 * Asynchronously open pdf documents
 */
public class PdfUnlockTask extends AsyncTask<BasePrintActivity, Void, PDFDocument.PDFState> {

    /**
     * Pdf open result callback
     */
    public interface PdfCallback {
        void onUnlockResult(PDFDocument.PDFState result, String password);
    }

    private PdfCallback callback;
    private String password;
    private boolean ownerMode;

    /**
     * The password may be empty but not null. The task ends up holding both a password and a
     * callback, since the factories set one.
     */
    private PdfUnlockTask(String password, boolean isOwnerOpen) {
        Objects.requireNonNull(password, "No password provided");
        this.password = password;
        this.ownerMode = isOwnerOpen;
    }

    /**
     * Static factory method
     *
     * @param password Password to open the document with
     * @param callback Result callback
     * @return PdfUnlockTask
     */
    public static PdfUnlockTask openUserDocument(String password, PdfCallback callback) {
        return new PdfUnlockTask(password, false).setCallback(callback);
    }

    /**
     * Static factory method
     *
     * @param password Password to open the document with
     * @param callback Result callback
     * @return PdfUnlockTask
     */
    public static PdfUnlockTask openOwnerDocument(String password, PdfCallback callback) {
        return new PdfUnlockTask(password, true).setCallback(callback);
    }

    /**
     * @param fragments Accepts one BasePrintActivity object
     * @return The resulting PDF state
     */
    @Override
    protected PDFDocument.PDFState doInBackground(BasePrintActivity... fragments) {
        // Only the first fragment is used and any others are ignored. An empty call reports an
        // unknown error and does not throw.
        if (fragments == null || fragments.length == 0) {
            return PDFDocument.PDFState.PdfStateUnknownError;
        }

        BasePrintActivity fragment = fragments[0];
        try {
            // In owner mode the password goes to encryptDocument; in user mode it goes to
            // decryptDocument.
            if (ownerMode) {
                return fragment.encryptDocument(password);
            } else {
                return fragment.decryptDocument(password);
            }
        } catch (NullPointerException e) {
            FileUtils.logWithCaller("You did not provide a password: " + e.toString());
            return PDFDocument.PDFState.PdfStateUnknownError;
        }
    }

    @Override
    protected void onPostExecute(PDFDocument.PDFState pdfResult) {
        super.onPostExecute(pdfResult);
        if (callback != null) {
            // The password is passed back so the caller can reuse the one that was tried.
            callback.onUnlockResult(pdfResult, password);
        }
    }

    /**
     * Add a result callback
     * @param securePdfConverterListener Callback for handling the result
     */
    public PdfUnlockTask setCallback(PdfCallback securePdfConverterListener) {
        Objects.requireNonNull(securePdfConverterListener,
                "SecurePDFConverterListener was set to null");
        callback = securePdfConverterListener;
        return this;
    }

}
