package com.selletor.dse.ebridge.acme.common.capture;

import android.app.IntentService;
import android.content.Intent;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.util.MRUCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.evlatra.PdfUnlockTask;

public class PDFIntentService extends IntentService {
    /*
    This class handles PDF file modifications:
    - Add Pages
    - Replace Pages
    - Rotate Pages
    - Unlock Document
    - Lock Document
     */

    /* All Cached Intents */
    private static MRUCache<String, Intent> intentCache = new MRUCache<>(3, true);


    private static PdfUnlockTask.PdfCallback callback = null;

    /* The stored password, kept XOR-scrambled with a fixed key */
    private static String password = null;

    protected static String getPassword(){
        return password;
    }

    protected static void setPassword(String _password){
        password = _password;
    }

    public static synchronized void setUnlockCallback(PdfUnlockTask.PdfCallback _callback) {
        callback = _callback;
    }

    /**
     * Stores the password scrambled only when encryption succeeds. Otherwise the stored value is
     * left as it was.
     */
    private PDFDocument.PDFState checkEncryptedPassword(PDFDocument doc, String password) {
        // try to encrypt the document

        PDFDocument.PDFState retVal  = doc.encrypt(password);

        // if we succeeded in encrypting the document
        if (retVal == PDFDocument.PDFState.PdfStateEncrypted) {

            // save the password
            setPassword(xorWithKey(password, "TheAnswerIsFortyTwo"));

        }

        return retVal;

    }

    /**
     * After a successful decrypt, "" marks that no password is kept.
     */
    private PDFDocument.PDFState checkPlainPassword(PDFDocument doc, String password) {

        // try to decrypt with provided password
        PDFDocument.PDFState retVal = doc.decrypt(password);

        // if we succeeded in decrypting the document
        if (retVal == PDFDocument.PDFState.PdfStateDecrypted) {

            // there is no password to save
            setPassword("");

        }

        return retVal;
    }

    /**
     * XOR with a repeating key, so applying it twice with the same key gives back the input. The
     * result can hold non-printable characters.
     */
    private String xorWithKey(String password, String key) {

        // initialize the string builder
        StringBuilder sb = new StringBuilder();

        // loop over all the characters in the actual password
        for (int i = 0; i < password.length(); i++) {

            // set the index into the key array
            int k = i % key.length();

            // append the next xor character
            sb.append((char) (password.charAt(i) ^ key.charAt(k)));
        }

        // return the string we created
        return sb.toString();

    }

    public static synchronized Intent getStoredResult(String msgId){
        return intentCache.get(msgId);
    }

    private static synchronized void cacheIntent(String msgId, Intent intent){
        intentCache.put(msgId, intent);
    }

    public static synchronized PdfUnlockTask.PdfCallback getUnlockCallback(){
        return callback;
    }

