/*
 * Previews scanned pages and delivers them, either by sending copies to SMB storage, by sharing
 * them through a supplied intent, or by saving them one at a time through the system document
 * picker. On start it builds an image or office pager from the intent's "filepaths" extra.
 * Per-page rotations are burned into temporary JPEG copies before any delivery. The picker loop
 * keeps its progress in pendingFiles, baseName, fileCounter and multipleFiles between each
 * startActivityForResult call with request code 112 and onActivityResult, and stores them in the
 * instance-state Bundle so a recreated activity can carry on. Background threads report back to
 * the UI only through numbered messages on uiMessageHandler.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.ImageUtils;
import app.evlatra.InputUtils;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.gms.analytics.HitBuilders;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PrintFileFragment;
import com.selletor.dse.ebridge.acme.common.print.PrintPreviewFragment;
import com.selletor.dse.ebridge.acme.common.util.FileExistsAlreadyException;
import com.selletor.dse.ebridge.acme.common.util.OutOfSpaceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on state inherited from CaptureActivity (pagerAdapter, viewPager, rotations,
 * m_StorageSource, m_AppPrefs, uiMessageHandler) and fills in the save, share and send hooks that
 * its rename dialog calls.
 */
public class ScanPreviewActivity extends CaptureActivity {

    /**
     * Opened in onCreate from the "PreferenceFileName" store; only getScanResolution reads it.
     */
    private SharedPreferences preferences;
    // state for saving the files one after another through the document picker
    private List<File> pendingFiles;
    /**
     * File name the user typed in the rename dialog, used to build the suggested title for each
     * picker request.
     */
    private String baseName;
    /**
     * One-based index of the file currently offered in the picker, so the file written when the
     * picker returns is pendingFiles.get(fileCounter - 1).
     */
    private int fileCounter;
    /**
     * When true, picker titles get an "_n" suffix and a progress toast is shown for each file.
     */
    private boolean multipleFiles;

