/*
 * Builds a PDF from camera shots or picked images and then shares it, sends it to a storage
 * location, or saves it where the user chooses. Every PDF operation (adding pages, applying
 * rotations, encrypting or decrypting) is sent as an intent to PDFIntentService with a random
 * request id, and that id is pushed onto pendingTasks. Results come back as broadcasts to
 * PhotoDocumentReceiver, which acts only on the result whose id is at the head of the queue. The
 * request whose id equals finalUuid is started after a rename alert; its result starts the SMB
 * send on a worker thread, the share intent, or a create-document picker whose result (request
 * code 112) writes the PDF to the chosen URI. The queue, file name, share intent, storage source
 * and encryption flag are saved and restored with the instance state, and onResume can then feed a
 * result kept by the service back through the receiver.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFException;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.util.FileExistsAlreadyException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import pdf.PdfEngine;
import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.evlatra.InputUtils;
import app.evlatra.PdfUnlockTask.PdfCallback;
import app.res.ColorIds;
import app.res.StringIds;
import app.res.ViewIds;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Displays the Scan To/ Photo Document UI that creates a document from the user's camera or
 * from the device files. This allows to combine multiple images of any type and receive a new pdf
 */
public class PhotoDocumentActivity extends CaptureActivity
{
   /**
    * Capture target for the camera app. Being static, it belongs to the class rather than to one
    * instance, so it keeps its value if the activity is recreated in the same process before the
    * camera result arrives (request code 2).
    */
   private static File      cameraFile;
   private PhotoDocumentReceiver resultReceiver;
   /**
    * FIFO of request ids for service intents that have not been answered yet. Only the head id is
    * matched against incoming results, and an empty queue means no background PDF work is
    * outstanding.
    */
   private Queue<String>    pendingTasks;
   private Uri              imageUri;
   /**
    * Id of the request whose result should trigger the save or send step; a new one is made by
    * each afterRenameAlertSuccess call.
    */
   private String           finalUuid;
   /**
    * Name picked in the rename alert. The SMB branch appends the source extension to it, and the
    * create-document branch appends ".pdf".
    */
   private String           fileName;
   /**
    * A null value tells the receiver to use shareIntent; otherwise the finished PDF goes to
    * sendToStorageLocations for this source.
    */
   private Constants.StorageSource storageSource;
   private Intent            shareIntent;
   /**
    * Set from the results of encrypt and decrypt requests and reported by isPDFEncrypted.
    */
   private boolean           pdfEncrypted;
   
   /**
    * Created and shown by startPdfService; dismissed when the queue drains, when the
    * create-document picker opens, or when toggleBusyProgress(false) runs.
    */
   protected AlertDialog     progressDialog;
   
