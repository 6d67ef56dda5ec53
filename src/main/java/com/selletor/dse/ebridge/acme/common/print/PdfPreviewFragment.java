/*
 * Opens the PDF at filePath, makes a readable copy when it is encrypted and a password is known,
 * and shows its pages in a horizontal, snapping RecyclerView with a page counter. Two documents
 * are held: tempDocument is the working copy that is rotated, encrypted and saved back to
 * filePath, while previewDocument is what the page adapter renders, often a decrypted temp copy. A
 * password comes from saved state or a private preferences store, or from the password dialog,
 * then decryptDocumentAsync and onUnlockResult, which checks print rights and calls onFilesReady
 * to build the page list. Rotation and decryption run on background threads and report back
 * through handlers.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.evlatra.AccountDialog;
import app.evlatra.FileUtils;
import app.evlatra.AppUtils;
import app.evlatra.PdfUnlockTask;

import pdf.PdfEngine;
import pdf.viewer.PageAdapter;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFException;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.RadaeeView;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.DeferredHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Displays and manage page operation for doc viewing activity.
 * Contains the Radaee Pdf Reference.
 */
public class PdfPreviewFragment extends app.settings.BasePrintActivity {

    /**
     * Kept so onDestroy can cancel an unlock that is still running.
     */
    private PdfUnlockTask passwordTask;
    /**
     * Working document that rotations, encryption and saves act on; null when opening failed in
     * onCreate, which onCreateView turns into the error dialog.
     */
    private PDFDocument tempDocument;
    /**
     * Document the page adapter renders; when the source is encrypted it points at a decrypted
     * temp copy. Closed in onDestroy.
     */
    private PDFDocument previewDocument;
    /**
     * Zero-based page index; -1 means no page chosen yet, and setupPageList turns it into 0.
     */
    private int currentPage = -1;
    /**
     * Page count from onFilesReady, or restored from saved state; 0 on a fresh start until the
     * page list is built.
     */
    private int totalPages;
    /**
     * Null means no password known; an empty string, as written by clearSavedPassword, is treated
     * as none in onCreateView.
     */
    private String password;
    /**
     * Set in onCreate from the host type; it picks the layout, enables page taps and decides where
     * decrypted copies go.
     */
    private boolean isHostedInPreviewActivity;
    private RecyclerView pageList;
    private AlertDialog passwordDialog = null;
    private AlertDialog errorDialog = null;
    protected TextView pageIndicator;
    private View rootView;
    /**
     * Static, so each onCreate replaces the handler; decryptToTempFile posts to whichever one is
     * current.
     */
    private static Handler previewHandler;

