package pdf;

import android.app.Activity;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFException;
import com.selletor.dse.ebridge.acme.common.main.Constants;

/**
 * The PDF render engine that screens start before they open documents. The PDF library keeps its
 * temporary documents in the app's docs directory, which init makes ready.
 */
public final class PdfEngine {

    private PdfEngine() {
    }

    /**
     * Fails when the docs directory cannot be created.
     */
    public static void init(Activity activity) throws PDFException {
        Constants.StoragePaths.initDirectories(activity.getApplicationContext());
        if (!Constants.StoragePaths.docsDir.isDirectory() && !Constants.StoragePaths.docsDir.mkdirs()) {
            throw new PDFException("Unable to create " + Constants.StoragePaths.docsDir);
        }
    }

    /**
     * Nothing is held between screens: each document frees its resources when it is closed.
     */
    public static void release() {
    }
}