   /**
    * Receives PDFIntentService result broadcasts, registered in onCreate; onResume also calls it
    * directly with a stored result intent.
    */
   public class PhotoDocumentReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, @NonNull Intent intent)
      {
         // A missing result code defaults to -1, which fails the resultCode >= 0 test below and
         // takes the failure branch.
         int resultCode = intent.getIntExtra("outputResultCode", -1);
         String outputPath = intent.getStringExtra("filePathOutput");
         String requestId = intent.getStringExtra("requestId");
         int securityType = intent.getIntExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.pdfSecurity", 0);
         // A result without an id cannot be matched to a queued request, so it is ignored.
         if (requestId == null)
         {
            return;
         }
         // Only the oldest queued id is considered, so a result for any other id is dropped and
         // requests are matched strictly in the order they were queued.
         String pendingId = pendingTasks.peek();
         
         // if the request id is found in pending tasks, we can process the result
         if (pendingId != null && pendingId.equals(requestId))
         {
            // The id is removed before the result is handled, so the size check further down
            // counts only the requests still waiting.
            pendingTasks.remove();
            
            // check if subsequent requests are needed
            boolean stop = true;
            
            // if the PDF task was successful, we will move on
            if (resultCode >= 0 && outputPath != null)
            {
               // reassign single document - set to new rotated pdf
               singleFile = new File(outputPath);
               
               // A result code of 1 together with a failure list is a partial success: the listed
               // pages are taken out of the pager, and the remaining pages stay in the new PDF.
               if (resultCode == 1 && intent.hasExtra("outputFailureList"))
               {
                  ArrayList<Integer> failedPages = intent
                        .getIntegerArrayListExtra("outputFailureList");
                  
                  pagerAdapter.removePages(failedPages);
                  
                  // update viewpager
                  viewPager.clearDisappearingChildren();
                  viewPager.invalidate();
                  viewPager.removeAllViews();
                  viewPager.setAdapter(pagerAdapter);
                  viewPager.refreshDrawableState();
                  
                  Toast.makeText(PhotoDocumentActivity.this, StringIds.pagesRemovedMessage,
                        Toast.LENGTH_LONG).show();
                  
                  // If every page was removed, an empty path is added as a blank placeholder page,
                  // and saving is turned off because there is nothing left to save.
                  if (!pagerAdapter.hasActiveFragments() && pagerAdapter != null)
                  {
                     pagerAdapter.getFilePaths().add("");
                     pagerAdapter.notifyDataSetChanged();
                     updateSaveState(false);
                  }
               }
               // Only runs when decryptPDF or encryptPDF registered a callback and this result
               // carries a nonzero security type.
               if (PDFIntentService.getUnlockCallback() != null && securityType != 0)
               {
                  // 546 = decrypt request, 273 = encrypt request
                  switch (securityType)
                  {
                     case 546:
                        pdfEncrypted = false;
                        PDFIntentService.getUnlockCallback()
                              .onUnlockResult(PDFDocument.PDFState.PdfStateDecrypted, "");
                        break;
                     case 273:
                        pdfEncrypted = true;
                        PDFIntentService.getUnlockCallback()
                              .onUnlockResult(PDFDocument.PDFState.PdfStateEncrypted, "");
                        break;
                     // Any other nonzero security type is reported to the callback as a wrong
                     // password.
                     default:
                        PDFIntentService.getUnlockCallback()
                              .onUnlockResult(PDFDocument.PDFState.PdfStateWrongPassword, "");
                        break;
                  }
                  // Cleared so that a later result does not call the same unlock callback again.
                  PDFIntentService.setUnlockCallback(null);
               }
               
               // if this is the final request
               if (pendingId.equals(finalUuid) && singleFile != null)
               {
                  // For SMB the file is renamed or copied and then sent. This runs on a new thread
                  // because it does file I/O, and errors are shown through a UI-thread toast.
                  if (m_StorageSource.equals(Constants.StorageSource.SMB))
                  {
                     new Thread(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           try
                           {
                              String extension = FileUtils.getExtension(singleFile.getName());
                              List<File> files = new ArrayList<>();
                              // use file rename feature to rename file before putting it in the
                              // temp directory
                              File file;
                              // When fileName already equals the PDF's name (the share variant
                              // falls back to singleFile.getName() for an empty name), the PDF is
                              // used as is; otherwise it is copied next to itself under the chosen
                              // name.
                              if (!fileName.equals(singleFile.getName()))
                              {// if it equals,
                                 // there's no
                                 // need to copy
                                 file = FileUtils.copyFile(
                                       singleFile,
                                       new File(
                                             singleFile.getParent(),
                                             fileName + "." + extension),
                                       true);
                              }
                              else
                              {
                                 file = singleFile;
                              }
                              files.add(file);
                              
                              // A null storage source means afterRenameAlertSuccess was called
                              // with a share intent, so the file is shared rather than sent.
                              if (storageSource == null)
                              {
                                 // The content URI uses the same package-based FileProvider
                                 // authority as launchCamera, and the read grant lets the
                                 // receiving app open it.
                                 shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                       PhotoDocumentActivity.this, getPackageName() + ".provider", file));
                                 shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                 StorageSendActivity.uiMessageHandler
                                       .sendEmptyMessage(0);
                                 startActivity(shareIntent);
                              }
                              else
                              {
                                 sendToStorageLocations(storageSource, files, m_FileOverwrite,
                                       Constants.StoragePaths.ebpcPhotoDocDir);
                              }
                           }
                           catch (FileExistsAlreadyException e)
                           {
                              // On a name clash the share path stops here, while a storage send
                              // reopens the rename alert with the unrenamed PDF.
                              if (storageSource == null)
                                 return;
                              List<File> files = new ArrayList<>();
                              files.add(singleFile);
                              renameFileAlert(1, storageSource, files);
                           }
                           catch (IOException e)
                           {
                              e.printStackTrace();
                              AppUtils.showToastOnUiThread(PhotoDocumentActivity.this,
                                    getString(StringIds.sendFailedMessage));
                           }
                        }
                     }).start();
                  }
                  else
                  {
                     // Non-SMB sources let the user pick the destination through the system
                     // document creator. The result comes back to onActivityResult under request
                     // code 112, which copies singleFile into the chosen URI.
                     Intent createDocumentIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                     createDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                     createDocumentIntent.setType(FileUtils.getMimeType(singleFile));
                     createDocumentIntent.putExtra(Intent.EXTRA_TITLE, fileName + ".pdf");
                     startActivityForResult(createDocumentIntent, 112);
                     progressDialog.dismiss();
                  }
                  // Keeps the busy state on for the final request, because the send or save is
                  // still running after this point.
                  stop = false;
               }
               
               // simple flag to determine when background processing shall be complete
               if (pendingTasks.size() == 0 && stop)
               {
                  toggleBusyProgress(false);
                  if (progressDialog != null && progressDialog.isShowing())
                  {
                     progressDialog.dismiss();
                  }
               }
            }
            // Otherwise, remove bad single/composite file, display error and turn off spinning
            // progress icon
            else
            {
               // Failure path: all pages are dropped, the pager is rebuilt empty, and the user is
               // told that the PDF task failed.
               updateOptionsMenu(false);
               pagerAdapter.clearPages();
               
               // update viewpager
               viewPager.clearDisappearingChildren();
               viewPager.invalidate();
               viewPager.removeAllViews();
               viewPager.setAdapter(pagerAdapter);
               viewPager.refreshDrawableState();
               
               toggleBusyProgress(false);
               
               // notify the user that PDF task failed
               Toast.makeText(PhotoDocumentActivity.this, StringIds.pdfTaskFailedMessage,
                     Toast.LENGTH_LONG).show();
               
               // clear out queued file(s)
               if (pagerAdapter != null)
               {
                  pagerAdapter.resetFilePaths();
                  pagerAdapter.notifyDataSetChanged();
                  updateSaveState(false);
               }
               // With no output path, the next task starts from a new timestamped PDF name instead
               // of reusing the old file.
               if (outputPath == null)
                  singleFile = new File(Constants.StoragePaths.ebpcPhotoDocDir,
                        FileUtils.timestampedFileName("eBRIDGE", "pdf"));
            }
         }
      }
   }
   
   /**
    * Starts an add-pages request with no rotations and a freshly generated id.
    */
   private void startPdfTask(String originFilePath, ArrayList<String> fileList, ArrayList<String> files)
   {
      startPdfService(originFilePath, fileList, files, null,null);
   }
   
   /**
    * Builds the service intent from the current PDF path, the pager's path list, any files to add
    * and any rotations. A null requestId gets a random one; the rename alerts pass finalUuid so
    * the receiver can recognise the final request.
    */
   private void startPdfService(String originFilePath, ArrayList<String> fileList, ArrayList<String> files,
         HashMap<Integer, Integer> rotations, String requestId)
   {
      if (requestId == null)
      {
         requestId = UUID.randomUUID().toString();
      }
      Intent intent = new Intent(this, PDFIntentService.class);
      intent.putExtra("fileList", fileList);
      intent.putExtra("originFilePath", originFilePath);
      intent.putExtra("requestId", requestId);
      if(files != null)
      	intent.putExtra("filesToAdd", files);
      if (rotations != null)
         intent.putExtra("modifiedList", rotations);

      // The id is queued before the service starts, so it is already at hand when the result
      // broadcast arrives.
      pendingTasks.add(requestId);
      // toggle progress bar
      toggleBusyProgress(true);
      // A new dialog is made for every request, replacing the reference to any earlier one.
      progressDialog = AppUtils.createProgressDialog(this, false);
      progressDialog.show();
      startService(intent);
   }
   
   /**
    * Makes a timestamped "Camera_" jpg path in the temp directory. The file and its parent folders
    * are only created while external storage is mounted; otherwise the path is still returned.
    */
   private File createCameraFile()
   {
      File file = new File(Constants.StoragePaths.tempDir,
            FileUtils.timestampedFileName("Camera_", "jpg"));
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      {
         try
         {
            if (!file.exists())
            {
               file.getParentFile().mkdirs();
               file.createNewFile();
            }
         }
         catch (IOException e)
         {}
      }
      return file;
   }
   
   /**
    * Fallback for a camera result that left the target file empty. MediaStore images are read
    * newest first by date taken, and the first row is returned only if its file changed less than
    * 10000 ms ago. For example, a file modified 4 s ago is returned, while one modified 15 s ago,
    * or an empty query, gives null.
    */
   private File findRecentCameraFile()
   {
      String[] projection = { MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN };
      String order = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
      Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
            null, order);
      if (cursor.moveToFirst())
      {
         String path = cursor.getString(cursor
               .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
         File file = new File(path);
         long diff = System.currentTimeMillis() - file.lastModified();
         if (diff < 10000)
         {
            return file;
         }
      }
      return null;
   }
   
   /**
    * Queues an encrypt (273) or decrypt (546) request on the current PDF, passing the password in
    * the intent. Unlike startPdfService, no progress dialog is shown here, only the busy state.
    */
   private void startPdfSecurityTask(int type, String password)
   {
      String requestId = UUID.randomUUID().toString();
      Intent intent = new Intent(this, PDFIntentService.class);
      intent.putExtra("originFilePath", singleFile.getPath());
      intent.putExtra("requestId", requestId);
      intent.putExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.pdfSecurity", type);
      intent.putExtra("com.selletor.dse.ebridge.acme.common.capture.PDFIntentService.securePassword", password);
      
      pendingTasks.add(requestId);
      // toggle progress bar
      toggleBusyProgress(true);
      startService(intent);
   }
   
   /**
    * The picker's chosen paths arrive in onActivityResult under request code 1.
    */
   private void launchImagePicker()
   {
      Intent intent = new Intent(PhotoDocumentActivity.this, PhotoDocumentImageExplorer.class);
      intent.setAction("image request action");
      startActivityForResult(intent, 1);
   }
   
   /**
    * Each capture writes to a new temp file. The camera app gets it as a FileProvider URI, and
    * every activity that can handle the capture intent is granted read and write access to that
    * URI, because the app that will run is not known in advance. The grants are revoked when
    * request code 2 returns.
    */
   private void launchCamera()
   {
      cameraFile = createCameraFile();
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      File file = new File(cameraFile.getAbsolutePath());
      imageUri = FileProvider.getUriForFile(PhotoDocumentActivity.this, getPackageName()
              + ".provider", file);
      List<ResolveInfo> resolvedIntentActivities = getPackageManager()
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities)
      {
         String packageName = resolvedIntentInfo.activityInfo.packageName;
         grantUriPermission(packageName, imageUri,
                 Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                         | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      startActivityForResult(intent, 2);
   }
   
   /**
    * This is called by renameFileAlert() if it is successful
    *
    * @param shareIntent the Intent to launch
    * @param filename    the filename used to copy the file as
    */
   @Override
   protected void afterRenameAlertSuccess(Intent shareIntent, String filename)
   {
      // An empty name falls back to the PDF's current name, which includes the extension, so the
      // SMB branch then sees equal names and skips the copy.
      fileName = "".equals(filename) ? singleFile.getName() : filename;
      this.shareIntent = shareIntent;
      storageSource = null;
      // The new id marks the request started below as final, so its result goes on to the share
      // step.
      finalUuid = UUID.randomUUID().toString();
      // Regenerates the PDF from the current page paths and rotations as the final request; the
      // receiver does the sharing when it completes.
      startPdfService(singleFile.getPath(), pagerAdapter.getFilePaths(), null, rotations, finalUuid);
   }
   
   /**
    * This is called by renameFileAlert() if it is successful
    *
    * @param storageSource the storage source to send to
    * @param filename      the filename used to copy the file as
    * @param files         list of files to send
    */
   @Override
   protected void afterRenameAlertSuccess(Constants.StorageSource storageSource, String filename, List<File> files)
   {
      // With no files given, the current PDF is the file to send.
      if (files == null || files.size() == 0)
      {
         files = new ArrayList<>();
         files.add(singleFile);
      }
      
      // For LOCAL, a name that already exists as a file sends the user back to the rename alert,
      // and no PDF work starts.
      if (storageSource == Constants.StorageSource.LOCAL && new File(filename).exists())
      {
         renameFileAlert(1, storageSource, files);
         return;
      }
      fileName = filename;
      this.storageSource = storageSource;
      shareIntent = null;
      finalUuid = UUID.randomUUID().toString();
      // Records which storage source the photo document was sent to.
      appPreferences.send(new HitBuilders.EventBuilder().setCategory("photo_sent_to").setAction(storageSource.name()).build());
      
      final Bundle params = new Bundle();
      params.putString("action",storageSource.name());
      
      AppUtils.isStoredFlagSet(this);
      // The event is only logged when the shared analytics instance exists and the stored flag is
      // set.
      if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(this))
        BaseActivity.analytics.logEvent("photo_sent_to",params);
      
      startPdfService(singleFile.getPath(), pagerAdapter.getFilePaths(), null, rotations, finalUuid);
   }
   
   /**
    * This is called by the alert that checks for PDF Security password
    *
    * @param password     the password to used to decrypt
    * @param callbackRunnable the code that will be run when done unlocking
    */
   @Override
   protected void decryptPDF(String password, PdfCallback callbackRunnable)
   {
      // The callback must be in place before the request starts, because the receiver reads it
      // when the result arrives.
      PDFIntentService.setUnlockCallback(callbackRunnable);
      startPdfSecurityTask(546, password);
   }
   
   /**
    * Reads back the keys written by onSaveInstanceState. The page paths go into the pager, and the
    * queue is rebuilt from the saved list so pending results can still be matched.
    */
   public void restoreState(Bundle savedInstanceState)
   {
      pagerAdapter.setFilePaths(savedInstanceState
            .getStringArrayList("m_FilePaths"));
      if (savedInstanceState.containsKey("mSavedPDFFile"))
         singleFile = new File(savedInstanceState.getString("mSavedPDFFile"));
      pdfEncrypted = savedInstanceState.getBoolean("com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentActivity.pdfEncrypted", false);
      finalUuid = savedInstanceState.getString("m_FinalUUIDBeforeSend");
      fileName = savedInstanceState.getString("m_NewFileName");
      // A new queue replaces the one made in onCreate, so that only the restored ids remain.
      pendingTasks = new LinkedBlockingQueue<>();
      pendingTasks.addAll(savedInstanceState.getStringArrayList("m_PDFTaskQueue"));
      shareIntent = savedInstanceState.getParcelable("m_ShareIntent");
      imageUri = savedInstanceState
            .getParcelable("mIntentURI");
      // The storage source is stored as its int value and only when set, so a missing key leaves
      // the field unchanged.
      if (savedInstanceState.containsKey("m_StorageSourceToSendTo"))
         storageSource = Constants.StorageSource.convertFromValue(savedInstanceState
              .getInt("m_StorageSourceToSendTo"));
   }
   
   /**
    * This is called by the alert that checks for PDF Security password
    *
    * @param password     the password to used to encrypt
    * @param callbackRunnable the code that will be run when done unlocking
    */
   @Override
   protected void encryptPDF(String password, PdfCallback callbackRunnable)
   {
      PDFIntentService.setUnlockCallback(callbackRunnable);
      startPdfSecurityTask(273, password);
      
   }
   
   /**
    * This is used to hide any options menu options for this specific type of Fragment
    *
    * @param fileDocumentExists whether or not a file document was found or not
    */
   public void updateOptionsMenu(boolean fileDocumentExists)
   {
      // The menu is rebuilt whenever there is no usable document or no pages; onPrepareOptionsMenu
      // then hides the share and security items.
      if (!fileDocumentExists || singleFile == null || !singleFile.exists()
            || !pagerAdapter.hasActiveFragments())
      {
         supportInvalidateOptionsMenu();
      }
   }
   
   @Override
   public boolean isImageTypeWorkflow()
   {
      return false;
   }
   
   @Override
   public boolean isOfficeTypeWorkflow()
   {
      return false;
   }
   
   @Override
   protected boolean isPDFEncrypted()
   {
      return pdfEncrypted;
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Request codes: 1 is the image picker, 2 the camera, and 112 the create-document picker
      // opened by the receiver.
      switch (requestCode)
      {
         case 1:
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1)
            {
               ArrayList<String> result = data
                     .getStringArrayListExtra("filepaths");
               // An empty selection adds nothing and starts no PDF work.
               if (result.size() > 0)
               {
                  pagerAdapter.setFilePaths(result);
                  startPdfTask(singleFile.getPath(), pagerAdapter.getFilePaths(), result);
               }
            }
            break;
         case 2:
            if (resultCode == -1)
            {
               // Removes the URI grants made in launchCamera once the camera has returned.
               revokeUriPermission(imageUri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                       | Intent.FLAG_GRANT_READ_URI_PERMISSION);
               File imageFile;
               // on certain devices, we have seen a case where the onActivityResult() fires before
               // the file has populated
               if (cameraFile != null && cameraFile.length() <= 0)
               {
                  imageFile = findRecentCameraFile();
               }
               else
               {
                  imageFile = cameraFile;
               }
               // If the camera file is empty and no recent MediaStore image is found, the capture
               // is dropped.
               if (imageFile != null)
               {
                  ArrayList<String> paths = new ArrayList<>();
                  paths.add(imageFile.getPath());
                  pagerAdapter.setFilePaths(paths);
                  startPdfTask(singleFile.getPath(), pagerAdapter.getFilePaths(), paths);
               }
            }
            break;
         case 112:
            if(resultCode == RESULT_OK)
            {
               try
               {
                  // A blocked destination is treated like a write failure, so the catch below
                  // reports it and deletes the newly created document.
                  File mFile = new File(data.getData().toString());
                  if(InputUtils.isBlockedFile(getApplicationContext(), mFile))
                  {
                     throw new IOException();
                  }
                  FileUtils.writeFileToUri(singleFile,getApplicationContext(),data.getData());
                  StorageSendActivity.uiMessageHandler.sendEmptyMessage(2);
               }
               catch (IOException e)
               {
                  StorageSendActivity.uiMessageHandler.sendEmptyMessage(3);
                  try
                  {
                     // Removes the empty document the picker created, so no blank file is left at
                     // the chosen location.
                     DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), data.getData());
                  }
                  catch (Exception ex)
                  {
                     ex.printStackTrace();
                  }
                  e.printStackTrace();
               }
            }
            // Message 0 is sent to the StorageSendActivity handler for every 112 result, whether
            // or not the user picked a destination.
            StorageSendActivity.uiMessageHandler.sendEmptyMessage(0);
            break;
      }
   }
   
   @Override
   public void onBackPressed()
   {
      // With pages loaded, Back asks before leaving so the work is not lost silently.
      if (pagerAdapter.hasFilePaths())
      {
         showLoseWorkNotification();
      }
      else
      {
         super.onBackPressed();
      }
   }
   
   /**
    * Handles the image picker and camera buttons, asking for the needed permission first.
    */
   @Override
   public void onClick(View v)
   {
      super.onClick(v);
      int id = v.getId();
      if (id == ViewIds.addImagesButton)
      {
         // request codes: 23 storage on Android 10+, 24 older storage
         int perm_pican = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 23 : 24;
         if(AppUtils.hasPermission(this, perm_pican))
            launchImagePicker();
         else
            AppUtils.requestPermission(this, perm_pican);
      }
      else if (id == ViewIds.cameraButton)
      {
         // request code for the camera permission
         int perm_image = 100;
         if(AppUtils.hasPermission(this, perm_image))
            launchCamera();
         else
            AppUtils.requestPermission(this, perm_image);
      }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Window features must be requested before any content view is set, which is why this comes
      // before super.onCreate.
      this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      super.onCreate(savedInstanceState);
      
      // sets the Action Bar title and back buttons
      initialToolBar(Constants.ActionBarWorkflow.PHOTO_DOCUMENT);
      // add the view pager adapter
      initImagePager();
      setSupportProgressBarIndeterminateVisibility(false);
      // initialize globals
      pendingTasks = new LinkedBlockingQueue<>();
      // the pdf file, named file by default
      singleFile = new File(Constants.StoragePaths.ebpcPhotoDocDir, FileUtils.timestampedFileName(
            "eBRIDGE", "pdf"));
      
      // Listens for the service's processed-message broadcast. It is registered as not exported,
      // so only this app can send it, and it stays registered until onDestroy.
      IntentFilter filter = new IntentFilter("com.selletor.dse.ebridge.acme.common.capture.pdfintentservice.action.MESSAGE_PROCESSED");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      resultReceiver = new PhotoDocumentReceiver();
      registerReceiver(resultReceiver, filter,
            Context.RECEIVER_NOT_EXPORTED);
      
      try
      {
         // A failed engine start is only logged, and the activity keeps running; PdfEngine.release
         // in onDestroy pairs with this.
         PdfEngine.init(this);
      }
      catch (PDFException e)
      {
         e.printStackTrace();
      }
      
   }
   
   @Override
   public void onDestroy()
   {
      // Unregisters the receiver registered in onCreate before the activity is torn down.
      if (resultReceiver != null)
      {
         unregisterReceiver(resultReceiver);
      }
      super.onDestroy();
      
      mLostFileFlag = false;
      PdfEngine.release();
      progressDialog = null;
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      super.onPrepareOptionsMenu(menu);
      
      // The PDF security and share items are shown only when the activity is not busy, the PDF
      // exists on disk, and the pager has pages.
      final boolean showPdfUnlock = !m_HideMenuItems && singleFile != null && singleFile.exists()
            && pagerAdapter.hasActiveFragments();
      MenuItem item;

         item = menu.findItem(ViewIds.actionPdfSecurity);
         if (item != null)
         {
            item.setVisible(showPdfUnlock);
         }
         item = menu.findItem(ViewIds.actionPdfShare);
         item.setVisible(showPdfUnlock);

      return true;
   }

   // Handle user's permissions response
   @Override
   public void onRequestPermissionsResult(
           int requestCode, String[] permissions, int[] grantResults) {
      // On a denial, if the system would show no rationale for the camera or the storage
      // permission (and on versions before Android 10 also none for write storage), the camera
      // message is shown; otherwise the storage message is shown.
      if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
         String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                 ? Manifest.permission.READ_MEDIA_IMAGES
                 : Manifest.permission.READ_EXTERNAL_STORAGE;
         String permissionText = getString((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                 ? !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                 && !ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)
                 : !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                 && !ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermission)
                 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                 ? StringIds.cameraPermissionMessage : StringIds.storagePermissionMessage);
         Toast.makeText(this, permissionText, Toast.LENGTH_LONG).show();
         return;
      }
      // On a grant, the action that asked for it is retried, using the same request codes as
      // onClick.
      if (requestCode == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 23 : 24)) {
         launchImagePicker();
      } else if (requestCode == 100) {
         launchCamera();
      }
   }
   
   @Override
   public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
   {
      // The state is restored before super so that the restored page paths are already in the
      // pager.
      restoreState(savedInstanceState);
      super.onRestoreInstanceState(savedInstanceState);
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      
      updateOptionsMenu(pagerAdapter.hasFilePaths());
      
      // if the list is empty, add a blank slate fragment
      if (pagerAdapter.getFilePaths().size() < 1 && pagerAdapter != null)
      {
         pagerAdapter.getFilePaths().add("");
         pagerAdapter.notifyDataSetChanged();
      }
      else if (pagerAdapter.hasActiveFragments())
      {
         notifyPageSelected(viewPager.getCurrentItem());
      }
      
      // A result that the service kept for the head request is fed through the receiver, so a
      // queue restored from saved state can still finish.
      if (pendingTasks.size() > 0)
      {
         Intent lastResult = PDFIntentService.getStoredResult(pendingTasks.peek());
         if (lastResult != null)
         {
            resultReceiver.onReceive(this, lastResult);
         }
      }
   }
   
   @Override
   public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
   {
      savedInstanceState.putStringArrayList("m_FilePaths",
            pagerAdapter.getFilePaths());
      if (singleFile != null)
         savedInstanceState.putString("mSavedPDFFile", singleFile.getPath());
      savedInstanceState.putString("m_FinalUUIDBeforeSend", finalUuid);
      savedInstanceState.putBoolean("com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentActivity.pdfEncrypted", pdfEncrypted);
      savedInstanceState.putString("m_NewFileName", fileName);
      // The queue is copied into an ArrayList because a Bundle stores lists, not queues; the head
      // stays first.
      ArrayList<String> queue = new ArrayList<>();
      for (String task : pendingTasks)
      {
         queue.add(task);
      }
      savedInstanceState.putStringArrayList("m_PDFTaskQueue", queue);
      savedInstanceState.putParcelable("m_ShareIntent", shareIntent);
      savedInstanceState.putParcelable("mIntentURI", imageUri);
      if (storageSource != null)
         savedInstanceState.putInt("m_StorageSourceToSendTo", storageSource.val());
      super.onSaveInstanceState(savedInstanceState);
   }
   
   /**
    * This allows the background processing spinning progress icon to appear & disappear
    *
    * @param shouldHide set to true if we want to hide any (or all) menu items, otherwise set to
    *                   false (will show them).
    */
   @Override
   public void toggleBusyProgress(boolean shouldHide)
   {
      // Skipped once the activity is destroyed, because the views and menu are no longer usable.
      if (!m_IsDestroyed)
      {
         // onPrepareOptionsMenu reads this flag when the invalidated menu is rebuilt, so the PDF
         // items are hidden while busy.
         m_HideMenuItems = shouldHide;
         
         // Show the spinning progress indicator Action Bar icon?
         supportInvalidateOptionsMenu();
         setSupportProgressBarIndeterminateVisibility(shouldHide);
         if (!shouldHide)
         {
            mSaveFAB.setEnabled(true);
            mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(ContextCompat
                  .getColor(this, ColorIds.colorAccent)));
            mSaveFABMenu.setEnabled(true);

            // Leaving the busy state also closes any progress dialog still on screen.
            if(progressDialog != null && progressDialog.isShowing())
               progressDialog.dismiss();
         }
         else
         {
            mSaveFAB.setEnabled(false);
            mSaveFAB.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            mSaveFABMenu.setEnabled(false);
         }
         // disable the page and rotate buttons while busy
         pageLeftButton.setEnabled(!shouldHide);
         pageRightButton.setEnabled(!shouldHide);
         rotateButton.setEnabled(!shouldHide);
      }
   }

   @Override
   protected void updateShareProviderIntent()
   {
      // The share provider always gets an intent for just the current PDF, and only when both the
      // provider and the file are set.
      List<File> files = new ArrayList<>();
      files.add(singleFile);
      if (mShareActionProvider != null && singleFile != null)
      {
         mShareActionProvider.setShareIntent(AppUtils.createShareIntent(this, files));
      }
   }
}