    /**
     * Opens the single-page preview for a tapped page, passing the page's adapter position as the
     * page number.
     */
    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        /**
         * Starts single document page preview activity for the selected pdf page
         * @param view pdf page
         */
        @Override
        public void onClick(View view) {
            if (!isHostedInPreviewActivity) {
                return;
            }
            // Only direct children of the page list react; the root view also uses this listener,
            // but its clicks fall through here.
            if (view.getParent() == pageList) {
                int intposition = pageList.getChildAdapterPosition(view);
                Intent i = new Intent(getActivity(), SingleDocumentPagePreview.class);
                i.putExtra("intentextra filename", previewDocument.getFilePath());
                i.putExtra("intentextra pagenumber", intposition);
                i.putExtra("ExtraPrintbuttonDisabled", ((BasePrintActivity) getActivity()).isPrintButtonDisabled());
                i.putExtra("Is Document Preview", true);
                i.putExtra("Is Print Workflow", true);
                getActivity().startActivityForResult(i, 4320);
            }
        }
    };

    /**
     * Restores or opens the working document, builds the preview document and creates the handler
     * that reloads the host once a background decrypt finishes.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileUtils.logWithCaller("Entering... savedInstanceState is " + savedInstanceState);
        super.onCreate(savedInstanceState);
        try {
            // The render engine is initialised before any PDFDocument is constructed.
            PdfEngine.init(getActivity()); //Initialize the render engine
            // After recreation the document is reopened from the path onSaveInstanceState stored:
            // filePath when hosted, otherwise a temp copy of the working document.
            if (savedInstanceState != null) {
                tempDocument = new PDFDocument(savedInstanceState.getString("filepathForTemporaryDocumentKey"));
                totalPages = savedInstanceState.getInt("totalPageBeforeWeRotatedTheDevice");
                password = savedInstanceState.getString("securepassword");
                currentPage = savedInstanceState.getInt("pageno");
            } else {
                // On a fresh start the password can only come from the preferences store that
                // onSaveInstanceState writes and onDestroy clears.
                SharedPreferences settings = getContext().getSharedPreferences("RadaeePreviewFragment_State", Context.MODE_PRIVATE);
                password = settings.getString("securepassword", null);
                tempDocument = new PDFDocument(filePath);
            }
            // Decrypts, writes a decrypted copy, then re-encrypts so the working document stays
            // protected while the preview reads the plain copy.
            if(tempDocument.isEncrypted() && password !=null) {
                File tmp = File.createTempFile("viewtemp",".pdf",Constants.StoragePaths.docsDir);
                tempDocument.decrypt(password);
                tempDocument.save(tmp.getAbsolutePath());
                tempDocument.encrypt(password);
                previewDocument = new PDFDocument(tmp.getAbsolutePath());
            } else {
                // An encrypted file without a known password is opened as is here; it is unlocked
                // later through the password dialog.
                previewDocument = new PDFDocument(filePath);
            }
            // An exception in the steps above skips this line, leaving the flag false.
            isHostedInPreviewActivity = getActivity() instanceof BasePrintActivity;
        } catch (PDFException e){
            FileUtils.logWithCaller(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Created with no looper argument, so it runs on the thread calling onCreate; it marks the
        // host as dismissed and reloads the preview.
        previewHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                DocumentPreviewActivity activity = (DocumentPreviewActivity)getActivity();
                if (activity == null) {
                    return;
                }
                activity.setDismissed(true);
                activity.reloadPreview();
            }
        };
        FileUtils.logWithCaller("Leaving...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileUtils.logWithCaller("Entering... inflater, container, savedInstanceState " + inflater + "\n" + container + "\n" + savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout depends on the hosting flag set in onCreate, so onCreate must have run first.
        rootView = inflater.inflate(isHostedInPreviewActivity ? LayoutIds.printPreview : LayoutIds.preview, container, false);
        rootView.setOnClickListener(pageClickListener);
        AppUtils.setupHideKeyboard(rootView, getActivity());
        pageIndicator = (TextView) rootView.findViewById(ViewIds.pageCounter);
        ((TextView)rootView.findViewById(ViewIds.fileName)).setText(new File(filePath).getName());
        // Runs before onFilesReady reads Page_End, so a change of file resets the print range
        // first.
        savePdfPath(filePath);
        try {
            // A null working document means onCreate could not open the file; the error dialog
            // finishes the activity.
            if(tempDocument == null) {
                showErrorDialog();
                return rootView;
            }
            boolean secure = tempDocument.isEncrypted();
            // Only a hosted preview prompts for or starts an unlock; the host is cast to
            // DocumentPreviewActivity.
            if (isHostedInPreviewActivity) {
                DocumentPreviewActivity activity = (DocumentPreviewActivity)getActivity();
                if (secure) {
                    // No usable password: the host is marked not dismissed until the user enters
                    // one in the dialog.
                    if (password == null || password.isEmpty()) {
                        activity.setDismissed(false);
                        showPasswordDialog();
                    } else {
                        // A known password is tried in the background; the result arrives in
                        // onUnlockResult.
                        decryptDocumentAsync(password, this);
                    }
                } else {
                    activity.setDismissed(true);
                }
            }
        } catch (Exception e) {
            FileUtils.logWithCaller(e.toString());
            Log.e("RadaeePreviewFragment", e.getMessage(), e);
            showErrorDialog();
        }
        FileUtils.logWithCaller("Leaving... view is " + rootView);
        return rootView;
    }

    /*Reloads the preview document from the temp document, decrypting it with the password
    * when it is encrypted, and displays it*/

    @Override
    public void onResume() {
        super.onResume();
        if (tempDocument != null) {
            try {
                File tmp = File.createTempFile("viewtemp", ".pdf", Constants.StoragePaths.docsDir);
                // Decrypts with the stored password, writes a plain copy, then reopens the working
                // document from its own path so it reflects the file on disk again.
                if (tempDocument.isEncrypted()) {
                    tempDocument.decrypt(password);
                    tempDocument.save(tmp.getAbsolutePath());
                    tempDocument = new PDFDocument(tempDocument.getPath());
                    previewDocument = new PDFDocument(tmp.getAbsolutePath());
                } else {
                    // A null password checks print rights with no password; a non-empty one first
                    // writes the working document back to its path and checks with that password;
                    // an empty string skips both.
                    if (password == null) {
                        if (!checkPrintPermission(null)) {
                            showMessageDialog(getString(StringIds.printNotAllowed));
                        }
                    } else if (!password.equals("")) {
                        tempDocument.save(tempDocument.getPath());
                        if (!checkPrintPermission(password)) {
                            showMessageDialog(getString(StringIds.printNotAllowed));
                        }
                    }
                    // filePath may already point at a decrypted copy made by decryptToTempFile.
                    previewDocument = new PDFDocument(filePath);
                }
                updateTitle();
            } catch (PDFException e) {
                e.printStackTrace();
                FileUtils.logWithCaller(e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.logWithCaller(e.toString());
            }
            // Runs even after a caught exception, rebuilding the page list from whatever
            // previewDocument holds.
            onFilesReady();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileUtils.logWithCaller("Entering... outState is " + outState);
        super.onSaveInstanceState(outState);
        // While finishing, nothing is kept and the path, password and temp path keys are removed.
        if (!getActivity().isFinishing()) {
            outState.putString("filepaths", filePath);
            outState.putString("securepassword", password);
            // getVisiblePage is 1-based, so page 3 on screen is stored as 2, which onCreate
            // restores into currentPage.
            outState.putInt("pageno" , getVisiblePage() - 1);
            // The password also goes to preferences so a start without saved state can pick it up;
            // onDestroy removes it when the activity finishes.
            SharedPreferences settings = getContext().getSharedPreferences("RadaeePreviewFragment_State", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("securepassword", password);
            editor.apply();
            try {
                // A hosted preview reopens from filePath; otherwise the working document is saved
                // to a fresh temp file and that path is kept.
                if (isHostedInPreviewActivity) {
                    outState.putString("filepathForTemporaryDocumentKey", filePath);
                } else {
                    File tmp = File.createTempFile("temp", ".pdf", Constants.StoragePaths.docsDir);
                    // With no working document the temp path key is left unset.
                    if (tempDocument == null) {
                        return;
                    }
                    tempDocument.save(tmp.getAbsolutePath());
                    outState.putString("filepathForTemporaryDocumentKey", tmp.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PDFException e) {
                e.printStackTrace();
            }

        } else {
            outState.remove("filepaths");
            outState.remove("securepassword");
            outState.remove("filepathForTemporaryDocumentKey");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The unlock task is cancelled before the preview document is closed.
            if (passwordTask != null) {
                passwordTask.cancel(true);
            }
            if(previewDocument != null) {
                previewDocument.close();
            }
            // The password kept for a rebuilt screen is dropped once the screen is closed for good.
            if (getActivity() != null && getActivity().isFinishing()) {
                getContext().getSharedPreferences("RadaeePreviewFragment_State", Context.MODE_PRIVATE).edit().remove("securepassword").apply();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts PDF decrypting operation
     * @param passwordDialog dialog the password was entered in
     * @param input decrypt password
     */
    @Override
    public void onConfirm(AlertDialog passwordDialog, String input) {
        FileUtils.logWithCaller("Entering..."  );
        // The dialog is closed before the unlock starts; a wrong password reopens it through
        // showMessageDialog.
        passwordDialog.dismiss();
        decryptDocumentAsync(input , this);
        FileUtils.logWithCaller("Leaving..."  );
    }

    /**
     * Callback for the result of the decrypt operation
     * @param resultCode Decrypt result
     * @param passwd password used for decrypt
     */
    @Override
    public void onUnlockResult(final PDFDocument.PDFState resultCode, String passwd) {
        // Stored before the result is checked, so a wrong password also replaces the field.
        password = passwd;
        FileUtils.logWithCaller("Entering..."  );
        String message;
        switch (resultCode) {
            case PdfStateDecrypted: {
                 // Print rights are checked first; if printing is refused, the message dialog
                 // finishes the activity and no files are prepared.
                 if (!checkPrintPermission(passwd)) {
                     showMessageDialog(getString(StringIds.printNotAllowed));
                     return;
                 }
                // decryptToTempFile checks this path only for being non-empty; the decrypted copy
                // goes to a separate temp file.
                String filename = createTempFilePath();
                if (isHostedInPreviewActivity) {
                    decryptToTempFile(filename, passwd);
                }
                // Builds the list at once from the current preview; when hosted, the background
                // decrypt later reloads the host through previewHandler.
                onFilesReady();
                break;
            }
            case PdfStateWrongPassword:
                message = getString(StringIds.wrongPassword);
                showMessageDialog(message);
                break;
            default:
                message = String.format("%s: %s", StringIds.unknownError, resultCode);
                showMessageDialog(message);
        }
        FileUtils.logWithCaller("Leaving..."  );
    }

    /**
     * Returns the page count rather than a number of copies.
     */
    @Override
    public int getCopyCount() {
        return totalPages;
    }

    /**
     * Cancelling password entry closes the host activity, since the document cannot be shown.
     */
    @Override
    public void onCancel(AlertDialog dialog) {
        FileUtils.logWithCaller("Entering..." );
        dialog.dismiss();
        getActivity().finish();
        FileUtils.logWithCaller("Leaving..."  );
    }

    /**
     * Builds the page list, then on the next animation frame updates the counter and the shared
     * print-range preferences.
     */
    @Override
    public void onFilesReady() {
        FileUtils.logWithCaller("Entering..."  );
        if(previewDocument != null) {

            try {
                // Any exception thrown here skips building the list and shows the error dialog.
                previewDocument.getPageCount();
                setupPageList();
                pageList.getLayoutManager().postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        totalPages = previewDocument.getPageCount();
                        // currentPage is zero-based: page index 0 of 5 shows "1/5".
                        pageIndicator.setText((currentPage + 1) + "/" + totalPages);
                        preferences.edit().putInt("Max_Doc_Pages" , totalPages).apply();
                        // Page_End is filled only when Page_All is stored as false, no end is
                        // stored yet for this file, and the screen is hosted; savePdfPath removes
                        // Page_End when the file changes.
                        if(!preferences.contains("Page_End") && !preferences.getBoolean("Page_All" , true) && isHostedInPreviewActivity) {
                            ((BasePrintActivity)getActivity()).setCopyCount(totalPages);
                            preferences.edit().putInt("Page_End", totalPages).apply();
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("RadaeePreviewFragment", e.getMessage(), e);
                showErrorDialog();
            }
        }
    }

    /*Decrypts the document with the password and saves it to a temp file used for the preview*/
    @Override
    public PDFDocument.PDFState decryptDocument(String password) {
        // Hosted decrypts keep the original file name inside a fresh random directory under
        // docsDir, and documentFileName is pointed at that copy; otherwise a plain temp file is
        // used. The decrypt state is returned as reported.
        PDFDocument.PDFState state = tempDocument.decrypt(password);
        try {
            File tmp;
            if (isHostedInPreviewActivity) {
                String fileName = new File(documentFileName).getName();
                File directory = new File(Constants.StoragePaths.docsDir + UUID.randomUUID().toString());
                directory.mkdirs();
                tmp = new File(directory,fileName);
            } else {
                tmp = File.createTempFile("temp", ".pdf", Constants.StoragePaths.docsDir);
            }
            tempDocument.save(tmp.getAbsolutePath());
            previewDocument = new PDFDocument(tmp.getAbsolutePath());
            if (isHostedInPreviewActivity) {
                documentFileName = previewDocument.getFilePath();
            }
            updateTitle();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PDFException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Starts PDF decrypting operation
     * @param password password to use for decrypt
     * @param listener callback notified of the result
     */
    @Override
    public void decryptDocumentAsync(String password, PdfUnlockTask.PdfCallback listener) {
        FileUtils.logWithCaller("Entering... listener " + listener);
        // The task is kept in the field so onDestroy can cancel it; it is executed with this
        // fragment as its argument.
        passwordTask = PdfUnlockTask.openUserDocument(password, listener);
        passwordTask.execute(this);
        FileUtils.logWithCaller("Leaving..."  );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FileUtils.logWithCaller("Entering... newConfig is " + newConfig );
        super.onConfigurationChanged(newConfig);
        FileUtils.logWithCaller("Leaving..."  );
    }

    /**
     * Synchronized on the fragment, like saveDocument and the rotation thread, so encryption does
     * not interleave with a save or a rotation.
     */
    @Override
    public synchronized PDFDocument.PDFState encryptDocument(String password) {
        return tempDocument.encrypt(password);
    }

    @Override
    public void encryptDocumentAsync(String password,  PdfUnlockTask.PdfCallback listener) {
        FileUtils.logWithCaller("Entering... listener " + listener);
        // Stored before the task runs, so later saves and rotations re-encrypt with this password.
        this.password = password;
        PdfUnlockTask.openOwnerDocument(password , listener).execute(this);
        FileUtils.logWithCaller("Leaving..."  );
    }

    @Override
    public boolean isDocumentEncrypted() {
        if(tempDocument != null) {
            return tempDocument.isEncrypted();
        }
        return false;
    }

    /**
     * Resets the page view on the calling thread, then rotates the page by 90 degrees on a
     * background thread, saves, and sends message 12 to uiHandler.
     */
    @Override
    public void rotateCurrentPage(final DeferredHandler uiHandler) {
        FileUtils.logWithCaller("Entering... uiHandler is " + uiHandler );
        final int pageno = currentPage;
        // Rotation is read from the preview document; a page at 90 is set to 180, and the value
        // passed is not wrapped at 360.
        final int rotation = previewDocument.getDocument().GetPage(pageno).GetRotate();
        // Expects the view for currentPage to be laid out; findViewByPosition returns null for an
        // off-screen position.
        View current = pageList.getLayoutManager().findViewByPosition(pageno).findViewById(ViewIds.pdfPageView);
        ((RadaeeView)current).reset();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (PdfPreviewFragment.this) {
                    if (getActivity() != null) {
                        try {
                            // An encrypted document is decrypted just for the edit and
                            // re-encrypted so the working copy stays protected.
                            if (tempDocument.isEncrypted() && password != null) {
                                tempDocument.decrypt(password);
                                tempDocument.rotatePage(pageno, rotation + 90);
                                tempDocument.encrypt(password);
                            } else {
                                tempDocument.rotatePage(pageno, rotation + 90);
                            }
                            // saveDocument is synchronized on the same object; Java monitors are
                            // reentrant, so the call does not block here.
                            saveDocument();
                            uiHandler.sendEmptyMessage(12);
                        } catch (PDFException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public synchronized void saveDocument() {
        FileUtils.logWithCaller("Entering..."  );
        try {
            tempDocument.save(filePath);
            if (tempDocument.isEncrypted()) {
                File tmp = File.createTempFile("temp",".pdf",Constants.StoragePaths.docsDir);
                tempDocument.decrypt(password);
                tempDocument.save(tmp.getAbsolutePath());
                tempDocument.encrypt(password);
                previewDocument = new PDFDocument(tmp.getAbsolutePath());
            } else {
                previewDocument = new PDFDocument(filePath);
            }
        } catch (PDFException e) {
            e.printStackTrace();
            FileUtils.logWithCaller("RadaeePreviewFragment: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtils.logWithCaller("Leaving..."  );
    }

    /**
     * Creates a temporary file to store contents of the decrypted document
     * @return Absolute file path of the Temporary file
     */
    private String createTempFilePath() {
        FileUtils.logWithCaller("Entering..."  );
        String[] nameElements = filePath.split("/");
        String packagename = nameElements[nameElements.length - 1];
        File tempFile = new File(Constants.StoragePaths.tempDir,packagename);
        if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            try {
                if (!tempFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    tempFile.getParentFile().mkdirs();
                    //noinspection ResultOfMethodCallIgnored
                    tempFile.createNewFile();
                }
            } catch (IOException e) {
                Log.e("RadaeePreviewFragment", e.getMessage());
            }
        }
        String newFilePath = tempFile.getAbsolutePath();
        FileUtils.logWithCaller("Returning... newFilePath is" + newFilePath );
        return newFilePath;
    }

    /**
     * Returns a 1-based page, preferring the first fully visible item, else the first partly
     * visible one; -1 from both gives 1, and a missing list or layout manager leaves 0, which also
     * gives 1.
     */
    private int getVisiblePage() {
        int startPos = 0;
        try {
            startPos = ((LinearLayoutManager) pageList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } catch (NullPointerException e) {
        }
        if (startPos == -1) {
            startPos = ((LinearLayoutManager) pageList.getLayoutManager()).findFirstVisibleItemPosition();
        }
        startPos = startPos + 1;
        if (startPos > 0) {
            return startPos;
        } else {
            return 1;
        }
    }

    /**
     * Builds a new adapter for the current preview document each call and scrolls to currentPage.
     */
    private void setupPageList() {
        if (pageList == null) {
            pageList = (RecyclerView) rootView.findViewById(ViewIds.pageList);
        }
        if (currentPage == -1) {
            currentPage = 0;
        }
        PageAdapter adapter = new PageAdapter(previewDocument.getDocument(),pageClickListener ,isHostedInPreviewActivity);
        pageList.setAdapter(adapter);
        // The layout manager and snap helper are added only once; a RecyclerView accepts a single
        // snap helper.
        if (pageList.getLayoutManager() == null) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, false);

            pageList.setLayoutManager(manager);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(pageList);
        }
        pageList.scrollToPosition(currentPage);

        RecyclerView.OnScrollListener pageScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int stateChanged) {
                super.onScrollStateChanged(recyclerView, stateChanged);
                if (stateChanged == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getVisiblePage() > 0) {
                        pageIndicator.setText((getVisiblePage()) + "/" + totalPages);
                        // A visible page 3 makes currentPage 2.
                        currentPage = getVisiblePage() - 1;
                    }
                }
            }
        };
        // Each call adds another listener; they all write the same counter and page.
        pageList.addOnScrollListener(pageScrollListener);
    }

    /**
     * Opens a fresh copy of filePath, not the field, and reads its permissions with the given
     * password.
     */
    private boolean checkPrintPermission(String passwd) {
        FileUtils.logWithCaller("Entering...");
        PDFDocument tempDocument;
        HashMap<String , Boolean> documentPermissions;
        boolean isUserAllowedToPrint = false;
        try {
            tempDocument = new PDFDocument(filePath);
            documentPermissions = tempDocument.getPermissions(passwd);
        } catch (PDFException e) {
            e.printStackTrace();
            return false;
        }
        // Expects all three keys in the map; a missing key throws while unboxing.
        boolean e_ptprint = documentPermissions.get("e_ptprint");
        boolean e_ptowner = documentPermissions.get("e_ptowner");
        boolean e_ptdoc_open = documentPermissions.get("e_ptdoc_open");
        // Owner rights allow printing alone; otherwise open and print must both be set, so open
        // true with print false gives false.
        if (e_ptowner || (e_ptdoc_open && e_ptprint)) {
            isUserAllowedToPrint = true;
        }
        FileUtils.logWithCaller("Returning... isUserAllowedToPrint is " + isUserAllowedToPrint );
        return isUserAllowedToPrint;
    }

    /**
     * Creates a preview fragment for the specified pdf path
     * @param FilePath pdf path
     * @return the preview fragment
     */
    public static app.settings.BasePrintActivity newInstance(String FilePath) {
        FileUtils.logWithCaller("Entering... filepath is " + FilePath);
        Bundle bundle = new Bundle();
        // Stored under the same key onSaveInstanceState writes the path to.
        bundle.putString("filepaths",FilePath);
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        fragment.setArguments(bundle);
        FileUtils.logWithCaller("Returning fragment " + fragment);
        return fragment;
    }

    private void savePdfPath(String pdfPath){
        // Switching to a different file (compared ignoring case) resets Page_Start to 1 and
        // removes Page_End; the first file ever stored leaves the range untouched.
        if(preferences.contains("PDF_FILE_PATH_KEY")){
            if (!preferences.getString("PDF_FILE_PATH_KEY", "").equalsIgnoreCase(pdfPath)){
                preferences.edit().putInt("Page_Start", 1).apply();
                preferences.edit().remove("Page_End").apply();
            }
        }
        preferences.edit().putString("PDF_FILE_PATH_KEY", pdfPath).apply();
    }

    public static void clearSavedPassword(Context context){
        SharedPreferences settings = context.getSharedPreferences("RadaeePreviewFragment_State", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Writes an empty string rather than removing the key; onCreateView treats the empty
        // password as none and prompts again.
        editor.putString("securepassword", "");
        editor.apply();
    }

    /**
     * Shows a dialog with the message; the activity finishes unless the user retries a wrong password
     * @param message text to show
     */
    private void showMessageDialog(String message) {
        FileUtils.logWithCaller("Entering... message is " + message );
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A wrong password is recognised by comparing the text with the wrong-password resource
        // string.
        boolean isWrongPassword = message.equals(getString(StringIds.wrongPassword));
        AlertDialog.Builder messageBuilder = builder.setMessage(message);

        // For a wrong password, OK reopens the password dialog and Cancel finishes; any other
        // message finishes on OK.
        if (isWrongPassword) {
            messageBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    showPasswordDialog();
                                }
                            })
                            .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    getActivity().finish();
                                }
                            });
        } else {
            messageBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or outside-tap cancels finish the activity only when hosted; otherwise the
                // dialog just closes.
                if (isHostedInPreviewActivity) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }
        });
        builder.show();
        FileUtils.logWithCaller("Leaving..."  );
    }

    private void decryptToTempFile(String filename, final String password) {
        FileUtils.logWithCaller("Entering... newFilePath " + filename);
        // Runs the decrypt on a new thread and then points filePath at the decrypted temp copy.
        if (filename != null && !filename.isEmpty()) {
            Thread decryptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File temp = File.createTempFile("temp", ".pdf", Constants.StoragePaths.docsDir);
                        tempDocument.decrypt(password);
                        tempDocument.save(temp.getAbsolutePath());
                        filePath = temp.getAbsolutePath();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (PDFException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Sent outside the try block, so the host reloads even when the decrypt or
                    // save failed.
                    previewHandler.sendEmptyMessage(0);
                }
            }) ;
            decryptThread.start();
            FileUtils.logWithCaller("Leaving..."  );
        }
    }
    /*Stores the first page size of the preview document when it is not encrypted*/
    private void updateTitle() {
        // Records the size of the first page, and only for an unencrypted preview document.
        if (!previewDocument.isEncrypted()) {
            pageSize = previewDocument.getSize(0);
        }
    }

    private void showErrorDialog() {
        FileUtils.logWithCaller("Entering...");
        // Built once and reused; OK finishes the activity before dismissing the dialog.
        if (errorDialog == null) {
            errorDialog = AppUtils.createMessageDialog(getActivity()
                    , getString(StringIds.errorTitle)
                    , FileUtils.getFileNameOnly(filePath) + " " + getString(StringIds.cannotOpenMessage)
                    , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog , int id) {
                    getActivity().finish();
                    dialog.dismiss();
                }
            });
        }
        errorDialog.show();
        FileUtils.logWithCaller("Leavinging...");

    }

    private void showPasswordDialog() {
        FileUtils.logWithCaller("Entering...");
        // Built once and reused after a wrong password; this fragment receives onConfirm and
        // onCancel, and a dialog cancel finishes the activity only when hosted.
        if (passwordDialog == null) {
            passwordDialog = AccountDialog.createDialog(getActivity(), this);
            passwordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (isHostedInPreviewActivity) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }
            });
        }
        passwordDialog.show();
        FileUtils.logWithCaller("Leaving...");
    }
}
