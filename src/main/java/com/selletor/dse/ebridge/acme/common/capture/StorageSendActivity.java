/*
 * Base activity for screens that hold captured files and send them somewhere: it saves them to
 * local storage, uploads them to an SMB share, hands them to re-rite processing through a file
 * share, and encrypts or decrypts a PDF. Subclasses supply the files, the PDF operations, the busy
 * indicator and what happens after a name is chosen, through the abstract methods. Disk and
 * network work runs on background threads. Those threads report back by posting `what` codes to
 * the static uiMessageHandler, which onCreate points at the current instance, and handleMessage
 * turns each code into dialogs, toasts or busy-progress changes. The rename, re-rite, lose-work
 * and SMB progress dialogs are rebuilt after recreation from keys written in onSaveInstanceState
 * and read back in onRestoreInstanceState.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper.ReRiteFormat;
import com.selletor.dse.ebridge.acme.common.capture.ReRiteHelper.ReRiteLanguage;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFException;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.DeferredHandler;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.ebridge.acme.common.main.MessageHandler;
import com.selletor.dse.ebridge.acme.common.main.NavigationDrawerActivity;
import com.selletor.dse.ebridge.acme.common.main.PlatformEnvironment;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.util.FileExistsAlreadyException;
import com.selletor.dse.ebridge.acme.common.util.OutOfSpaceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ui.dialogs.OptionSpinnerAdapter;
import app.evlatra.AccountDialog;
import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.InputUtils;
import app.evlatra.PdfUnlockTask;
import pdf.PdfEngine;
import app.res.LayoutIds;
import res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import share.FileShareHelper;
import app.share.SmbClient;

public abstract class StorageSendActivity extends NavigationDrawerActivity implements MessageHandler {

    /**
     * Simple class name, used as the log tag when PdfEngine initialisation fails.
     */
    private static final String TAG = StorageSendActivity.class.getSimpleName();

    /**
     * Serves two purposes: it is the bundle key for the total byte count in a START_BUSY_PROGRESS
     * message, and it is compared against m_StorageSource.name() to detect the SMB storage source.
     */
    private static final String SMB = "SMB";

    /**
     * Bundle key for the zero-based index of the file being uploaded; uploadToSmbShare always puts
     * 0 here.
     */
    private static final String SMB_INDEX = "SMB_INDEX";

    /**
     * Bundle key for the number of files in the current SMB upload.
     */
    private static final String SMB_COUNT = "SMB_COUNT";

    public static final String PROVIDER = ".provider";

    /**
     * Base for default file names. The rename dialogs append a timestamp to it, while the re-rite
     * dialog uses it bare.
     */
    private static final String FILE_NAME = "eBRIDGE";

    /**
     * Progress complete message value.
     */
    public static final int BUSY_PROGRESS_COMPLETED_WHAT = 0;

    /**
     * Rotation complete message value. This value also ends the busy
     * progress for the activity.
     */
    public static final int BUSY_ROTATION_COMPLETED_WHAT = 12;

    /**
     * The `what` codes declared from here on must stay distinct from one another and from
     * BUSY_PROGRESS_COMPLETED_WHAT and BUSY_ROTATION_COMPLETED_WHAT, because handleMessage
     * dispatches on them in a single switch.
     */
    protected static final int RENAME_LOCAL_EXISTS_WHAT = 1;
    // windows file upload constants
    protected static final int START_BUSY_PROGRESS = 7;    // msg.what

    /**
     * Shows the SMB credentials dialog with a connection-failed error line; it is posted when the
     * connection status is 10.
     */
    protected static final int SHOW_CONNECTION_FAILED_DIALOG = 11;

    /**
     * Dismisses the SMB progress dialog and interrupts the polling thread; it is posted when the
     * connection status is 8.
     */
    protected static final int PROCESS_NO_SMB_SERVICE = 10;
    /**
     * Of all the message codes, only this one and SHOW_TOAST_NETWORK_SUCCEEDED_WHAT fall through
     * in handleMessage to set mLostFileFlag.
     */
    protected static final int SHOW_TOAST_LOCAL_SUCCEEDED_WHAT = 2;
    protected static final int SHOW_TOAST_LOCAL_FAILED_WHAT = 3;
    protected static final int SHOW_TOAST_INSUFFICENT_SPACE_WHAT = 4;
    protected static final int SHOW_TOAST_NETWORK_SUCCEEDED_WHAT = 5;
    protected static final int SHOW_TOAST_NETWORK_FAILED_WHAT = 6;
    /**
     * Posted when connect() returns 1. It reopens the credentials dialog so the user can enter a
     * new user name and password.
     */
    protected static final int SHOW_AUTHENTICATION_DIALOG = 8;
    /**
     * Posted instead of starting an upload when AppUtils.isOverSizeLimit rejects the summed file
     * size.
     */
    protected static final int SHOW_SIZE_LIMIT_REACHED_DIALOG = 9;
    /**
     * Posted for status 12, either from the connection step or from saveFiles.
     */
    protected static final int SHOW_TOAST_CONNECTION_LOST_WHAT = 13;
    // dialog types
    protected static final int TYPE_LOCAL_EXISTS = 1;
    /**
     * Dialog type codes passed to renameFileAlert. They choose which message the dialog shows, and
     * any value other than NORMAL marks a retry.
     */
    protected static final int TYPE_INVALID_NAME = 2;
    protected static final int TYPE_EMPTY_NAME = 3;
    /**
     * Marks a first-time rename dialog. Elsewhere the same zero is reused as the reset progress
     * value and as the default spinner index.
     */
    protected static final int NORMAL = 0;
    /**
     * Running byte count for the SMB progress bar. It is reset to 0 at the start of each polling
     * loop and grows by each getUploadBytes() report.
     */
    protected static volatile long mUploadBytes;
    /**
     * Sum of the file lengths in the current SMB upload. Because it is static, it outlives the
     * activity instance, which lets onSaveInstanceState store it as the progress dialog's maximum.
     */
    protected static long mTotalSize;
    // static dialog reference so we can show/hide progress from different
    // threads
    protected static ProgressDialog mSmbProgressDialog;
    // number of files in the current upload, used when restoring the progress
    // dialog title
    protected static int mCountFiles;
    /**
     * The Ui message handler.
     */
    public static final DeferredHandler uiMessageHandler;
    /**
     * Sizes in sp (the unit setTextSize(float) uses) for the SMB folder label. The larger size is
     * used on large and xlarge screens.
     */
    private static final int SMALL_TEXT_SIZE = 14;
    private static final int LARGE_TEXT_SIZE = 20;
    /**
     * Group id given to every per-format re-rite menu item. onOptionsItemSelected uses it to tell
     * those items apart from the others, whose ids are string resource ids.
     */
    private static final int RERITE_MENU_GROUP_ID = 61;

    static {
        // Built once per class load and shared by all instances; each onCreate calls setTarget so
        // that later messages reach the newest activity.
        uiMessageHandler = new DeferredHandler();
    }

    // general activity and application state
    BaseActivity mGlobalState;
    /**
     * Set to this activity in onCreate.
     */
    Activity mActivity;
    AlertDialog mDownloadSmbApp;
    protected AlertDialog m_LoseWorkNotificationDialog;
    /**
     * True once files have been saved locally or uploaded. When it is set,
     * showLoseWorkNotification finishes at once instead of warning. The flag is carried across
     * recreation through the bundle.
     */
    protected boolean mLostFileFlag = false;
    /**
     * Busy-progress state that onResume and onRestoreInstanceState pass to toggleBusyProgress. It
     * is also saved to the bundle.
     */
    protected boolean m_HideMenuItems;
    /**
     * Set in onDestroy so that handleMessage drops any messages still queued for this instance.
     */
    protected boolean m_IsDestroyed;
    /**
     * Set true only by the Overwrite button. It is cleared each time a rename dialog is built
     * through its first-time branch.
     */
    protected boolean m_FileOverwrite = false;
    /**
     * Set after a name is accepted in the storage rename dialog. While it is true, a non-NORMAL
     * retry offers Rename and, outside SMB, Overwrite. It is also saved and restored with the
     * rename dialog.
     */
    protected boolean m_FileRename = false;
    /**
     * Read from AppUtils.isAutoSignInEnabled in onCreate and again in onResume. It chooses between
     * the re-rite format items and the not-configured prompt.
     */
    protected boolean m_ReRiteEnabled;
    /**
     * Current storage target. It starts from the "StorageLocation" preference, defaulting to
     * LOCAL, and updateSendActionButton changes it. Its enum name decides whether the SMB warning
     * is shown.
     */
    protected Constants.StorageSource m_StorageSource;

    // rename dialog references
    private AlertDialog m_RenameDialog;
    /**
     * Cleared by the rename dialogs' Cancel button and by each accepted name.
     */
    protected Boolean m_RenameDialogActivated;
    /**
     * Files of the latest save or upload. The success toasts print its size, the credentials retry
     * uploads it again, and a local success sets it back to null.
     */
    private List<File> m_RenameDialogFiles;
    /**
     * The remaining rename-dialog fields record how the dialog was opened, so onSaveInstanceState
     * can write it out and onRestoreInstanceState can rebuild the same variant.
     */
    private Intent m_RenameDialogIntent;
    private String m_RenameDialogRenameName;
    /**
     * -1 means no rename dialog has been opened yet; onCreate sets this.
     */
    private int m_RenameDialogTypeCode;
    private Boolean m_RenameDialogWasShowing;
    private Constants.StorageSource m_RenameDialogStorageSource;

    // re-rite dialog references
    private AlertDialog m_ReRiteDialog;

    /**
     * Files the open re-rite dialog will send; they are saved as paths across recreation.
     */
    private List<File> m_ReRiteDialogFiles;

    /**
     * Menu item id that opened the re-rite dialog, or -1 for none. It decides the output format
     * and whether the password field is shown.
     */
    private int m_ReRiteDialogItemId;

    /**
     * Set in onSaveInstanceState when a showing dialog is dismissed there, so that onResume on the
     * same instance can show it again.
     */
    private Boolean m_ReRiteDialogWasShowing;

    private AlertDialog m_ReRiteNotConfiguredDialog;

    /**
     * Same role as m_ReRiteDialogWasShowing, for the prompt that opens when re-rite is not
     * configured.
     */
    private Boolean m_ReRiteNotConfiguredDialogWasShowing;

    // windows file upload references
    private AlertDialog mSmbAuthDialog;

    /**
     * Assigned on the upload thread before it connects. The cancel button and the polling thread
     * read it afterwards.
     */
    private SmbClient mSmbServer;

    /**
     * The polling thread checks whether this thread is still alive and stops the progress bar when
     * it is not.
     */
    private Thread mFileUploadThread;

    // shared path variables
    private String mSharePath;

    /**
     * Temporary upload folder for the current SMB upload. It is cleared after an upload attempt
     * and kept so the credentials retry can pass it again.
     */
    private File mTempDir;

    // smb progress update params
    private Thread mShowProgressThread;

    // last selected windows share folder
    private String mLastFolder;

    // share content menu items
    protected ShareActionProvider mShareActionProvider;

    // save fab references
    protected FloatingActionButton mSaveFAB;

    /**
     * Exactly one of mSaveFABMenu and mSaveFAB is made visible in onResume, depending on the
     * "Windows_Share_Enable" preference.
     */
    protected FloatingActionsMenu mSaveFABMenu;

    // tracks the current selected windows share folder
    protected TextView mSmbFolderText;

    //PDF Encryption
    private String mPassword;

    /**
     * True after a successful encryption, or when the menu finds the document already encrypted.
     * It picks the Decrypt label and is saved across recreation.
     */
    private boolean mIsPDFEncrypt;

    /**
     * Smb authentication click listener for upload progress. The Listener is a show
     * listener that loads the last known user name and password and adds the ok
     * click listener for the confirm button.
     */
    protected DialogInterface.OnShowListener mSmbAuthenticationClickListener = new DialogInterface.OnShowListener() {

        // Runs each time the credentials dialog is shown. It prefills the saved SMB user name and
        // password and replaces the button handlers, so a failed check leaves the dialog open.
        @Override
        public void onShow(DialogInterface dialog) {
            // The optional row, label and field are hidden because only a user name and password
            // are collected here.
            mSmbAuthDialog.findViewById(ViewIds.authOptionalRow).setVisibility(View.GONE);
            mSmbAuthDialog.findViewById(ViewIds.authOptionalLabel).setVisibility(View.GONE);
            mSmbAuthDialog.findViewById(ViewIds.authOptionalField).setVisibility(View.GONE);

            ((EditText) mSmbAuthDialog.findViewById(ViewIds.nameInput))
                    .setText(m_AppPrefs.getString("Windows_Share_Username", ""));

            //show the password characters
            EditText password = (EditText) mSmbAuthDialog.findViewById(ViewIds.passwordInput);
            // The transformation method masks the typed characters on screen, while the field
            // still takes plain text input.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password.setText(m_AppPrefs.getString("Windows_Share_Password", ""));

            // set up dialog buttons
            mSmbAuthDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                // A listener set on the button after the dialog is shown replaces the default one,
                // so the dialog closes only through the explicit dismiss below.
                public void onClick(View view) {

                    EditText username = (EditText) mSmbAuthDialog.findViewById(ViewIds.nameInput);
                    EditText password = (EditText) mSmbAuthDialog.findViewById(ViewIds.passwordInput);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Only the user-name view is null-checked. The password view is used directly.
                    String user_name = (username != null) ? username.getText().toString().trim() : "";
                    String pass_word = password.getText().toString().trim();

                    // save the credentials and retry the upload
                    if (!user_name.isEmpty()) {
                        AppUtils.saveWindowsUsername(m_AppPrefs, user_name, 0);
                        if (!pass_word.isEmpty()) {
                            AppUtils.saveWindowsPassword(m_AppPrefs, pass_word, 0);
                            // The retry reuses the files and temp folder from the last attempt.
                            // The new upload thread reads the credentials back from preferences,
                            // which is why they are saved first.
                            uploadToSmbShare(m_RenameDialogFiles, mTempDir);
                            mSmbAuthDialog.dismiss();
                        } else {
                            password.setHint(StringIds.fieldRequired);
                        }
                    } else {
                        if (username != null) {
                            username.setHint(StringIds.fieldRequired);
                        }
                    }
                }
            });

            // Cancel only closes the dialog; no upload is retried.
            mSmbAuthDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mSmbAuthDialog.dismiss();
                }
            });
        }
    };


    /**
     * Queried while the options menu is built, together with mIsPDFEncrypt, to choose between the
     * Encrypt and Decrypt items.
     */
    protected abstract boolean isPDFEncrypted();

    /**
     * Files that onOptionsItemSelected passes to the re-rite dialog.
     */
    protected abstract List<File> getFiles();

    /**
     * Must report its outcome through the callback. Only PdfStateEncrypted counts as success in
     * encryptPDFDocument.
     */
    protected abstract void encryptPDF(final String password, final PdfUnlockTask.PdfCallback callback);

    /**
     * Must report through the callback. Only PdfStateDecrypted counts as success in
     * decryptPDFDocument.
     */
    protected abstract void decryptPDF(final String password, final PdfUnlockTask.PdfCallback callback);

    /**
     * Called after a successful encryption or decryption, and on the re-rite worker thread before
     * sending when the workflow is not image-based.
     */
    protected abstract void savePDFChanges();

    /**
     * Receives the name accepted by the intent-based rename dialog.
     */
    protected abstract void afterRenameAlertSuccess(Intent intent, String customName);

    /**
     * Receives the target, the accepted name and the files from the storage rename dialog, or the
     * timestamped default name from skipRenameFileAlert.
     */
    protected abstract void afterRenameAlertSuccess(Constants.StorageSource storageSource, String customName,
            List<File> files);

    /**
     * Called with true while work is running and false when it ends. One call comes from the SMB
     * polling thread when the server is lost mid-upload.
     */
    protected abstract void toggleBusyProgress(boolean enabled);

    /**
     * Called at the end of onCreateOptionsMenu, after mShareActionProvider has been assigned.
     */
    protected abstract void updateShareProviderIntent();

    /**
     * This activity never runs as a print workflow.
     */
    @Override
    public boolean isPrintWorkflow() {
        return false;
    }

    /**
     * Turns posted codes into UI actions. Codes that only report a failure or change the progress
     * state return early; the local and network success codes break out of the switch to set
     * mLostFileFlag.
     */
    @Override
    public void handleMessage(final Message message) {

        // Messages that arrive after the activity is finishing or destroyed are dropped, so no
        // toast or dialog is attached to a dead window.
        if (isFinishing() || m_IsDestroyed) {
            return;
        }
        final String msg;

        switch (message.what) {
            // Posted by the local save thread when a target file already exists. The obj carries
            // the target and the files, and the rename dialog reopens as TYPE_LOCAL_EXISTS.
            case RENAME_LOCAL_EXISTS_WHAT:
                try {
                    // A message with this code but a different obj throws ClassCastException here.
                    // The catch below logs it and no dialog is shown.
                    PendingRenameRequest s = (PendingRenameRequest) message.obj;
                    renameFileAlert(TYPE_LOCAL_EXISTS, s.getSource(),
                            s.getFiles());
                } catch (Exception ex) {
                    FileUtils.logWithCaller(ex.getMessage());
                }
                return;
            // The count in the toast is the size of m_RenameDialogFiles, which
            // sendToStorageLocations sets before copying. Example: 3 files give "3 " followed by
            // the saved-locally text.
            case SHOW_TOAST_LOCAL_SUCCEEDED_WHAT:
                msg = getString(StringIds.filesSavedLocally);
                Toast.makeText(this, m_RenameDialogFiles.size() + " " + msg, Toast.LENGTH_SHORT).show();
                // The list is cleared so that a later toast cannot report the same batch again.
                m_RenameDialogFiles = null;
                break;

            case SHOW_TOAST_LOCAL_FAILED_WHAT:
                msg = getString(StringIds.localSaveFailed);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;

            // Sent both by the local copy and by an SMB upload that returned status 3, so the
            // shared progress dialog is dismissed either way.
            case SHOW_TOAST_INSUFFICENT_SPACE_WHAT:
                mSmbProgressDialog.dismiss();
                msg = getString(StringIds.insufficientSpace);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;

            case SHOW_TOAST_NETWORK_FAILED_WHAT:
                mSmbProgressDialog.dismiss();
                msg = getString(StringIds.networkUploadFailed);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;

            case SHOW_TOAST_CONNECTION_LOST_WHAT:
                mSmbProgressDialog.dismiss();
                msg = getString(StringIds.connectionLost);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;

            // The file count comes from m_RenameDialogFiles, which uploadToSmbShare sets.
            // message.arg1 is only logged.
            case SHOW_TOAST_NETWORK_SUCCEEDED_WHAT:
                mSmbProgressDialog.dismiss();
                FileUtils.logWithCaller("msg.arg1=" + message.arg1 + ", file count="
                        + m_RenameDialogFiles.size());
                msg = m_RenameDialogFiles.size() + " " + getString(StringIds.filesUploaded);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;

            // A fresh progress dialog replaces the static one on every upload start, and busy
            // progress is switched on.
            case START_BUSY_PROGRESS:
                mSmbProgressDialog = createSmbProgressDialog();
                final String title;
                toggleBusyProgress(true);
                Integer smbTotal;
                Bundle b = message.getData();
                smbTotal = b.getInt(SMB);
                Integer smbIndex = b.getInt(SMB_INDEX);
                Integer smbCount = b.getInt(SMB_COUNT);

                if (mSmbProgressDialog.isShowing()) {
                    mSmbProgressDialog.dismiss();
                }
                // With one file (index 0, count 1), uploadProgressTitle is formatted with 1 and 1.
                // With more than one file, the generic uploading title is used.
                if (smbCount > 1) {
                    //set res title
                    title = getString(StringIds.uploadingFiles);
                } else {
                    title = String.format(getString(StringIds.uploadProgressTitle), smbIndex + 1, smbCount);
                }
                mSmbProgressDialog.setTitle(title);
                // The maximum is the total byte count. The polling thread later sets the progress
                // to the running byte total on the same scale.
                mSmbProgressDialog.setMax(smbTotal);

                mSmbProgressDialog.show();
                return;

            // Both codes only end busy progress.
            case BUSY_ROTATION_COMPLETED_WHAT:
            case BUSY_PROGRESS_COMPLETED_WHAT:
                toggleBusyProgress(false);
                return;

            // Posted when the SMB service is missing (status 8). The polling thread is interrupted
            // here because the upload never reached it.
            case PROCESS_NO_SMB_SERVICE:
                mSmbProgressDialog.dismiss();
                mShowProgressThread.interrupt();
                return;

            // The dialog is shown before findViewById so that its content view exists when the
            // error text is looked up.
            case SHOW_CONNECTION_FAILED_DIALOG:
                mSmbProgressDialog.dismiss();

                mSmbAuthDialog.show();
                TextView lastError = (TextView) mSmbAuthDialog
                        .findViewById(ViewIds.authErrorText);
                //set res
                lastError.setText(StringIds.connectionFailed);
                lastError.setVisibility(View.VISIBLE);
                return;

            case SHOW_AUTHENTICATION_DIALOG:
                mSmbProgressDialog.dismiss();
                mSmbAuthDialog.show();
                return;

            // The SMB progress dialog was never opened for this case, so only the message dialog
            // is shown.
            case SHOW_SIZE_LIMIT_REACHED_DIALOG:
                AppUtils.showMessageDialog(this, StringIds.uploadingFiles, StringIds.sizeLimitReached);
                return;
            // Unknown codes are ignored and leave mLostFileFlag unchanged.
            default:
                return;
        }

        // the files were saved, so no work is lost on exit
        mLostFileFlag = true;
    }

    /**
     * Builds a horizontal, non-cancelable progress dialog starting at 0. It assigns it to the
     * static field and returns it, so the caller's assignment stores the same object.
     */
    private ProgressDialog createSmbProgressDialog() {
        mSmbProgressDialog = new ProgressDialog(this);
        mSmbProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mSmbProgressDialog.setIndeterminate(false);
        mSmbProgressDialog.setCancelable(false);
        mSmbProgressDialog.setProgress(0);
        // The only way to stop an upload from the progress UI. It relies on mSmbServer having been
        // assigned by the upload thread.
        mSmbProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getApplication().getResources().
                getString(StringIds.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This cancels through the client's shared upload state. The upload thread checks
                // the same flag after saveFiles returns, so no success toast follows a cancel.
                mSmbServer.getShareClient().setCancelled(true);
                toggleBusyProgress(false);
                mSmbProgressDialog.dismiss();
            }

        });
        return mSmbProgressDialog;
    }

    /**
     * The credentials dialog, built with mSmbAuthenticationClickListener as its show listener,
     * which fills the fields and wires the buttons.
     */
    private AlertDialog createSmbAuthDialog() {
        return AppUtils.buildLoginDialogWithOptions(this, "", null, mSmbAuthenticationClickListener,
                MFPDevice.UserAuthenticationType.LOCAL, Boolean.TRUE, true, true);
    }

    /**
     * Warning dialog shown when the user leaves before saving. Leave finishes the activity; Stay
     * only closes the dialog. Tapping outside does not cancel it.
     */
    private AlertDialog createLoseWorkDialog() {
        final AlertDialog loseWorkDialog = new AlertDialog.Builder(this).create();
        loseWorkDialog.setCanceledOnTouchOutside(false);
        //set res title
        loseWorkDialog.setTitle(StringIds.loseWorkTitle);
        loseWorkDialog.setMessage(getString(StringIds.loseWorkMessage));
        //set res button
        loseWorkDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.loseWorkLeave),
                new DialogInterface.OnClickListener() {
                    // Finishes the activity without saving.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loseWorkDialog.dismiss();
                        finish();
                    }
                });
        //set res button
        loseWorkDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.loseWorkStay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return loseWorkDialog;
    }

    /**
     * Starts the given activity with the file paths in a "cloudpath" string-array extra. Example:
     * two files give a two-element array in list order.
     */
    private void sendToCloudSource(Class cloudActivity, List<File> files) {
        String[] filePaths = new String[files.size()];
        for (int idx = 0; idx < files.size(); idx++) {
            filePaths[idx] = files.get(idx).getPath();
        }
        Intent intent = new Intent(this, cloudActivity);
        intent.putExtra("cloudpath", filePaths);
        // The lose-work dialog is closed first so that it is not left over the departing activity.
        if (m_LoseWorkNotificationDialog != null) {
            m_LoseWorkNotificationDialog.dismiss();
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the options menu so the items follow the new configuration.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        supportInvalidateOptionsMenu();
    }

    /**
     * Resets dialog and menu state, reads the storage and SMB preferences, creates the dialogs and
     * points the shared handler at this instance.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no rename type and no re-rite item; onRestoreInstanceState checks for these
        // values before rebuilding dialogs.
        m_RenameDialogTypeCode = -1;
        m_ReRiteDialogItemId = -1;
        m_RenameDialogActivated = false;
        m_ReRiteDialogWasShowing = false;
        m_ReRiteNotConfiguredDialogWasShowing = false;
        m_HideMenuItems = false;
        m_IsDestroyed = false;

        // The key pairs with the one written in onSaveInstanceState, so a recreated activity still
        // knows the password needed to decrypt.
        if (savedInstanceState != null) {
            mPassword = savedInstanceState.getString("m_PasswordKey", null);
        }

        m_LoseWorkNotificationDialog = this.createLoseWorkDialog();
        // Any stored value is converted back to the enum; when the preference is absent, the value
        // of LOCAL is used.
        m_StorageSource = Constants.StorageSource
                .convertFromValue(m_AppPrefs.getInt(
                        "StorageLocation",
                        Constants.StorageSource.LOCAL.val()));
        m_ReRiteEnabled = AppUtils.isAutoSignInEnabled(this);

        // Assumes the Application object is a BaseActivity; otherwise the cast throws.
        mGlobalState = (BaseActivity) getApplication();
        mActivity = this;
        // The share path and last folder are read only here. updateSendActionButton uses these
        // copies to decide whether to show the folder label.
        mSharePath = m_AppPrefs.getString("Windows_Share_Filepath", "");
        // tracks last windows folder selected
        mLastFolder = m_AppPrefs.getString("Windows_Share_Lastfolder", "");

        // create authentication / progress dialogs
        mSmbAuthDialog = this.createSmbAuthDialog();

        // mSmbProgressDialog is static, so a dialog from an earlier instance is replaced with one
        // bound to this instance.
        if (mSmbProgressDialog == null || mSmbProgressDialog.getOwnerActivity() != this) {
            mSmbProgressDialog = this.createSmbProgressDialog();
        }
        // Messages posted by background threads from now on are handled by this instance.
        uiMessageHandler.setTarget(this);

        // Paired with PdfEngine.release in onDestroy. A failure is only logged, and the activity
        // continues.
        try {
            PdfEngine.init(this);
        } catch (PDFException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        mIsPDFEncrypt = false;
    }

    /**
     * Builds the menu from the file type and environment. Encrypt and re-rite items are added to
     * the "more options" submenu, whose ids are string resource ids or format preference keys
     * matched in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menuArg) {
        getMenuInflater().inflate(MenuIds.storageSendMenu, menuArg);
        MenuItem trgt = menuArg.findItem(ViewIds.menuMoreOptions);
        MenuItem shareMenuItem = menuArg.findItem(ViewIds.menuShare);
        SubMenu subMenu = trgt.getSubMenu();
        // The submenu is cleared so that repeated rebuilds do not duplicate items.
        subMenu.clear();

        boolean isImageTypeFile = isImageTypeWorkflow();
        boolean isOfficeTypeFile = isOfficeTypeWorkflow();
        boolean withEncryptOption = PlatformEnvironment.getInstance().isRestricted();
        boolean withReriteServices = m_ReRiteEnabled;

        // Non-image files get one toggle item. Once the document is found encrypted, mIsPDFEncrypt
        // is latched true, so the label stays Decrypt until a successful decryption clears it.
        if (!isImageTypeFile) {
            int encryptTextId = StringIds.encryptPdf;
            if (isPDFEncrypted() || mIsPDFEncrypt) {
                encryptTextId = StringIds.decryptPdf;
                mIsPDFEncrypt = true;
            }
            subMenu.add(0, encryptTextId, 0, encryptTextId);
        }
        // In a restricted environment, re-rite items are offered only for unencrypted documents:
        // one per enabled format when re-rite is enabled, otherwise a single re-rite item that
        // opens the settings prompt.
        if (withEncryptOption) {
            boolean isPDFEncrypt = isPDFEncrypted();
            if (withReriteServices) {
                if (!isPDFEncrypt) {
                    List<ReRiteHelper.ReRiteFormat> formats = AppUtils
                            .getEnabledFileFormats(this);
                    for (ReRiteHelper.ReRiteFormat format : formats) {
                        String titleId = getResources().getString(
                                format.getStringTitleId());
                        String titleDid = getResources().getString(
                                format.getStringTitleDetails());
                        int preferenceKey = format.getPreferenceKey();
                        // Each format item uses its preference key as the item id; that id later
                        // becomes m_ReRiteDialogItemId and selects the output format.
                        subMenu.add(RERITE_MENU_GROUP_ID, preferenceKey, 0, titleId
                                + " (" + titleDid + ")");
                    }
                }
            } else {
                if (!isPDFEncrypt) {
                    int titleId = StringIds.rerite;
                    subMenu.add(0, titleId, 0, getString(titleId));
                }
            }
        } else {
            // Outside a restricted environment, image files have no submenu items left, so the
            // whole "more options" entry is removed.
            if (isImageTypeFile) {
                menuArg.removeItem(ViewIds.menuMoreOptions);
            }
        }
        // Office files never show the "more options" entry, whatever was added above.
        if (isOfficeTypeFile) {
            menuArg.removeItem(ViewIds.menuMoreOptions);
        }

        // The share provider is taken from the inflated item, and its chooser history is kept in a
        // named file, before the subclass sets its intent.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);

        mShareActionProvider.setShareHistoryFileName("share_history.xml");

        updateShareProviderIntent();
        return true;
    }

    /**
     * Detaches the share listener, marks the instance destroyed so queued messages are ignored,
     * releases PDF resources and dismisses the static progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mShareActionProvider != null) {
            mShareActionProvider.setOnShareTargetSelectedListener(null);
            mShareActionProvider = null;
        }
        // Prevent toasts, progress indicators from persisting after activity
        // end
        m_IsDestroyed = true;
        // The password held in PDFIntentService is cleared, so it is not reused after this
        // activity.
        PDFIntentService.setPassword(null);
        PdfEngine.release();
        // The static dialog belongs to this window; dismissing it here avoids leaving it attached
        // to a destroyed activity.
        if (mSmbProgressDialog.isShowing()) {
            mSmbProgressDialog.dismiss();
        }
    }

    /**
     * Dispatches on item ids that are string resource ids (re-rite, encrypt, decrypt) or on the
     * re-rite group id. Anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // The file list is fetched for every item, although only the re-rite branch uses it.
        final List<File> files = getFiles();
        // The single re-rite item appears only when re-rite is off, so selecting it opens the
        // settings prompt. Returning false reports that the item was not consumed.
        if (itemId == StringIds.rerite && !m_ReRiteEnabled) {
            m_ReRiteNotConfiguredDialog = AppUtils
                    .createSettingsPromptDialog(this);
            m_ReRiteNotConfiguredDialog.show();
            return false;
        }
        AccountDialog.DialogCallback dialogCallback;
        if (itemId == StringIds.encryptPdf) {
            dialogCallback = new AccountDialog.DialogCallback() {

                @Override
                public void onConfirm(AlertDialog alertDialog, String password) {
                    // An empty password keeps the document unchanged and only shows the "required"
                    // message. Otherwise the password is kept in mPassword for the later decrypt
                    // check.
                    if (password.isEmpty()) {
                        showPDFConversionDialog(StringIds.fieldRequired);
                    } else {
                        alertDialog.dismiss();
                        mPassword = password;
                        encryptPDFDocument(password);
                    }
                }

                @Override
                public void onCancel(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                }
            };
            AlertDialog alertDialog = AccountDialog.createDialog(this, dialogCallback);
            alertDialog.show();
        } else if (itemId == StringIds.decryptPdf) { // Decrypt
            // Decryption is only attempted when the entry matches mPassword. Example: encrypted
            // with "abc", the entry "abc" decrypts, "" shows the "required" message and "abd"
            // shows the conversion-failed message. When mPassword is null, no entry matches.
            dialogCallback = new AccountDialog.DialogCallback() {

                @Override
                public void onConfirm(AlertDialog alertDialog, String password) {
                    alertDialog.dismiss();
                    if (password.equals(mPassword)) {
                        decryptPDFDocument(password);
                        mPassword = null;
                    } else {
                        int showOptionId = password.length() == 0 ? StringIds.fieldRequired
                                : StringIds.pdfConversionFailed;
                        showPDFConversionDialog(showOptionId);
                    }
                }

                @Override
                public void onCancel(AlertDialog alertDialog) {
                    alertDialog.dismiss();
                }
            };
            AlertDialog confirmPassword = AccountDialog.createDialog(this, dialogCallback);
            confirmPassword.show();
        } else {
            // if item clicked was a re-rite option
            if (item.getGroupId() == RERITE_MENU_GROUP_ID) {

                // fire the dialog with this file set
                m_ReRiteDialog = createReRiteSettingsAlert(files,
                        item.getItemId());
                // createReRiteSettingsAlert only builds the dialog; it is shown here.
                m_ReRiteDialog.show();
                return true;
            }
        }

        // Encrypt, decrypt and non-group items also reach the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets action bar options.
     */
    private void resetActionBarOptions() {
        // runOnUiThread runs the block at once on the UI thread, or posts it there, so the menu
        // rebuild and dialog are safe from a callback on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                supportInvalidateOptionsMenu();
                showPDFConversionDialog(StringIds.pdfConversionSucceeded);
            }
        });
    }

    /**
     * Message-only dialog whose OK button rebuilds the menu, so the Encrypt or Decrypt label
     * reflects the current state.
     */
    private void showPDFConversionDialog(int messageId) {
        new AlertDialog.Builder(this).setMessage(messageId).setPositiveButton(StringIds.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        supportInvalidateOptionsMenu();
                    }
                }).show();
    }

    /**
     * Only the PdfStateEncrypted result saves the file, sets the flag and rebuilds the menu. Any
     * other state shows the failure dialog and leaves mIsPDFEncrypt unchanged.
     */
    private void encryptPDFDocument(final String password) {
        encryptPDF(password, new PdfUnlockTask.PdfCallback() {
            @Override
            public void onUnlockResult(PDFDocument.PDFState pdfState, String callbackData) {
                switch (pdfState) {
                    case PdfStateEncrypted:
                        saveThePDFDocument();
                        // The flag is set before resetActionBarOptions, so the rebuilt menu shows
                        // Decrypt.
                        mIsPDFEncrypt = true;
                        resetActionBarOptions();
                        break;
                    default:
                        showPDFConversionDialog(StringIds.pdfConversionFailed);
                        FileUtils.logWithCaller("Something bad happened");
                }
            }
        });
    }

    /**
     * Mirrors encryptPDFDocument: only PdfStateDecrypted counts as success, and it clears the flag
     * so the rebuilt menu shows Encrypt again.
     */
    private void decryptPDFDocument(final String password) {
        decryptPDF(password, new PdfUnlockTask.PdfCallback() {
            @Override
            public void onUnlockResult(PDFDocument.PDFState pdfState, String callbackData) {
                switch (pdfState) {
                    case PdfStateDecrypted:
                        saveThePDFDocument();
                        mIsPDFEncrypt = false;
                        resetActionBarOptions();
                        break;
                    default:
                        showPDFConversionDialog(StringIds.pdfConversionFailed);
                        FileUtils.logWithCaller("Something bad happened");
                }
            }
        });
    }

    /**
     * Wraps savePDFChanges in a Thread object.
     */
    private void saveThePDFDocument() {
        Thread saveChanges = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.logWithCaller("We saved the PDF changes");
                savePDFChanges();
            }
        });
        // Calling run() rather than start() executes savePDFChanges on the current thread, so the
        // save completes before the caller updates mIsPDFEncrypt.
        saveChanges.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Call after recovering the application state.
     */
    @Override
    public void onRestoreInstanceState(final Bundle bundle) {
        // Rebuilds state saved by onSaveInstanceState. Busy progress is restored first, then the
        // lose-work, not-configured, rename and re-rite dialogs, the save and encryption flags,
        // and finally the SMB progress dialog.
        super.onRestoreInstanceState(bundle);

        // The same flag passed to toggleBusyProgress restores a busy indicator that was on before
        // recreation.
        m_HideMenuItems = bundle.getBoolean("m_HideMenuItems", false);
        toggleBusyProgress(m_HideMenuItems);

        // showLoseWorkNotification finishes instead when mLostFileFlag is already true. At this
        // point the flag still holds its onCreate value, since it is restored further down.
        if (bundle.getBoolean("m_LoseWorkNotificationDialog", false)) {
            showLoseWorkNotification();
        }
        // The saved boolean is never false, so key presence alone means the prompt was showing.
        if (bundle.containsKey("m_ReRiteNotConfiguredDialog")) {
            m_ReRiteNotConfiguredDialog = AppUtils.createSettingsPromptDialog(this);
            m_ReRiteNotConfiguredDialog.show();
        }
        // RENAME DIALOG
        if (bundle.containsKey("m_RenameDialogFiles")) {
            // The files are restored first, because the storage rename dialog below needs them.
            m_RenameDialogFiles = convertPathsToFileList(bundle
                    .getStringArrayList("m_RenameDialogFiles"));
        }

        // The intent-based dialog is rebuilt when an intent was saved. Otherwise the storage
        // variant is rebuilt, but only when the target, the type code and the files are all known.
        if (bundle.containsKey("m_RenameDialog")) {
            m_RenameDialogTypeCode = bundle.getInt("m_RenameDialogTypeCode", NORMAL);
            m_FileRename = bundle.getBoolean("overwriteButtonEnabled", false);

            if (bundle.containsKey("m_RenameDialogIntent")) {
                m_RenameDialogIntent = bundle.getParcelable("m_RenameDialogIntent");
                renameFileAlert(m_RenameDialogTypeCode, m_RenameDialogIntent);
            } else {
                // When the key is absent, getInt returns 0, and that value goes through
                // convertFromValue, which may yield null; the null check below covers that case.
                m_RenameDialogStorageSource = Constants.StorageSource
                        .convertFromValue(bundle
                                .getInt("m_RenameDialogStorageSource"));
                if (m_RenameDialogStorageSource != null &&
                        m_RenameDialogTypeCode != -1 &&
                        m_RenameDialogFiles != null) {
                    renameFileAlert(m_RenameDialogTypeCode,
                            m_RenameDialogStorageSource,
                            m_RenameDialogFiles);
                }
            }
            // The rebuilt dialog is shown again, and the name the user had typed replaces the
            // default text.
            m_RenameDialogWasShowing = bundle.getBoolean("renameDialogWasShowing", false);
            if (m_RenameDialog != null && m_RenameDialogWasShowing) {
                m_RenameDialog.show();
                ((EditText) m_RenameDialog
                        .findViewById(ViewIds.nameInput))
                        .setText(bundle.getString("renameName", ""));
            }
        }
        // RE-RITE DIALOG
        if (bundle.containsKey("m_ReRiteDialog")) {
            // The dialog is rebuilt only with both its files and its item id, and its file name,
            // password and language selection are then restored.
            m_ReRiteDialogFiles = convertPathsToFileList(bundle
                    .getStringArrayList("m_ReRiteDialogFiles"));
            m_ReRiteDialogItemId = bundle
                    .getInt("m_ReRiteDialogItemId", -1);

            // The text fields and spinner are looked up after show(), which is when the dialog's
            // views exist.
            if (m_ReRiteDialogFiles != null && m_ReRiteDialogItemId != -1) {
                m_ReRiteDialog = createReRiteSettingsAlert(
                        m_ReRiteDialogFiles, m_ReRiteDialogItemId);
                m_ReRiteDialog.show();

                ((EditText) m_ReRiteDialog
                        .findViewById(ViewIds.reriteFileName))
                        .setText(bundle.getString("reriteFileName"));
                ((EditText) m_ReRiteDialog
                        .findViewById(ViewIds.passwordInput))
                        .setText(bundle.getString("reritePass"));
                ((Spinner) m_ReRiteDialog
                        .findViewById(ViewIds.reriteLanguage))
                        .setSelection(bundle.getInt("reriteLangIndex",
                                NORMAL));
            }
        }

        // if the files were already saved
        mLostFileFlag = bundle.getBoolean("mLostFileFlag", false);

        // Set encryption post rotation
        mIsPDFEncrypt = bundle.getBoolean("mIsPDFEncrypt", false);

        // Set password post rotation
        if (bundle.getString("LastPassword", null) != null) {
            // Restores the password kept by PDFIntentService, saved under "LastPassword".
            PDFIntentService.setPassword(bundle.getString("LastPassword", null));
        }

        // RESTORE SMB PROGRESS DIALOG
        if (bundle.getBoolean("mSmbProgressDialog")) {
            //set Message res
            if (mSmbProgressDialog != null) {
                // A saved total of 0 skips restoring the dialog. The title is set twice, and the
                // formatted one wins, using 1 and the static mCountFiles. Progress restarts at 0
                // with the saved total as the maximum.
                if (bundle.getInt("mSmbProgressDialogTotalSize") != 0) {
                    mSmbProgressDialog.setTitle(StringIds.uploadingFiles);
                    //set res title
                    mSmbProgressDialog.setTitle(String.format(getString(StringIds.uploadProgressTitle), 1,
                            mCountFiles));
                    mSmbProgressDialog.setProgress(NORMAL);
                    mSmbProgressDialog.setMax(bundle.getInt
                            ("mSmbProgressDialogTotalSize"));
                    mSmbProgressDialog.show();
                }
            }
        }
    }

    /**
     * Refreshes the re-rite setting, reapplies busy progress, shows a dialog that
     * onSaveInstanceState had dismissed, and picks which save button is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_ReRiteEnabled = AppUtils.isAutoSignInEnabled(this);
        toggleBusyProgress(m_HideMenuItems);

        // At most one of the two dialogs is reshown, and the re-rite dialog takes priority.
        if (m_ReRiteDialog != null && m_ReRiteDialogWasShowing) {
            m_ReRiteDialog.show();
        } else if (m_ReRiteNotConfiguredDialog != null && m_ReRiteNotConfiguredDialogWasShowing) {
            m_ReRiteNotConfiguredDialog.show();
        }
        // When SMB sharing is enabled, the floating menu is shown and the single save button
        // hidden; otherwise the reverse. Either view may be null, which the checks allow.
        boolean fabEnabled = m_AppPrefs.getBoolean(
                "Windows_Share_Enable", false);
        if (mSaveFABMenu != null) {
            mSaveFABMenu.setVisibility(fabEnabled ? View.VISIBLE : View.GONE);
        }
        if (mSaveFAB != null) {
            mSaveFAB.setVisibility(fabEnabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Writes every flag and dialog input that onRestoreInstanceState reads. The re-rite and
     * not-configured dialogs are dismissed here and marked in their WasShowing fields, so onResume
     * on the same instance can show them again.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putBoolean("m_HideMenuItems", m_HideMenuItems);

        // Set password post rotation
        if (mPassword != null) {
            // Saved only when a password is held; the key matches the one read in onCreate.
            bundle.putString("m_PasswordKey", mPassword);
        }

        // m_LoseWorkNotificationDialog
        if (m_LoseWorkNotificationDialog != null) {
            bundle.putBoolean("m_LoseWorkNotificationDialog",
                    m_LoseWorkNotificationDialog.isShowing());
        }
        if (m_ReRiteNotConfiguredDialog != null && m_ReRiteNotConfiguredDialog.isShowing()) {
            m_ReRiteNotConfiguredDialogWasShowing = true;
            bundle.putBoolean("m_ReRiteNotConfiguredDialog", true);
            m_ReRiteNotConfiguredDialog.dismiss();
        } else {
            m_ReRiteNotConfiguredDialogWasShowing = false;
        }

        // RENAME DIALOG
        if (m_RenameDialogFiles != null) {
            // The files are stored as paths, because the bundle holds strings, not File objects.
            bundle.putStringArrayList("m_RenameDialogFiles",
                    convertListOfFilesToPaths(m_RenameDialogFiles));
        }
        // The dialog fields are written only while it is showing. renameDialogWasShowing is
        // written either way, so onRestoreInstanceState always finds a value.
        if (m_RenameDialog != null && m_RenameDialog.isShowing()) {
            bundle.putBoolean("m_RenameDialog", true);

            if (m_RenameDialogIntent != null) {
                bundle.putParcelable("m_RenameDialogIntent",
                        m_RenameDialogIntent);
            }
            if (m_RenameDialogStorageSource != null) {
                bundle.putInt("m_RenameDialogStorageSource",
                        m_RenameDialogStorageSource.val());
            }
            if (m_RenameDialogTypeCode != -1) {
                bundle.putInt("m_RenameDialogTypeCode", m_RenameDialogTypeCode);
            }
            // The text currently typed in the name field is saved so the restored dialog can show
            // it again.
            m_RenameDialogRenameName = ((EditText) m_RenameDialog
                    .findViewById(ViewIds.nameInput))
                    .getText()
                    .toString();
            bundle.putString("renameName", m_RenameDialogRenameName);
            bundle.putBoolean("renameDialogWasShowing", true);
            bundle.putBoolean("overwriteButtonEnabled", m_FileRename);
        } else {
            bundle.putBoolean("renameDialogWasShowing", false);
        }

        // RE-RITE DIALOG
        if (m_ReRiteDialog != null && m_ReRiteDialog.isShowing()) {
            // The file name, password and language position are read from the live views before
            // the dialog is dismissed.
            m_ReRiteDialogWasShowing = true;
            bundle.putBoolean("m_ReRiteDialog", true);
            if (m_ReRiteDialogFiles != null) {
                bundle.putStringArrayList("m_ReRiteDialogFiles",
                        convertListOfFilesToPaths(m_ReRiteDialogFiles));
            }
            if (m_ReRiteDialogItemId != -1) {
                bundle.putInt("m_ReRiteDialogItemId", m_ReRiteDialogItemId);
            }
            bundle.putString("reriteFileName",
                    ((EditText) m_ReRiteDialog
                            .findViewById(ViewIds.reriteFileName))
                            .getText()
                            .toString());
            bundle.putString("reritePass",
                    ((EditText) m_ReRiteDialog
                            .findViewById(ViewIds.passwordInput))
                            .getText()
                            .toString());
            bundle.putInt("reriteLangIndex",
                    ((Spinner) m_ReRiteDialog
                            .findViewById(ViewIds.reriteLanguage))
                            .getSelectedItemPosition()
            );

            m_ReRiteDialog.dismiss();
        } else {
            m_ReRiteDialogWasShowing = false;
        }

        // if the files were already saved
        bundle.putBoolean("mLostFileFlag", mLostFileFlag);
        //Set encryption state post  rotation
        bundle.putBoolean("mIsPDFEncrypt", mIsPDFEncrypt);

        // Set password post rotation
        if (PDFIntentService.getPassword() != null) {
            // The password held by PDFIntentService is saved under "LastPassword".
            bundle.putString("LastPassword", PDFIntentService.getPassword());
        }

        // SAVE SMB PROGRESS DIALOG
        if (mSmbProgressDialog != null && mSmbProgressDialog.isShowing()) {
            // The int cast of mTotalSize becomes the restored dialog's maximum.
            bundle.putBoolean("mSmbProgressDialog", true);
            // preserve the total size for restoring the dialog
            bundle.putInt("mSmbProgressDialogTotalSize", (int) mTotalSize);
        }
    }

    /**
     * Checks the needed permission each time the activity becomes visible; if it is missing,
     * control goes back to MainActivity with an "isPermission" flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int SDK23 = 23;
        int SDK24 = 24;
        int SDK29 = 29;
        // The id passed to AppUtils.hasPermission is 23 on API level 29 and above, and 24 below
        // it.
        int permissionId = Build.VERSION.SDK_INT >= SDK29 ? SDK23 : SDK24;
        boolean permission = AppUtils.hasPermission(this, permissionId);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and finishes the
        // activities above it in the task.
        if (!permission) {
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("isPermission", true);
            this.startActivity(mIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Renames the file alert.
     * @param dialogTypeCode
     *            the dialog type code
     * @param intent
     *            the intent
     */
    protected void renameFileAlert(final int dialogTypeCode, final Intent intent) {
        // Intent-based rename dialog. It offers a timestamped default name and passes a valid
        // entry to afterRenameAlertSuccess(intent, name); an invalid entry rebuilds the dialog as
        // TYPE_INVALID_NAME.
        m_RenameDialogTypeCode = dialogTypeCode;
        m_RenameDialogIntent = intent;
        String baseName = FileUtils.appendTimestamp(FILE_NAME);

        final EditText input = new EditText(this);
        input.setId(ViewIds.nameInput);
        input.setTextColor(AppUtils.getTextColor(this));
        input.setText(baseName);
        // The strict filter and byte-limit watcher restrict what can be typed; the regex on OK
        // still rejects anything they let through.
        input.setFilters(new InputFilter[]{AppUtils.getStrictFileNameFilter()});
        AppUtils.showKeyboard(input, this);
        InputUtils.addByteLimitWatcher(input);

        Builder renameDialog = new AlertDialog.Builder(this);
        // set res rename title
        renameDialog.setTitle(StringIds.renameTitle);
        renameDialog.setView(input);

        // if this is after an invalid name, show invalid name error message
        if (dialogTypeCode == TYPE_INVALID_NAME) {
            renameDialog.setMessage(StringIds.invalidFileName);
        }
        m_RenameDialog = renameDialog.create();
        m_RenameDialog.setCanceledOnTouchOutside(false);
        // The dialog can be closed only through its buttons.
        m_RenameDialog.setCancelable(false);

        OnClickListener _onClick = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case AlertDialog.BUTTON_POSITIVE:
                        final String _title = input.getText().toString().trim();

                        // The pattern accepts one or more characters, none of which may be \ / : *
                        // ? " < > or |. Example: "scan 1" passes, while "scan:1" or an empty entry
                        // reopens the dialog with the invalid-name message.
                        if (_title
                                .matches("[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]+")) {
                            // send valid name to rename callback
                            AppUtils.hideSoftInput(input, StorageSendActivity.this);
                            // Unlike the storage variant, this one does not strip tabs or line
                            // breaks before testing the name.
                            afterRenameAlertSuccess(intent, _title);
                        } else {
                            // prompt for new title (name was invalid)
                            renameFileAlert(TYPE_INVALID_NAME, intent);
                        }
                        break;

                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                    default:
                }
            }
        };
        m_RenameDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(StringIds.cancel), _onClick);
        m_RenameDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(StringIds.ok), _onClick);
        m_RenameDialog.show();
    }

    /**
     * Rename file alert.
     * @param dialogTypeCode
     *            the dialog type code
     * @param storageLocation
     *            the storage location
     * @param files
     *            the files
     */
    protected void renameFileAlert(final int dialogTypeCode,
            final Constants.StorageSource storageLocation, final List<File> files) {

        // Storage rename dialog. It also remembers the target in preferences, proposes a name, and
        // offers OK, or Rename and Overwrite on a retry. An accepted name goes to
        // afterRenameAlertSuccess(storage, name, files); every rejected entry rebuilds the dialog
        // with a type code describing the problem.
        m_RenameDialogTypeCode = dialogTypeCode;
        m_RenameDialogStorageSource = storageLocation;
        m_RenameDialogFiles = files;
        // The chosen target is written to "StorageLocation", which onCreate reads as the default
        // next time.
        m_AppPrefs
                .edit()
                .putInt("StorageLocation",
                        storageLocation.val()).apply();
        String fileName = null;
        // A first-time dialog proposes a timestamped default name. A retry proposes the base name
        // of the first file, so files must not be empty on a retry.
        if (dialogTypeCode == NORMAL) {
            fileName = FileUtils.appendTimestamp(FILE_NAME);
        } else {
            // use the first file's name
            fileName = FileUtils.getBaseName(files.get(0).getName());
        }
        // For several files, the text after the last underscore is dropped. Example: "scan_2"
        // becomes "scan", while "_2" is left as is because the underscore is at index 0.
        if (m_RenameDialogFiles.size() > 1) {
            int extensionIndex = fileName.lastIndexOf('_');
            if (extensionIndex > 0) {
                fileName = fileName.substring(0, extensionIndex);
            }
        }
        final EditText input = new EditText(this);
        input.setText(fileName);
        input.setTextColor(AppUtils.getTextColor(this));
        input.setId(ViewIds.nameInput);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{AppUtils
                .getStrictFileNameFilter()});
        AppUtils.showKeyboard(input, this);
        InputUtils.addByteLimitWatcher(input);

        // create alert dialog builder
        Builder renameDialog = new AlertDialog.Builder(this);
        renameDialog.setTitle(StringIds.saveFileTitle);
        renameDialog.setView(input);

        // create dialog with builder
        m_RenameDialog = renameDialog.create();
        m_RenameDialog.setCanceledOnTouchOutside(false);
        m_RenameDialog.setCancelable(false);
        // The check uses the current m_StorageSource, not the storageLocation argument. The
        // messages set further down replace this warning on retries.
        if (m_StorageSource.name().equals(SMB)) {
            // add the network share warning message
            m_RenameDialog.setMessage(Html
                    .fromHtml("<font color='red'><b>"
                            + getString(StringIds.smbShareWarning) + "</b></font>"));
        }
        // if renaming was already enabled and this is a retry
        if (m_FileRename && dialogTypeCode != NORMAL) {
            // if the file already exists locally
            if (dialogTypeCode == TYPE_LOCAL_EXISTS && files.size() > 0) {
                m_RenameDialog.setMessage(getString(StringIds.fileExists));

            } else if (dialogTypeCode == TYPE_EMPTY_NAME && files.size() > 0) {
                m_RenameDialog.setMessage(getString(StringIds.fieldRequired));

            } else {
                m_RenameDialog.setMessage(getString(StringIds.invalidFileName));
            }
            // rename button
            m_RenameDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                    getString(StringIds.rename), new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tabs and line breaks are removed and the text trimmed before the
                            // empty and character checks.
                            final String title = input.getText().toString()
                                    .replaceAll("[\\n\\t\\r]", "").trim();
                            // The dialog is dismissed before any rebuild, so only one rename
                            // dialog is open at a time.
                            m_RenameDialog.dismiss();
                            if (title.length() == 0) {
                                renameFileAlert(TYPE_EMPTY_NAME,
                                        storageLocation, files);
                            } else {
                                if (title
                                        .matches("[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]+")) {
                                    // send valid name to rename callback
                                    AppUtils.hideSoftInput(input, StorageSendActivity.this);
                                    m_FileRename = true;
                                    updateSendActionButton(storageLocation);
                                    afterRenameAlertSuccess(
                                            storageLocation, title, files);
                                    m_RenameDialogActivated = false;
                                } else {
                                    // prompt for new title (name was invalid)
                                    renameFileAlert(TYPE_INVALID_NAME,
                                            storageLocation, files);
                                }
                            }
                        }
                    });
            // Overwrite is offered only when the current target is not SMB, so SMB retries can
            // only rename.
            if (!m_StorageSource.name().equals(SMB)) {
                // set res button
                m_RenameDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(StringIds.overwrite), new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                final String title = input
                                        .getText()
                                        .toString()
                                        .replaceAll("[\\n\\t\\r]", "")
                                        .trim();
                                if (title.length() == 0) {
                                    renameFileAlert(TYPE_EMPTY_NAME,
                                            storageLocation, files);
                                } else {
                                    // if name is valid (however, not tested for uniqueness yet)
                                    if (title
                                            .matches("[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]+")) {
                                        // Overwrite sets m_FileOverwrite and m_FileRename and
                                        // starts busy progress before handing the name to the
                                        // subclass.
                                        m_FileOverwrite = true;
                                        m_FileRename = true;
                                        // set up save file busy progress
                                        toggleBusyProgress(true);
                                        // send to rename callback
                                        AppUtils.hideSoftInput(input, StorageSendActivity.this);
                                        updateSendActionButton(storageLocation);
                                        afterRenameAlertSuccess(
                                                storageLocation, title, files);
                                        m_RenameDialogActivated = false;
                                    } else {
                                        // prompt for new title (name was
                                        // invalid)
                                        renameFileAlert(TYPE_INVALID_NAME,
                                                storageLocation, files);
                                    }
                                }
                            }
                        });
            }
        } else {
            // hide the overwrite option

            m_FileOverwrite = false;

            // First-time or non-retry path: m_FileOverwrite is cleared, and the positive button
            // reads OK, or Rename after an invalid or empty entry.
            String result = getString(StringIds.ok);
            if (dialogTypeCode == TYPE_INVALID_NAME) {
                //set res message
                m_RenameDialog.setMessage(getString(StringIds.invalidFileName));
                //set res button
                result = getString(StringIds.rename);
            } else if (dialogTypeCode == TYPE_EMPTY_NAME) {
                //set res message
                m_RenameDialog.setMessage(getString(StringIds.fieldRequired));
                result = getString(StringIds.rename);
            }
            m_RenameDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    result, new OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int which) {
                            final String title = input.getText().toString()
                                    .replaceAll("[\\n\\t\\r]", "").trim();
                            if (title.length() == 0) {
                                renameFileAlert(TYPE_EMPTY_NAME,
                                        storageLocation, files);
                            } else {
                                if (title.matches("[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]+")) {

                                    // The file lengths are summed and whole megabytes compared, so
                                    // the warning appears only above 30 MB after integer division.
                                    // Example: 32,505,856 bytes is 31 MB and warns, while
                                    // 32,400,000 bytes is 30 MB and does not.
                                    long file_size = 0;
                                    for (File file : files) {
                                        file_size += file.length();
                                    }

                                    // warn when the files exceed 30 MB
                                    if (file_size / 1024 / 1024 > 30) {
                                        showWarningBigFile();
                                    }
                                    AppUtils.hideSoftInput(input, StorageSendActivity.this);
                                    updateSendActionButton(storageLocation);
                                    afterRenameAlertSuccess(
                                            storageLocation, title, files);
                                    m_RenameDialogActivated = false;
                                    // Accepting a name here turns on the Rename and Overwrite
                                    // retry mode for later non-NORMAL dialogs.
                                    m_FileRename = true;
                                } else {
                                    renameFileAlert(TYPE_INVALID_NAME,
                                            storageLocation, files);
                                }
                            }
                        }
                    });
        }
        // Cancel clears the activation flag; setButton's listener is followed by the platform's
        // own dismiss.
        String negativeButtonText = getString(StringIds.cancel);
        m_RenameDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                negativeButtonText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        m_RenameDialogActivated = false;
                        dialog.dismiss();
                    }
                });
        m_RenameDialog.show();
    }

    protected void renameFileAlert(final Constants.StorageSource storageLocation,
            final List<File> files) {
        // Convenience form for a first-time dialog.
        renameFileAlert(NORMAL, storageLocation, files);
    }

    /**
     * Shows the lose work notification dialog or exits this activity
     * depending on the lost file flag variable. <code>mLostFileFlag</code> is
     * set after the files were saved successfully.
     */
    protected void showLoseWorkNotification() {
        // The dialog is created on demand if it does not exist yet.
        if (m_LoseWorkNotificationDialog == null) {
            m_LoseWorkNotificationDialog = createLoseWorkDialog();
        }
        // A second call while the warning is already showing, or any call after a successful save,
        // finishes the activity.
        if (m_LoseWorkNotificationDialog.isShowing() || mLostFileFlag) {
            finish();
        } else {
            m_LoseWorkNotificationDialog.show();
        }
    }

    protected void skipRenameFileAlert(Constants.StorageSource storageLocation,
            List<File> files) {
        // The files are recorded so later toasts can count them, and the timestamped default name
        // is used without asking the user.
        m_RenameDialogFiles = files;
        afterRenameAlertSuccess(storageLocation,
                FileUtils.appendTimestamp(FILE_NAME), files);
    }

    /**
     * Send to storage locations.
     * @param storageLocation
     *            the storage location
     * @param files
     *            the files
     * @param rotating
     *            the rotating
     * @param tempDir
     *            the temp dir
     */
    protected void sendToStorageLocations(final Constants.StorageSource storageLocation, final List<File> files,
            final boolean rotating, final File tempDir) {
        // The temp folder is kept for the SMB credentials retry, which calls uploadToSmbShare
        // again with mTempDir.
        mTempDir = tempDir;

        // LOCAL copies on a new thread and reports one result code, then always posts
        // BUSY_PROGRESS_COMPLETED_WHAT. Any other target posts that completion message at once on
        // the calling thread.
        if (storageLocation == Constants.StorageSource.LOCAL) {
            m_RenameDialogFiles = files;
            Thread nullThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Non-photo activities (scans) copy into scanDir, and
                        // PhotoDocumentActivity copies into photoDocumentsDir. The boolean is also
                        // passed to copyFiles.
                        boolean notPhotoDocument = !(StorageSendActivity.this instanceof PhotoDocumentActivity);
                        // The boolean picks the destination folder and is also passed to
                        // copyFiles. The returned files are handed to the media scanner so they
                        // appear in the gallery.
                        List<File> writtenFiles = FileUtils.copyFiles(files,
                                notPhotoDocument ? Constants.StoragePaths.scanDir
                                        : Constants.StoragePaths.photoDocumentsDir, notPhotoDocument, rotating);
                        // add scanned files to local gallery
                        AppUtils.scanMediaFiles(StorageSendActivity.this, writtenFiles);
                        uiMessageHandler
                                .sendEmptyMessage(SHOW_TOAST_LOCAL_SUCCEEDED_WHAT);

                    } catch (OutOfSpaceException e) {
                        uiMessageHandler
                                .sendEmptyMessage(SHOW_TOAST_INSUFFICENT_SPACE_WHAT);
                    } catch (FileExistsAlreadyException e) {
                        // An existing target is not reported as a failure. Instead, a
                        // PendingRenameRequest travels to handleMessage, which reopens the rename
                        // dialog as TYPE_LOCAL_EXISTS.
                        Message message = new Message();
                        message.obj = new PendingRenameRequest(storageLocation,
                                files);
                        message.what = RENAME_LOCAL_EXISTS_WHAT;
                        uiMessageHandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        uiMessageHandler
                                .sendEmptyMessage(SHOW_TOAST_LOCAL_FAILED_WHAT);
                    }
                    // end the busy progress
                    uiMessageHandler.sendEmptyMessage(BUSY_PROGRESS_COMPLETED_WHAT);
                }
            });
            nullThread.start();
        } else {
            // Among the non-local targets, only SMB starts work here. BOX, SKYDRIVE and any other
            // target only end busy progress.
            if (storageLocation != Constants.StorageSource.BOX
                    && storageLocation != Constants.StorageSource.SKYDRIVE) {
                if (storageLocation == Constants.StorageSource.SMB) {
                    // upload file to windows smb file share
                    uploadToSmbShare(files, tempDir);
                }
            }
            // This completion follows the START_BUSY_PROGRESS message that uploadToSmbShare posts,
            // so the upload itself is tracked by the SMB progress dialog.
            uiMessageHandler.sendEmptyMessage(BUSY_PROGRESS_COMPLETED_WHAT);
        }
    }

    /**
     * Converts the list of file objects into an array list of file paths.
     * @param filePaths
     *            the files
     * @return the array list
     */
    private ArrayList<String> convertListOfFilesToPaths(List<File> filePaths) {
        // Keeps list order. An empty list gives an empty result, and a null list throws.
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : filePaths) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * Converts the list of file paths to list of file objects.
     * @param files
     *            the file paths
     * @return the list
     */
    private List<File> convertPathsToFileList(List<String> files) {
        // Inverse of convertListOfFilesToPaths, used when reading saved dialog state.
        List<File> paths = new ArrayList<File>();
        for (String file : files) {
            paths.add(new File(file));
        }
        return paths;
    }

    /**
     * Creates re-rite settings alert for given file list.
     * @param files
     *            the files
     * @param m_ReRiteDialogItemId
     *            id of re-rite selected when dialog launched. Used to determine
     *            file output format.
     * @return the alert dialog
     */
    @SuppressLint("InflateParams")
    protected AlertDialog createReRiteSettingsAlert(List<File> files, int m_ReRiteDialogItemId) {
        // Builds, but does not show, the re-rite dialog. It records the files and item id for
        // state saving, and OK passes the file name, password, language and format to
        // onReRiteSendRequest.
        m_ReRiteDialogFiles = files;
        // The parameter shadows the field, so "this." is needed to store it.
        this.m_ReRiteDialogItemId = m_ReRiteDialogItemId;

        // inflate dialog layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(LayoutIds.reriteSettingsDialog, null);

        // set up dialog fields first language as default
        EditText fileName = (EditText) dialogLayout.findViewById(ViewIds.reriteFileName);
        fileName.setTextColor(AppUtils.getTextColor(this));
        // The file name starts as the bare base name, without a timestamp.
        fileName.setText(FILE_NAME);
        final Spinner languages = (Spinner) dialogLayout.findViewById(ViewIds.reriteLanguage);
        OptionSpinnerAdapter<ReRiteLanguage> ls = new OptionSpinnerAdapter<ReRiteLanguage>
                (this, AppUtils.getEnabledLanguages(this));
        languages.setAdapter(ls);
        // The last language used is read from preferences, defaulting to -1, and the adapter maps
        // that key to a spinner position.
        int selectedLanguage = m_AppPrefs.getInt(getString(StringIds.prefReriteLanguage), -1);
        languages.setSelection(ls.findPositionByKey(selectedLanguage));

        //show the password characters
        final EditText fileLockPass = (EditText) dialogLayout.findViewById(ViewIds.passwordInput);
        fileLockPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        fileLockPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        fileLockPass.setTextColor(AppUtils.getTextColor(this));

        // The password label and field are shown only when the item id equals
        // StringIds.reriteFormatWithPassword, so that format's preference key must share that
        // value.
        if (m_ReRiteDialogItemId == StringIds.reriteFormatWithPassword) {
            TextView titleLabel = (TextView) dialogLayout
                    .findViewById(ViewIds.reritePasswordLabel);
            titleLabel.setTextColor(AppUtils.getTextColor(this));
            titleLabel.setVisibility(View.VISIBLE);
            fileLockPass.setVisibility(View.VISIBLE);
        }

        // create and set dialog fields
        Builder renameDialog = new AlertDialog.Builder(this);
        //set res title
        renameDialog.setTitle(StringIds.reriteSettingsTitle);
        renameDialog.setView(dialogLayout);

        // create dialog with builder
        final AlertDialog reRiteDialog = renameDialog.create();
        // The dialog can only be closed through its buttons, so the inputs stay available for
        // saving state.
        reRiteDialog.setCanceledOnTouchOutside(false);
        reRiteDialog.setCancelable(false);

        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case AlertDialog.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // The format is looked up from the item id when OK is pressed; the text
                        // and spinner values are read at that moment.
                        onReRiteSendRequest(files,
                                fileName.getText().toString(),
                                fileLockPass.getText().toString(),
                                (ReRiteLanguage) languages.getSelectedItem(),
                                AppUtils
                                        .findFileFormat(
                                                StorageSendActivity.this,
                                                m_ReRiteDialogItemId));
                        break;
                    default:
                }
            }
        };
        String negativeButtonText = getString(StringIds.cancel);
        reRiteDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                negativeButtonText, onClick);
        reRiteDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(StringIds.ok), onClick);

        // Callers call show(), and only then can the restore path fill the fields.
        return reRiteDialog;
    }

    /**
     * On a re-rite service send request.
     * @param files
     *            the files
     * @param fileName
     *            the file name
     * @param fileLockPass
     *            the file lock pass
     * @param selectedLanguage
     *            the selected language
     * @param selectedFileFormat
     *            the selected file format
     */
    private void onReRiteSendRequest(final List<File> files, final String fileName, final String fileLockPass,
            final ReRiteLanguage selectedLanguage, final ReRiteFormat selectedFileFormat) {
        // Busy progress starts on the UI thread, and the worker ends it with
        // BUSY_PROGRESS_COMPLETED_WHAT even when there are no files.
        toggleBusyProgress(true);
        Thread outThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Pending PDF changes are written first, so the shared files hold the latest
                // content.
                if (!isImageTypeWorkflow()) {
                    savePDFChanges();
                }
                if (files != null && files.size() > 0) {
                    // The output list starts with the original files, and one config file is added
                    // per input. Example: two inputs give four files to share.
                    ArrayList<File> outputFiles = new ArrayList<File>(files);
                    for (File file : files) {
                        outputFiles.add(ReRiteHelper.writeReRiteConfig(
                                file.getName(), selectedLanguage,
                                selectedFileFormat,
                                getStringPref(StringIds.prefReriteOutput),
                                fileName, fileLockPass));
                    }
                    // The chosen language becomes the default preselected the next time the dialog
                    // opens.
                    m_AppPrefs
                            .edit()
                            .putInt(getString(StringIds.prefReriteLanguage),
                                    selectedLanguage.getPreferenceKey())
                            .apply();

                    // The target comes from the share-target preference.
                    FileShareHelper.shareFiles(StorageSendActivity.this,
                            getStringPref(StringIds.prefReriteShareTarget), outputFiles);
                }
                uiMessageHandler.sendEmptyMessage(BUSY_PROGRESS_COMPLETED_WHAT);
            }
        });
        outThread.start();
    }

    /**
     * function to show warning for big file sizes
     */
    private void showWarningBigFile() {
        // Long toast shown when a batch exceeds 30 MB.
        Toast.makeText(this, StringIds.largeFileWarning, Toast.LENGTH_LONG).show();
    }

    /**
     * Updates the save action button to show one of the windows, google drive,
     * dropbox, skydrive or local storage.
     * @param storageLocation
     *            the storage location
     */
    protected void updateSendActionButton(
            final Constants.StorageSource storageLocation) {
        // track the storage location
        m_StorageSource = storageLocation;

        // Records the target. mSmbFolderText must already be set by the subclass, because every
        // branch below uses it.
        Configuration currentConfig = getResources().getConfiguration();

        if (m_StorageSource.name().equals(SMB)) {
            // if large screen (tablet) make text size bigger
            if ((currentConfig.screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (currentConfig.screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // Large and xlarge screen layouts get the larger size.
                mSmbFolderText.setTextSize(LARGE_TEXT_SIZE);
            } else {
                mSmbFolderText.setTextSize(SMALL_TEXT_SIZE);
            }
            // The label is shown with the last folder only when both the share path and the last
            // folder read in onCreate are non-empty; otherwise it is hidden again.
            mSmbFolderText.setVisibility(View.VISIBLE);

            // if valid share path, display without prefix
            if (!mSharePath.isEmpty() && !mLastFolder.isEmpty()) {
                // show most recent folder as button text
                mSmbFolderText.setText(mLastFolder);
                // if invalid share path, make button empty
            } else {
                mSmbFolderText.setVisibility(View.GONE);
            }
        } else {
            mSmbFolderText.setVisibility(View.GONE);
        }
    }

    /**
     * Rename request for files that already exist in local storage.
     */
    protected class PendingRenameRequest {
        /**
         * Passed as Message.obj from the local save thread to handleMessage, so the rename dialog
         * can be reopened with the same target and files.
         */
        private Constants.StorageSource source;

        private List<File> files;

        PendingRenameRequest(Constants.StorageSource source, List<File> files) {
            this.source = source;
            this.files = files;
        }

        public List<File> getFiles() {
            return files;
        }

        public Constants.StorageSource getSource() {
            return source;
        }
    }

    /**
     * Sums the file sizes, rejects batches over the size limit, then opens the progress dialog
     * through a message and starts a connect-and-upload thread. A second thread polls the upload
     * progress. files must be non-empty, because the first name is logged.
     */
    public void uploadToSmbShare(final List<File> files, final File tempDir) {
        // The static totals are reset before summing. Example: files of 300 and 700 bytes give
        // mTotalSize 1000 and mCountFiles 2.
        mTotalSize = 0;
        mCountFiles = files.size();
        for (File file : files) {
            mTotalSize += file.length();
        }
        // An oversized batch only shows the limit dialog; no threads are created.
        if (AppUtils.isOverSizeLimit(this, mTotalSize)) {
            /** Show error for exceed maximum allowable */
            uiMessageHandler.sendEmptyMessage(SHOW_SIZE_LIMIT_REACHED_DIALOG);
        } else {
            // The list is recorded for the success toast and the credentials retry.
            m_RenameDialogFiles = files;
            /** Show progress for saving to network share */
            Message message = new Message();
            Bundle b = new Bundle();
            // The long total is cast to int for the bundle and for the progress maximum.
            b.putInt(SMB, (int) mTotalSize);
            b.putInt(SMB_INDEX, 0);
            b.putInt(SMB_COUNT, mCountFiles);
            message.setData(b);
            message.what = START_BUSY_PROGRESS;
            uiMessageHandler.sendMessage(message);

            FileUtils.logWithCaller("Starting upload progress for file"
                    + files.get(0).getName());
            // The thread builds a client from the stored share path and credentials, then
            // connects. On success it checks the status and uploads only when the check returns 9;
            // every outcome is reported to handleMessage as a code.
            mFileUploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int uploadStatus = -1;

                    // The settings are read when the thread runs, so credentials just saved by the
                    // retry dialog are used.
                    String sharePath = m_AppPrefs.getString("Windows_Share_Filepath", "");
                    String domain = m_AppPrefs.getString("Windows_Domain", "");
                    String user = m_AppPrefs.getString("Windows_Share_Username", "");
                    String password = m_AppPrefs.getString("Windows_Share_Password", "");

                    // create the SMB server object from the shared path
                    mSmbServer = new SmbClient(sharePath, "share");

                    // authenticate the server and check for valid path
                    uploadStatus = mSmbServer.connect(user, password, domain, "share");

                    // updateStatus is called only after a successful connect, and its result
                    // replaces the status.
                    if (uploadStatus == 0) {
                        uploadStatus = mSmbServer.updateStatus("share");
                    }

                    // The status comes from connect(), or from updateStatus() when
                    // connect() returned 0. Only 9 leads to an upload. The other listed codes
                    // map to the dialogs and toasts named in their log lines, and any unlisted
                    // code shows the network-failed toast.
                    switch (uploadStatus) {
                        // The polling thread is started only now, after the location check
                        // succeeds. It must already have been assigned below, which happens before
                        // this thread starts.
                        case 9:
                            mShowProgressThread.start();
                            FileUtils.logWithCaller("Success testing location: "
                                    + sharePath);
                            // upload the files to the smb share
                            uploadStatus = mSmbServer.saveFiles(files);
                            // if the upload was successful
                            if (uploadStatus == 0) {
                                // A success toast is posted only when the upload was not
                                // cancelled, while the success log line is written either way.
                                if (!mSmbServer.getShareClient().isCancelled()) {
                                    Message msg = new Message();
                                    msg.what = SHOW_TOAST_NETWORK_SUCCEEDED_WHAT;
                                    msg.arg1 = 0;
                                    uiMessageHandler.sendMessage(msg);
                                }
                                String message = files.size() > 1 ? "Success uploading files to network share"
                                        : "Success uploading file '"
                                        + files.get(0).getName()
                                        + "' to network share";
                                FileUtils.logWithCaller(message);

                            } else if (uploadStatus == 4) {
                                FileUtils.logWithCaller("File share upload "
                                        + "cancelled, " + "uploadStatus="
                                        + uploadStatus);
                                // Status 4 from saveFiles dismisses the progress dialog and
                                // returns early, so neither the temp folder cleanup nor the final
                                // busy-progress completion runs.
                                mSmbProgressDialog.dismiss();
                                return;
                            } else if (uploadStatus == 12) {
                                FileUtils
                                        .logWithCaller("File share upload failed, there isn't connection available");
                                uiMessageHandler.sendEmptyMessage(SHOW_TOAST_CONNECTION_LOST_WHAT);
                                return;
                            } else if (uploadStatus == 6) {
                                FileUtils
                                        .logWithCaller("File write sharing violation, killing thread");
                                uiMessageHandler
                                        .sendEmptyMessage(SHOW_TOAST_NETWORK_FAILED_WHAT);
                                return;
                            } else if (uploadStatus == 3) {
                                // INSUFFICIENT SPACE
                                uiMessageHandler.sendEmptyMessage(
                                        SHOW_TOAST_INSUFFICENT_SPACE_WHAT);
                            } else if (uploadStatus == 7) {
                                FileUtils
                                        .logWithCaller("File share upload failed due to timeout.");
                                uiMessageHandler
                                        .sendEmptyMessage(SHOW_TOAST_NETWORK_FAILED_WHAT);
                                return;
                            } else {
                                uiMessageHandler
                                        .sendEmptyMessage(SHOW_TOAST_NETWORK_FAILED_WHAT);
                            }
                            // clear out files in temp upload folder
                            FileUtils.clearDirectory(tempDir);
                            break;
                        // A connect or check result of 1 reopens the credentials dialog, and busy
                        // progress ends.
                        case 1:
                            FileUtils.logWithCaller("Failed authenticating, location: "
                                    + sharePath);
                            // show authentication dialog if smb share failed to
                            // authenticate
                            uiMessageHandler
                                    .sendEmptyMessage(SHOW_AUTHENTICATION_DIALOG);
                            break;
                        // Cancellation during connecting returns silently without ending busy
                        // progress.
                        case 4:
                            FileUtils.logWithCaller("File share upload "
                                    + "cancelled during authentication, "
                                    + "uploadStatus=" + uploadStatus);
                            return;
                        // Status 8 ends up in handleMessage, which closes the progress dialog and
                        // interrupts the poller that was never started.
                        case 8:
                            FileUtils.logWithCaller("NO SMB service installed or running");
                            uiMessageHandler.sendEmptyMessage(PROCESS_NO_SMB_SERVICE);
                            break;
                        // Status 10 reopens the credentials dialog with a connection-failed line.
                        case 10:
                            FileUtils.logWithCaller("Failed authenticating, location: "
                                    + sharePath);
                            // if file path yields connection failed error
                            uiMessageHandler.sendEmptyMessage(
                                    SHOW_CONNECTION_FAILED_DIALOG);
                            break;
                        // Status 12 returns after its toast, skipping the final completion
                        // message.
                        case 12:
                            FileUtils.logWithCaller("File share upload failed, there isn't connection available");
                            uiMessageHandler.sendEmptyMessage(SHOW_TOAST_CONNECTION_LOST_WHAT);
                            return;
                        // Any unlisted status shows the network-failed toast, then busy progress
                        // ends.
                        default:
                            FileUtils.logWithCaller("Network connection exception, location: "
                                    + sharePath);
                            uiMessageHandler
                                    .sendEmptyMessage(SHOW_TOAST_NETWORK_FAILED_WHAT);
                    }

                    // Reached after the SMB work for statuses 9 (apart from the early-return
                    // codes), 1, 8 and 10, and for unlisted codes.
                    uiMessageHandler.sendEmptyMessage(BUSY_PROGRESS_COMPLETED_WHAT);
                    FileUtils.logWithCaller("Busy progress completed");
                }
            });

            // Polls every 200 ms until the running byte total reaches the file size, the upload
            // thread dies, the server object fails or the thread is interrupted. It updates or
            // dismisses the static progress dialog directly.
            mShowProgressThread = new Thread() {
                @Override
                public void run() {
                    // The file size is summed again here, rather than read from mTotalSize, as the
                    // loop bound.
                    long filesize = 0;
                    for (File file : files) {
                        filesize += file.length();
                    }
                    FileUtils.logWithCaller("upload file size=" + filesize);
                    mUploadBytes = 0;
                    long totalBytes = filesize;
                    // Each wait lasts 200 ms, so a 2-second upload gives about ten progress
                    // updates.
                    final int interval = 200; // increment rate for the progress
                    // dialog check
                    while (mUploadBytes < totalBytes) {
                        try {
                            sleep(interval);
                            // if file upload thread is killed, kill the
                            // progress bar
                            if (!mFileUploadThread.isAlive()) {
                                // When the upload thread has ended, for any reason, the dialog is
                                // dismissed and polling stops.
                                FileUtils
                                        .logWithCaller("upload thread was killed, stopping");
                                mSmbProgressDialog.dismiss();
                                break;
                            } else {
                                try {
                                    // The value from getUploadBytes() is added to a running
                                    // total, so the total is only correct if each call returns the
                                    // bytes sent since the previous call. For example, reports of
                                    // 100, 50 and 50 give 200.
                                    mUploadBytes += mSmbServer.getUploadBytes();
                                } catch (NullPointerException ex) {
                                    // A NullPointerException from the server call is treated as a
                                    // lost service: it shows the failed toast, interrupts the
                                    // upload and ends busy progress from this thread.
                                    FileUtils
                                            .logWithCaller("The smb service was lost in the middle");
                                    uiMessageHandler
                                            .sendEmptyMessage(SHOW_TOAST_NETWORK_FAILED_WHAT);
                                    mFileUploadThread.interrupt();
                                    toggleBusyProgress(false);
                                    break;
                                }

                                FileUtils.logWithCaller("uploadBytes = " + mUploadBytes);
                                // Reaching the exact total dismisses the dialog. Example: a total
                                // of 1000 with reports of 400, 400 and 200 shows 400, then 800,
                                // then dismisses. A total that overshoots leaves the loop through
                                // its bound instead.
                                if (mUploadBytes != mTotalSize) {
                                    mSmbProgressDialog
                                            .setProgress((int) mUploadBytes);
                                } else {
                                    mSmbProgressDialog.dismiss();
                                    break;
                                }
                            }
                        } catch (InterruptedException ex) {
                            FileUtils.logWithCaller(ex.toString());
                            break;
                        }
                    }
                }
            };
            // Only the upload thread starts here; it starts the polling thread itself once the
            // location check returns 9.
            mFileUploadThread.start();
        }
    }
}