    @Override
    public void onBackPressed() {
        // The result code is set before the lose-work notice, so it is already in place if the
        // activity finishes from that notice.
        this.setResult(1234);
        super.showLoseWorkNotification();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs here and not in onCreate because it reads pagerAdapter, which onStart creates, and
        // onPostCreate is called after onStart.
        restoreStorageLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before super.onCreate sets up the content view.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        super.initialToolBar(Constants.ActionBarWorkflow.SCAN_PREVIEW);

        setSupportProgressBarIndeterminateVisibility(false);

        // Local storage is the default until restoreStorageLocation possibly replaces it with the
        // saved choice.
        m_StorageSource = Constants.StorageSource.LOCAL;

        this.preferences = this.getSharedPreferences("PreferenceFileName", 0);

        pageRightButton.setVisibility(Button.GONE);
        pageLeftButton.setVisibility(Button.GONE);

        // Restores a picker loop that was under way when the activity was recreated, so
        // onActivityResult can still find the pending files and counter.
        if (savedInstanceState != null) {
            ArrayList<String> pendingPaths = savedInstanceState.getStringArrayList("pendingFiles");
            if (pendingPaths != null) {
                pendingFiles = new ArrayList<File>();
                for (String path : pendingPaths) {
                    pendingFiles.add(new File(path));
                }
            }
            baseName = savedInstanceState.getString("baseName");
            fileCounter = savedInstanceState.getInt("fileCounter");
            multipleFiles = savedInstanceState.getBoolean("multipleFiles");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File paths are stored as absolute path strings and rebuilt as File objects in onCreate.
        if (pendingFiles != null) {
            ArrayList<String> pendingPaths = new ArrayList<String>();
            for (File file : pendingFiles) {
                pendingPaths.add(file.getAbsolutePath());
            }
            outState.putStringArrayList("pendingFiles", pendingPaths);
        }
        outState.putString("baseName", baseName);
        outState.putInt("fileCounter", fileCounter);
        outState.putBoolean("multipleFiles", multipleFiles);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The image pager is built only once: if it already exists the method returns, so the
        // filepaths extra and the send button are not applied again. The office pager is rebuilt
        // on every start.
        if (isImageTypeWorkflow()) {
            if (pagerAdapter != null) {
                return;
            }
            initImagePager();
        } else {
            initOfficePager();
        }
        ArrayList<String> filePaths = getIntent().getStringArrayListExtra("filepaths");
        // A missing or empty filepaths extra leaves the adapter's existing list unchanged.
        if (filePaths != null && !filePaths.isEmpty()) {
            pagerAdapter.setFilePaths(filePaths);
        }
        updateSendActionButton(m_StorageSource);
    }

    private void restoreStorageLocation() {
        // only restore if there has been one file scanned
        List<String> filePaths = pagerAdapter.getFilePaths();

        // With more than one page the local choice is forced and written back to preferences. With
        // a single page the saved choice is used, and local storage is the default when nothing
        // has been saved.
        if (filePaths.size()>1) {
            // only allow local storage when we are scanning multiple pages
            m_StorageSource = Constants.StorageSource.LOCAL;
            m_AppPrefs.edit().putInt("StorageLocation", m_StorageSource.val()).commit();
        } else {
            int storageValue = m_AppPrefs.getInt("StorageLocation",
                    Constants.StorageSource.LOCAL.val());

            m_StorageSource = Constants.StorageSource.convertFromValue(storageValue);

            updateSendActionButton(m_StorageSource);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Called for its side effects only; its returned list is discarded.
        getFiles();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        MenuItem deleteItem = menu.findItem(ViewIds.delete);
        // Only the delete item is null-checked; the rotate item is expected to be present in the
        // menu.
        if (deleteItem != null)
        {
            deleteItem.setVisible(!m_HideMenuItems);
        }
        MenuItem rotateItem = menu.findItem(ViewIds.rotate);
        rotateItem.setVisible(!m_HideMenuItems);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.delete) {
            // Removes the page shown now, then rebuilds the share intent so it no longer includes
            // the removed file.
            pagerAdapter.removePage(viewPager.getCurrentItem());
            updateShareProviderIntent();
            return true;
        } else if (item.getItemId() == ViewIds.rotate) {
            onClick(rotateButton);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void toggleBusyProgress(boolean isBusy) {
        // Does nothing once the activity is destroyed. While busy, the menu items are hidden
        // through m_HideMenuItems and the invalidate call, and the save buttons, the rotate button
        // and the progress spinner are switched accordingly.
        if (!m_IsDestroyed) {
            if (!isBusy) {
                m_HideMenuItems = false;
                supportInvalidateOptionsMenu();
                if(mSaveFABMenu!=null) {
                    mSaveFABMenu.setEnabled(true);
                }
                if(mSaveFAB!=null){
                    mSaveFAB.setEnabled(true);
                }
                rotateButton.setEnabled(true);
                setSupportProgressBarIndeterminateVisibility(false);
            } else {
                m_HideMenuItems = true;
                supportInvalidateOptionsMenu();
                if(mSaveFABMenu!=null) {
                    mSaveFABMenu.setEnabled(false);
                }
                if(mSaveFAB!=null){
                    mSaveFAB.setEnabled(false);
                }
                rotateButton.setEnabled(false);
                setSupportProgressBarIndeterminateVisibility(true);
            }
        }
    }

    @Override
    protected void updateShareProviderIntent() {
        List<File> files = getFiles();
        // The share intent is left as it was when there is no provider or no files.
        if (mShareActionProvider != null && files.size() > 0) {
            mShareActionProvider.setShareIntent(AppUtils.createShareIntent(this, files));
        }
    }

    @Override
    protected void afterRenameAlertSuccess(final Constants.StorageSource storageSource, final String fileName, final List<File> files) {

        // SMB sending copies files and uses the network, so it runs on a worker thread and shows
        // the busy state first.
        if (storageSource.equals(Constants.StorageSource.SMB)) {
            toggleBusyProgress(true);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // save any unsaved PDF changes when we send
                    if (!isImageTypeWorkflow()) {
                        savePDFChanges();
                    }

                    try {

                        List<File> copiedFiles = new ArrayList<File>();

                        for (int i = 0; i < files.size(); i++) {
                            File localFile = files.get(i);
                            //If this is an image file then save the rotation to an actual image
                            if (isImageTypeWorkflow() && rotations.size() > 0 && rotations.get(i) != null) {
                                int rotationAngle = rotations.get(i) % 360;

                                File rotatedFile = File.createTempFile("temp", ".jpg", Constants.StoragePaths.ebpcScanDir);
                                ImageUtils.rotateImage(localFile, rotatedFile, rotationAngle, getScanResolution());
                                files.remove(i);
                                files.add(i, rotatedFile);

                                localFile = rotatedFile;
                            }

                            // copy the file to have a unique file name for quick send
                            String fileType = FileUtils.getExtension(localFile.getName());

                            // A single file becomes "Report.pdf"; with three files the copies are
                            // "Report_1.jpg", "Report_2.jpg" and "Report_3.jpg", numbered by
                            // position.
                            String destinationFileName = files.size() == 1 ? fileName + "." + fileType
                                    : fileName + "_" + (i + 1) + "." + fileType;

                            File destinationFile = new File(localFile.getParent(), destinationFileName);

                            // The copy is written next to the source under the chosen name; only
                            // these copies are sent.
                            copiedFiles.add(FileUtils.copyFile(localFile, destinationFile, true));
                        }

                        appPreferences.send(new HitBuilders.EventBuilder()
                                .setCategory("scan_sent_to")
                                .setAction(storageSource.name())
                                .build());

                        Bundle params = new Bundle();
                        params.putString("action", storageSource.name());

                        // The second analytics event is logged only when the analytics instance
                        // exists and the stored flag is set.
                        if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(getApplicationContext())) {
                            BaseActivity.analytics.logEvent("scan_sent_to", params);
                        }

                        sendToStorageLocations(storageSource, copiedFiles, m_FileOverwrite, Constants.StoragePaths.ebpcScanDir);
                    }
                    catch (FileExistsAlreadyException e) {

                        // A name clash sends message 0 and then message 1 with the storage source
                        // and the current file list, so the UI can ask for a new name and retry.
                        uiMessageHandler.sendEmptyMessage(0);
                        Message message = new Message();
                        message.obj = new PendingRenameRequest(storageSource, files);
                        message.what = 1;
                        uiMessageHandler.sendMessage(message);
                    }
                    catch (OutOfSpaceException e) {

                        // Out of space sends message 4 and any other I/O failure sends message 3,
                        // each after message 0.
                        uiMessageHandler.sendEmptyMessage(0);
                        uiMessageHandler.sendEmptyMessage(4);

                    } catch (IOException e) {
                        uiMessageHandler.sendEmptyMessage(0);
                        uiMessageHandler.sendEmptyMessage(3);
                    }
                }
            }).start();
        } else {

            // pendingFiles refers to the same list object as files, so the rotations below also
            // change the caller's list.
            this.pendingFiles = files;
            this.baseName = fileName;
            this.fileCounter = 1;

            if (files.size() > 1) {
                multipleFiles = true;
            } else {
                multipleFiles = false;
            }

            //This is an intent to select a location to save the file.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            String fileType = FileUtils.getMimeType(files.get(0));

            intent.setType(fileType);

            // save any unsaved PDF changes when we save
            if (fileType.equalsIgnoreCase("application/pdf")) {
                savePDFChanges();
            }

            //Adjust images for rotations.
            try {
                // Any failure while rotating is only printed and ends the loop; files already
                // rotated stay replaced and the rest are saved without rotation.
                for (int i = 0; i < pendingFiles.size(); i++) {
                    File localFile = pendingFiles.get(i);
                    //If this is an image file then save the rotation to an actual image
                    if (isImageTypeWorkflow() && rotations.size() > 0 && rotations.get(i) != null) {
                        int rotationAngle = rotations.get(i) % 360;

                        File rotatedFile = File.createTempFile("temp", ".jpg", Constants.StoragePaths.ebpcScanDir);
                        ImageUtils.rotateImage(localFile, rotatedFile, rotationAngle, getScanResolution());
                        pendingFiles.remove(i);
                        pendingFiles.add(i, rotatedFile);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //Give the user an idea how many files will be saved
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
            if (multipleFiles){
                // The count string is formatted with 1 and the total, because the first file is
                // being offered now.
                String message = getResources().getString(StringIds.saving_file_count , 1, files.size());
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                intent.putExtra(Intent.EXTRA_TITLE, baseName + "_" + fileCounter + "." + extension);
            }else
                intent.putExtra(Intent.EXTRA_TITLE, baseName + "." + extension);

            // Request code 112 is what onActivityResult matches to continue the save loop.
            startActivityForResult(intent, 112);
        }
    }

    @Override
    protected void afterRenameAlertSuccess(Intent theIntent, final String fileName) {

        // Shares through the intent passed in: rotated, renamed copies are attached as file URIs
        // on a worker thread before the intent is started.
        toggleBusyProgress(true);
        AppUtils.showNoticeToast(this, false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // save any unsaved PDF changes when we send
                if (!isImageTypeWorkflow()) {
                    savePDFChanges();
                }

                try {

                    // Rotations are applied by position, so index i of the file list must match
                    // index i of rotations.
                    List<File> files = getFiles();
                    List<Uri> fileURIs = new ArrayList<Uri>();

                    for (int i=0; i<files.size(); i++) {
                        File file = files.get(i);

                        //If this is an image file then save the rotation to an actual image
                        if (isImageTypeWorkflow() && rotations.size() > 0 && rotations.get(i) != null) {
                            int rotationAngle = rotations.get(i) % 360;
                            File rotatedFile = File.createTempFile("temp", ".jpg", Constants.StoragePaths.ebpcScanDir);
                            ImageUtils.rotateImage(file, rotatedFile, rotationAngle, getScanResolution());
                            files.remove(i);
                            files.add(i, rotatedFile);
                            file = rotatedFile;
                        }

                        // copy the file to have a unique file name for quick send
                        String fileType = FileUtils.getExtension(file.getName());

                        // The naming rule is the same as for the SMB path: a bare name for one
                        // file, or "_n" suffixes for several.
                        String destinationFileName = (files.size()== 1) ? fileName + "." + fileType
                                : fileName + "_" + (i+1) + "." + fileType ;

                        File destinationFile = new File(file.getParent(), destinationFileName);

                        fileURIs.add(Uri.fromFile(FileUtils.copyFile(file, destinationFile, true)));
                    }

                    // Several copies go in as a URI list under EXTRA_STREAM and a single copy as
                    // one URI. The cast holds because fileURIs was created as an ArrayList.
                    if (fileURIs.size() >1)
                        theIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM , (ArrayList<Uri>) fileURIs);
                    else theIntent.putExtra(Intent.EXTRA_STREAM , fileURIs.get(0));

                    startActivity(theIntent);
                }
                catch (OutOfSpaceException e) {
                    uiMessageHandler.sendEmptyMessage(4);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    uiMessageHandler.sendEmptyMessage(3);
                }

                // Message 0 is sent after a successful share and after a caught failure alike.
                uiMessageHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public boolean isImageTypeWorkflow() {
        // The workflow is decided only by the "extension" intent extra; "jpg" and "jpeg" count as
        // images in any letter case.
        String extension = getIntent().getStringExtra("extension");
        return extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg");
    }

    @Override
    public boolean isOfficeTypeWorkflow() {
        // The office workflow covers six extensions: doc, docx, ppt, pptx, xls and xlsx, in any
        // letter case.
        String extension = getIntent().getStringExtra("extension");

        return (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")
                || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")
                || extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx"));
    }

    private int getScanResolution() {

        // defaults to 200 if the user setting is not available
        int scanResolution = 200;

        try {
            // Any exception while reading the setting leaves the default of 200.
            scanResolution = preferences.getInt("ScanResolution", 200);
        } catch (Exception e) {
        }

        return scanResolution;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Gets the fragment for the first page; when it is a PrintPreviewFragment that is added or
        // visible and page 0 has a stored rotation, the angle is reapplied and the bitmap is
        // redrawn.
        PrintFileFragment frag = (PrintFileFragment) pagerAdapter.instantiateItem(viewPager, 0);
        if((frag.isAdded() || frag.isVisible()) && frag instanceof PrintPreviewFragment) {
            if (rotations.containsKey(0)) {
                int rotateAngle = rotations.get(0);

                ((PrintPreviewFragment) frag).setRotationAngle(rotateAngle);
                ((PrintPreviewFragment) frag).setBitmapImage();

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode,resultCode,intent);

        //If this a save result and there are more files to save, move on to the next one
        if (requestCode == 112){
            // A cancelled picker skips the save step and starts no new picker, so the loop ends
            // there; message 0 is still sent below.
            if (resultCode == RESULT_OK){
                try {
                    // A blocked file is turned into an IOException so it goes through the same
                    // error path as a failed write.
                    File file = new File(intent.getData().toString());
                    // check for unsafe files
                    if (InputUtils.isBlockedFile(
                            getApplicationContext(),
                            file)) {
                        throw new IOException();
                    }

                    // Writes the file being saved now to the document the user chose; for example,
                    // with fileCounter at 2 the second pending file is written.
                    FileUtils.writeFileToUri(pendingFiles.get(fileCounter -1) ,
                            this.getApplicationContext() ,
                            intent.getData());

                } catch (IOException e) {
                    // On failure the UI gets messages 3 and 0, and the document the picker already
                    // created is deleted. The method then returns without advancing, so the
                    // remaining files are not offered.
                    uiMessageHandler.sendEmptyMessage(3);
                    // error saving the file
                    uiMessageHandler.sendEmptyMessage(0);

                    // if a file has not been saved to disk, then delete the file reference
                    try {
                        DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), intent.getData());
                    }
                    catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                    return;
                }

                // With three pending files, saving the first raises the counter to 2 and, since 3
                // >= 2, the picker opens for the second. After the third save the counter is 4 and
                // message 2 is sent instead.
                fileCounter++;
                //If there are still more files to save, run prompter again.
                if (pendingFiles.size() >= fileCounter){
                    //This is an intent to select a location to save the file.
                    Intent newIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    newIntent.addCategory(Intent.CATEGORY_OPENABLE);

                    String fileType = FileUtils.getMimeType(pendingFiles.get(fileCounter -1));

                    newIntent.setType(fileType);

                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);
                    if (multipleFiles){
                        // The toast shows the one-based number of the file now being offered and
                        // the total.
                        String message = getResources().getString(StringIds.saving_file_count , fileCounter, pendingFiles.size());
                        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        newIntent.putExtra(Intent.EXTRA_TITLE, baseName + "_" + fileCounter + "." + extension);
                    }
                    else
                    newIntent.putExtra(Intent.EXTRA_TITLE, baseName + "." + extension);
                    startActivityForResult(newIntent, 112);
                }else{ //There are no more files to save.
                    uiMessageHandler.sendEmptyMessage(2);
                }

                // The local-save analytics events are logged once for each file that is saved
                // successfully.
                appPreferences.send(new HitBuilders.EventBuilder()
                        .setCategory("scan_sent_to")
                        .setAction(Constants.StorageSource.LOCAL.name())
                        .build());

                Bundle params = new Bundle();
                params.putString("action", Constants.StorageSource.LOCAL.name());

                if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(getApplicationContext())) {
                    BaseActivity.analytics.logEvent("scan_sent_to", params);
                }
            }
            // Sent for every request-code-112 result except the failure path above, which has
            // already sent it and returned.
            uiMessageHandler.sendEmptyMessage(0);
        }

    }
}