    public PDFIntentService() {
        super("PDFIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        // Get Fields from Intent
        final String requestId = intent.getStringExtra("requestId");
        final String originFilePath = intent.getStringExtra("originFilePath");
        final ArrayList<String> fileList = intent.getStringArrayListExtra("fileList");
        final ArrayList<String> filesToAdd = intent.getStringArrayListExtra("filesToAdd");
        final HashMap<Integer, Integer> modifiedList = (HashMap<Integer, Integer>) intent.getSerializableExtra("modifiedList");
        final int pdfSecurity = intent.getIntExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.pdfSecurity", 0);
        // A missing extra becomes "", so the password checks never get null.
        final String securePassword = (intent.getStringExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.securePassword") == null) ? "": intent.getStringExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.securePassword");

        final ArrayList<Integer> failureList = new ArrayList<>();

        // Setup result intent
        final Intent resultIntent = new Intent();
        resultIntent.setAction("com.selletor.dse.ebridge.acme.common.capture.pdfintentservice.action.MESSAGE_PROCESSED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // There must be a valid file path to work with!
        if (originFilePath != null && originFilePath.length() != 0) {
            try {
                File file = new File(originFilePath);
                PDFDocument pdfDocument;
                int pdfAttribute = pdfSecurity;
                // A missing file is created empty so the save below has a target, and work starts
                // from a new document.
                if (!file.exists()) {
                    // create our directories
                    file.getParentFile().mkdirs();

                    // create the file
                    file.createNewFile();
                    pdfDocument = new PDFDocument();
                }
                else {
                    pdfDocument = new PDFDocument(originFilePath);
                }

                // if we are already password protected
                if (pdfDocument.isEncrypted()) {

                    // get the password
                    String password = getPassword();

                    // if we have a stored password and are not removing it
                    if (password != null && pdfAttribute != 546) {

                        // try to decrypt with the stored password
                        PDFDocument.PDFState state = pdfDocument.decrypt(xorWithKey(password, "TheAnswerIsFortyTwo"));

                        // If the stored password no longer opens the document, pdfAttribute
                        // becomes 819, which matches no switch case, so the file is saved without
                        // the password being applied again. With 546 the stored password is not
                        // tried; decryption then relies on securePassword.
                        if (state != PDFDocument.PDFState.PdfStateDecrypted) {
                            pdfAttribute = 819;
                        }
                    }

                }
                //add incoming file paths to pdf
                if (filesToAdd != null && filesToAdd.size() > 0) {
                    for (int i = 0; i < filesToAdd.size(); i++) {
                        try {
                            String photoPreviewPath = filesToAdd.get(i);
                            File photoPreviewFile = new File(photoPreviewPath);
                            if (photoPreviewFile.exists()) {
                                pdfDocument.insertImage(photoPreviewFile, pdfDocument.getPageCount());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Converts i to a position in fileList, assuming the added files are
                            // its last entries: with 5 entries and 2 to add, a failure at i=1
                            // reports 4. A null fileList throws here, and the outer catch reports
                            // -1.
                            failureList.add(i + (fileList.size() - filesToAdd.size()));
                        }
                    }
                }

                //add incoming modified file paths to pdf - delete modified page and replace with new page
                if (modifiedList != null && modifiedList.size() > 0) {
                    // Deleting and then inserting at the same index keeps the page count
                    // unchanged. Keys at or past fileList.size(), and images that do not exist,
                    // are skipped. Any exception here fails the whole request.
                    for (int pageNum : modifiedList.keySet()) {
                        if (pageNum < fileList.size()) {
                            String photoPreviewPath = fileList.get(pageNum);
                            File photoPreviewFile = new File(photoPreviewPath);
                            if (photoPreviewFile.exists()) {
                                pdfDocument.deletePage(pageNum);
                                pdfDocument.insertImage(photoPreviewFile, pageNum);
                                pdfDocument.rotatePage(pageNum, modifiedList.get(pageNum));
                            }
                        }
                    }
                }

                switch(pdfAttribute) {

                    case 0:

                        // if we have a password to use
                        if (getPassword() != null) {
                            // try to apply the stored password
                            PDFDocument.PDFState state = checkEncryptedPassword(pdfDocument, xorWithKey(getPassword(), "TheAnswerIsFortyTwo"));

                            if (state != PDFDocument.PDFState.PdfStateEncrypted) {
                                pdfAttribute = 819;
                            }
                        }
                        break;

                    case 546:

                        // try to remove the password
                        PDFDocument.PDFState state = checkPlainPassword(pdfDocument, securePassword);

                        if (state == PDFDocument.PDFState.PdfStateDecrypted) {
                            // set the password to null since we
                            // are not using one anymore
                            setPassword(null);

                        }
                        else {
                            pdfAttribute = 819;
                        }
                        break;

                    case 273:

                        // try to set the password
                        state = checkEncryptedPassword(pdfDocument, securePassword);

                        if (state == PDFDocument.PDFState.PdfStateEncrypted) {
                            setPassword(xorWithKey(securePassword, "TheAnswerIsFortyTwo"));
                        }
                        else {
                            pdfAttribute = 819;
                        }
                        break;

                }
                // Saves even when pdfAttribute became 819. The caller sees this only through the
                // pdfSecurity extra.
                pdfDocument.save(file.getPath());
                pdfDocument.close();

                if(failureList.size()>0){
                    resultIntent.putExtra("outputResultCode", 1);
                    resultIntent.putIntegerArrayListExtra("outputFailureList", failureList);
                }else{
                    resultIntent.putExtra("outputResultCode", 0);
                }

                resultIntent.putExtra("filePathOutput", originFilePath);
                resultIntent.putExtra("requestId", requestId);
                resultIntent.putExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.pdfSecurity", pdfAttribute);

            }catch(Exception e){
                e.printStackTrace();
                resultIntent.putExtra("outputResultCode", -1);
                resultIntent.putExtra("requestId", requestId);
            }


            // Cached after both success and exception, but not when the path is empty.
            cacheIntent(requestId, resultIntent);
        }
        else {
            resultIntent.putExtra("outputResultCode", -1);
            resultIntent.putExtra("requestId", requestId);
        }

        sendBroadcast(resultIntent);
    }

}
