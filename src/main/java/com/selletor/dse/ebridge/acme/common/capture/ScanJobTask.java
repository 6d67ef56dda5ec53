/*
 * Runs one scan job on a network multifunction device as an AsyncTask. doInBackground builds a
 * ScanParameters ticket from stored preferences and the caller's settings map, may write a
 * department code over SNMP and log in to output management, then scans from the ADF and retries
 * from the platen when no files come back. While the scan runs, a separate watcher thread polls
 * device status, shows problems and can cancel the job through the static DeferredHandler.
 * onPostExecute then opens ScanPreviewActivity with the scanned paths, or hands them to
 * PDFIntentService, whose broadcast PostProcessCallback receives. The watcher depends on
 * doInBackground assigning the shared scanner field before it starts, and both sides stop through
 * the shared stopped flag.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.DeferredHandler;
import com.selletor.dse.ebridge.acme.common.main.MessageHandler;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.network.ClientErrorException;
import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;
import app.evlatra.DeviceRefreshTask;
import app.evlatra.FileUtils;
import app.dalvofen.ScanParameters;
import app.fetch.MfpDeviceFinder;
import logging.Logger;
import outputmanagement.LoginRequest;
import outputmanagement.LoginResponse;
import outputmanagement.LogoutRequest;
import outputmanagement.LogoutResponse;
import app.res.StringIds;
import app.settings.PrintViewCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

/**
 * doInBackground never reads the String arguments passed to execute. The class is a MessageHandler
 * so that it can be the target of the shared jobHandler.
 */
public class ScanJobTask extends AsyncTask<String, Void, Void> implements MessageHandler {

    /**
     * Static, so every instance shares one handler. Each constructor points its target at the
     * newest task, and onPostExecute or PostProcessCallback sets the target back to null once
     * results are handed on.
     */
    private static final DeferredHandler jobHandler = new DeferredHandler();

    private final long timeoutMillis = 5000;

    /**
     * Assigned in doInBackground and read by the watcher thread. releaseScanner may close it and
     * set it to null from another thread.
     */
    private MfpDeviceFinder scanner;
    private ScanDevice device;
    private SharedPreferences prefs;
    /**
     * Filled only after a scan returns files, then read by onPostExecute and by
     * PostProcessCallback's fallback path.
     */
    private ArrayList<String> scannedFiles;
    /**
     * Stays empty until doInBackground normalizes the ticket's format after the scan. It is passed
     * to the preview as the extension extra.
     */
    private String fileExtension;

    /**
     * ScanColormode and ScanPaperSize hold ArrayList<String> values indexed by the stored
     * preference numbers. The presence of the ScanBlueOriginal and OCRLanguage keys decides
     * whether those options are used.
     */
    private HashMap<String, Object> scanSettings;

    /**
     * onPostExecute reuses this task only while it is still running; otherwise it creates and
     * starts a new one.
     */
    private DeviceRefreshTask followUpTask;
    /**
     * Analytics tracker. It gets an initiated event before scanning, and the built success or
     * failed event in doInBackground's finally block.
     */
    private Tracker callback;

    private String destinationPath;
    private String fileName;
    /**
     * Created once in the constructor. A Thread can be started only once, so each ScanJobTask
     * instance can run one scan.
     */
    private Thread worker;

    DeviceStatus deviceStatus = null;
    Constants.DPWSState dpwsState = null;

    /**
     * Cancels with interrupt only while the task is running, so clicks before it starts or after
     * it finishes do nothing.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (self.getStatus() == AsyncTask.Status.RUNNING) {
                self.cancel(true);
            }
        }
    };

    private ScanSettingsActivity activity;
    /**
     * Gives the anonymous listener above a reference to this task.
     */
    private ScanJobTask self;
    private PrintViewCallback statusView;
    /**
     * Non-empty only when one of the typed catch blocks in doInBackground sets it. onPostExecute
     * then shows it and skips the result path.
     */
    private String errorMessage;
    /**
     * Set when the SNMP department-code write fails or when output-management login yields no
     * session. onPostExecute then resets the scan controller instead of showing files.
     */
    private boolean jobFailed;
    /**
     * When true, an empty output-management session id does not abort the job.
     */
    private boolean allowEmptyAuth;
    /**
     * Stop signal read by the watcher thread. doInBackground resets it just before starting the
     * worker, and stopWorker, cancelScan and the end of the scan set it again.
     */
    private boolean stopped = false;
    /**
     * True when the stored format is postprocess_pdf, which sends the results to PDFIntentService
     * instead of straight to the preview.
     */
    private boolean postProcess;

    /**
     * Gets the scan device from the application and opens the PreferenceFileName preferences. The
     * watcher thread is built here but only started from doInBackground, after the scanner exists.
     */
    public ScanJobTask(ScanSettingsActivity activity, String filePath, String filename,
            HashMap<String, Object> map, DeviceRefreshTask refreshTask, Tracker callback) {
        super();

        this.callback = callback;
        // Replaces any earlier task as the shared handler's target, so later messages go to this
        // task.
        jobHandler.setTarget(this);

        this.activity = activity;
        this.statusView = activity;
        this.self = this;
        this.prefs = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        this.device = ((BaseActivity) this.activity.getApplication()).getScanDevice();
        this.destinationPath = filePath;
        this.fileName = filename;
        this.scannedFiles = new ArrayList<String>();
        this.fileExtension = "";
        this.jobFailed = false;
        this.allowEmptyAuth = false;
        this.scanSettings = map;
        createWorker();
        this.followUpTask = refreshTask;

        // The arguments go into the placeholders in order: device name, destination path and
        // post-download name.
        FileUtils.logWithCaller(String.format(
                "Initiating scan job to device with name %s\nfile destination %s\npost-download name %s",
                this.device.getName(), this.destinationPath, this.fileName));
    }

    /**
     * Passes no refresh task, so onPostExecute always creates a new DeviceRefreshTask when there
     * is no error.
     */
    public ScanJobTask(ScanSettingsActivity activity, String filePath, String filename, boolean disableUserAuth,
            HashMap<String, Object> scanMap, Tracker callback) {
        this(activity, filePath, filename, scanMap, null, callback);
        // Must come after the delegated constructor, because that constructor sets allowEmptyAuth
        // to false.
        allowEmptyAuth = disableUserAuth;
    }

    /**
     * Called from several catch blocks and again in finally. A repeated call only sets the flag
     * again, because interrupt is sent only to a live thread.
     */
    private void stopWorker() {
        // The watcher swallows the interrupt and ends on this flag
        stopped = true;
        if (worker != null) {
            if (worker.isAlive()) {
                worker.interrupt();
            }
        }
    }

    /**
     * The watcher polls with its own DPWSRequester, separate from the one doInBackground scans
     * with. It first waits for the scan to begin, then loops on status until stopped.
     */
    private void createWorker() {
        this.worker = new Thread(new Runnable() {

            @Override
            public void run() {
                MfpDeviceFinder runningScanner = new MfpDeviceFinder(
                        new DPWSRequester(device.getEndpoint(), 500, 2500));
                // This reads the shared scanner field, so the worker must not start before
                // doInBackground assigns it. If the scanner never reports scanning, this loop
                // keeps polling until the worker is stopped.
                while (!stopped && !scanner.isScanning()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when the wait above ended because stopped was set rather than because
                // scanning began.
                scanner.resetScanning();

                // Counts consecutive polls that were not green or that failed with a request
                // error. A green reading resets it to zero.
                int errorCount = 0;
                // The scanner field is checked on every pass, so releaseScanner setting it to null
                // also ends this loop.
                while (scanner != null && !stopped) {
                    DeviceStatus tmpDeviceStatus = null;
                    Constants.DPWSState tmpDpwsState = null;
                    try {
                        tmpDeviceStatus = runningScanner.getScannerStatus();
                        tmpDpwsState = tmpDeviceStatus.getDPWSState();
                        if (!tmpDpwsState.getColorState().equals(Constants.ColorState.GREEN)) {
                            errorCount++;
                        } else {
                            errorCount = 0;
                        }

                        // Polls every 15 s while the device is healthy and every 3 s once a
                        // problem is seen. Example: three non-green reads in a row give errorCount
                        // 1, 2 and then 3, and only the third passes the threshold below, about 6
                        // s after the first bad poll.
                        Thread.sleep(errorCount == 0 ? 15000 : 3000);
                    } catch (ClientProtocolException cpe) {
                        errorCount++;
                    } catch (RequestException re) {
                        errorCount++;
                    } catch (InterruptedException ie) {
                    }

                    // While errorCount stays above 2, this block runs on every poll until a green
                    // reading resets it. The idle notice and the status display can therefore
                    // repeat.
                    if (errorCount > 2) {
                        // Only an actual status reading is shown. After a request exception the
                        // locals stay null, so only the idle notice below fires.
                        if (tmpDeviceStatus != null && tmpDpwsState != null) {
                            if (!tmpDpwsState.getColorState().equals(Constants.ColorState.GREEN)) {
                                device.setDeviceStatus(tmpDeviceStatus);

                                // showDeviceStatus updates views, so it is posted to the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        activity.showDeviceStatus(device);
                                    }
                                });
                            }
                        }

                        // Only a RED status cancels the job. Other non-green colours are reported
                        // but let the scan continue.
                        if (tmpDpwsState != null && tmpDpwsState.getColorState().equals(Constants.ColorState.RED)) {
                            cancelScan();
                        }
                        statusView.onScanIdle();
                    }
                }
            }
        });
    }

    /**
     * Closes the scanner on a new thread, so a UI-thread caller does not wait on the close.
     * Setting the field to null also ends the watcher's polling loop.
     */
    public void releaseScanner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) {
                    scanner.close();
                    scanner = null;
                    System.gc();
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread before doInBackground and keeps the scan button disabled for the
     * length of the job.
     */
    @Override
    protected void onPreExecute() {
        activity.disableScanButton();
        this.statusView.onScanStarted();
    }

    /**
     * Runs instead of onPostExecute after cancel, so the button has to be re-enabled here as well.
     */
    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
        activity.enableScanButton();
        this.statusView.onScanIdle();
    }

    @Override
    protected void onPostExecute(Void result) {

        // When there is an error, the task returns early. That enables the scan button again but
        // leaves the handler target still set.
        if (errorMessage != null && errorMessage.length() > 0) {
            activity.enableScanButton();
            this.statusView.onScanError(errorMessage);
            return;
        }
        // Refreshes the device state after every finish without an error message, including failed
        // jobs and empty results.
        if (followUpTask == null || !followUpTask.getStatus().equals(Status.RUNNING)) {
            followUpTask = new DeviceRefreshTask(device, activity);
            this.followUpTask.execute();
        }

        activity.enableScanButton();

        if (jobFailed) {
            activity.resetScanController();
            this.statusView.onScanIdle();
        } else if (scannedFiles.size() > 0) {
            this.statusView.onFilesScanned();
            if (!postProcess) {
                FileUtils.logWithCaller("No post processing needed");
                startPreviewActivity(scannedFiles, fileExtension);
            } else {
                // start intent service
                FileUtils.logWithCaller("Scan will begin post processing images into PDF files");
                activity.disableScanButton();
                startPdfService(scannedFiles);
            }

        } else {
            // Reached when there is no error, jobFailed is false and no files were recorded, which
            // includes the generic-exception path.
            this.statusView.onScanMessage(StringIds.no_files_scanned);
        }

        // Detaches this task from the shared handler once the results have been handed on.
        jobHandler.setTarget(null);
    }

    /**
     * Changes the object in place and returns it. BlackAndWhite1 becomes Grayscale8 for slim-pdf,
     * jfif and searchable-slim-pdf, and for pdf-a only when isToshibaDevice() is false. Example:
     * pdf-a with BlackAndWhite1 on such a device is sent as Grayscale8.
     */
    private ScanParameters adjustColorMode(ScanParameters sp) {
        String currentFormat = sp.getFormat();
        String colorScheme = sp.getColorMode();
        if (colorScheme.equals("BlackAndWhite1")) {
            if (currentFormat.equals("slim-pdf") || currentFormat.equals("jfif")
                    || currentFormat.equals("searchable-slim-pdf")
                    || (currentFormat.equals("pdf-a") && !device.isToshibaDevice())) {
                sp.setColorMode("Grayscale8");
            }
        }
        return sp;
    }

    /**
     * Returns the session id, or an empty string when a caught request error occurs.
     * doInBackground treats an empty result as a failed login.
     */
    private String loginOutputManagement(DPWSRequester requester, String username, String password,
            String departmentCode, String projectCode, boolean passwordRequired) {
        String result = "";
        try {
            LoginRequest request = new LoginRequest(username, password, departmentCode, projectCode,
                    passwordRequired);
            LoginResponse response = (LoginResponse) requester.sendRequest(request);
            result = response.getSessionId();
            FileUtils.logWithCaller("RequestHelper::loginToOutputManagement() raw response: " + response.getRawResponse());
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (RequestException re) {
            re.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when a caught request error occurs; doInBackground does not check the result.
     */
    private boolean logoutOutputManagement(DPWSRequester requester, String token) {
        boolean result = false;
        LogoutRequest req = null;
        LogoutResponse res = null;
        try {
            req = new LogoutRequest(token);
            res = (LogoutResponse) requester.sendRequest(req);
            result = res.isSuccess();
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (RequestException re) {
            re.printStackTrace();
        }
        return result;
    }

    /**
     * The output PDF gets a timestamped PostScan name in the photo-document directory. The
     * receiver is registered before the service starts, so it is in place when the service reports
     * back. The path list is sent under both fileList and filesToAdd, and requestId is a new UUID
     * on every call.
     */
    private void startPdfService(ArrayList<String> pathList) {
        String postScanName = FileUtils.timestampedFileName("PostScan", "pdf");
        File preScanFile = new File(Constants.StoragePaths.ebpcPhotoDocDir, postScanName);
        IntentFilter filter = new IntentFilter(
                "com.selletor.dse.ebridge.acme.common.capture.pdfintentservice.action.MESSAGE_PROCESSED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PostProcessCallback receiver = new PostProcessCallback();
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33)
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(receiver, filter);

        String uniqueMessageId = UUID.randomUUID().toString();
        Intent it = new Intent(activity, PDFIntentService.class);
        it.putExtra("originFilePath", preScanFile.getPath());
        it.putExtra("fileList", pathList);
        it.putExtra("requestId", uniqueMessageId);
        if (pathList != null) {
            it.putExtra("filesToAdd", pathList);
        }
        activity.startService(it);
    }

    /**
     * Request code 1234 lets the activity's result handler recognise the return from the preview.
     * PostProcessCallback builds the same extras for its single PDF.
     */
    private void startPreviewActivity(ArrayList<String> filePaths, String currentExtension) {
        Bundle barData = new Bundle();
        barData.putInt("actionIcon", Constants.ActionBarWorkflow.SCAN.getIconId());
        barData.putInt("ActionWorkflow", 3);

        Intent in = new Intent(activity, ScanPreviewActivity.class);
        in.putStringArrayListExtra("filepaths", filePaths);
        in.putExtra("extension", currentExtension);
        in.putExtra("ActionBarBundle", barData);

        activity.startActivityForResult(in, 1234);
    }

    /**
     * Sets the input source on the shared ticket. The platen retry reuses the same ScanParameters
     * object and overwrites the source with Platen.
     */
    private MfpDeviceFinder.ScanResult scanWithAdf(MfpDeviceFinder finder, ScanParameters sp, boolean duplex,
            Handler handler) throws RequestException, IOException {
        sp.setInputSource(duplex ? "ADFDuplex" : "ADF");
        return finder.runScanJob(activity, handler, sp, destinationPath, fileName);
    }

    /**
     * Every path returns null, so the outcome reaches onPostExecute through errorMessage,
     * jobFailed, postProcess and scannedFiles. Errors that come back inside a scan result are
     * rethrown as their own checked types, so one set of catch blocks produces the message.
     */
    @Override
    protected Void doInBackground(String... args) {
        Logger.d("Scan job initiated");
        DPWSRequester requester = new DPWSRequester(device.getEndpoint());
        HitBuilders.EventBuilder eventT = new HitBuilders.EventBuilder();

        try {
            // A cancel before any device work returns at once. The finally block still runs
            // stopWorker, which has no effect on the unstarted thread, and sends an event with no
            // category set.
            if (isCancelled()) {
                return null;
            }

            // Must be assigned before worker.start below, because the watcher dereferences this
            // field.
            scanner = new MfpDeviceFinder(requester);
            boolean isPh2Pt2OrLaco1 = device.isDr2OrPh2();
            boolean isDr3 = device.isDr3Ph3();
            String username = AppUtils.getUsername(activity);
            String password = CredentialStore.getStoredPassword(activity, username);
            String authUrl = prefs.getString(activity.getString(StringIds.auth_server_pref_key),
                    device.getPrimaryAuthServer());
            // The colour mode and paper size preferences are indices into the scanSettings lists,
            // not the values themselves.
            int colorMode = prefs.getInt("ScanColorMode", 0);

            boolean blueOriginal = prefs.getBoolean("ScanBlueOriginal", false);

            int resolution = prefs.getInt("ScanResolution", 200);

            boolean duplex = prefs.getBoolean("ScanDuplex", false);

            // -1 means no size was chosen, so setPaperSize is skipped and the ticket keeps
            // whatever it had.
            int paperSize = prefs.getInt("ScanPaperSize", -1);

            String currentFormat = prefs.getString("ScanFileFormat", "");

            String deptCode = prefs.getString(activity.getString(StringIds.department_code_pref_key), "");

            String ocrFirstLanguage = prefs.getString("ScanOCRFirstLanguage", "English");

            String ocrSecondLanguage = prefs.getString("ScanOCRSecondLanguage", "None");

            boolean ocrEnabled = prefs.getBoolean("OCRFormatFile", false);

            ScanParameters sp = new ScanParameters(username, "AndroidJob", device.isPaperSizeNeed(), isPh2Pt2OrLaco1);

            currentFormat = prefs.getString("ScanFileFormat", "");
            // postprocess_pdf is never sent to the device. The ticket uses the scanner
            // capability's image format, and onPostExecute later hands the images to
            // PDFIntentService.
            if (currentFormat.equals("postprocess_pdf")) {
                postProcess = true;
                String defaultFormatForPostProcessing = device.getScanCapabilities().getScannerImageFormat();
                sp.setFormat(defaultFormatForPostProcessing);
            } else {
                sp.setFormat(currentFormat);
            }

            if (scanSettings.containsKey("ScanBlueOriginal")) {
                if (blueOriginal) {
                    sp.setOriginalType("twscn:BlueOriginal");
                }
            }

            // A stored index outside the list throws, and the first colour mode is used instead.
            // Example: index 3 with a two-entry list falls back to entry 0.
            try {
                sp.setColorMode(((ArrayList<String>) scanSettings.get("ScanColormode")).get(colorMode));
            } catch (Exception e) {
                sp.setColorMode(((ArrayList<String>) scanSettings.get("ScanColormode")).get(0));
            }

            sp.setResolution(resolution);

            if (paperSize != -1) {
                sp.setPaperSize(((ArrayList<String>) scanSettings.get("ScanPaperSize")).get(paperSize));
            }

            // OCR languages are sent only when the settings offer OCR and the stored OCRFormatFile
            // flag is on; otherwise both are blanked.
            if (!scanSettings.containsKey("OCRLanguage") || !ocrEnabled) {
                sp.setOcrLanguage1("");
                sp.setOcrLanguage2("");
            } else {
                sp.setOcrLanguage1(ocrFirstLanguage);
                sp.setOcrLanguage2(ocrSecondLanguage);
            }

            // Runs after format and colour mode are both set, because the adjustment depends on
            // both.
            sp = adjustColorMode(sp);

            String sessionId = "";

            callback.send(new HitBuilders.EventBuilder().setCategory("scan").setAction("initiated").build());

            boolean departmentCodeEnabled = device.isDepartmentCodeEnabled();

            String ipAddr = device.getBaseUrl().split("//")[1];
            // Both device groups write the department code to the device over SNMP before
            // scanning, and a failed write fails the job. When department codes are off, only the
            // ticket flag is cleared.
            if (isPh2Pt2OrLaco1 || isDr3) {
                if (departmentCodeEnabled) {
                    //set department code using snmp
                    if ((isPh2Pt2OrLaco1 && !SNMPHelper.set(ipAddr, "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1", deptCode)) || (isDr3 && !SNMPHelper.set(ipAddr, "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1", deptCode))) {
                        jobFailed = true;
                        return null;
                    }

                } else {
                    sp.setDepartmentCodeEnabled(false);
                }
            }
            // Any device with department codes enabled also carries the code in the ticket,
            // whether or not the SNMP branch ran.
            if (departmentCodeEnabled) {
                sp.setDepartmentCode(deptCode);
            }

            File f = new File(destinationPath);
            // The mkdirs result is not checked, so an existing directory is accepted.
            f.mkdirs();

            int waitTimeMillis = 5000;
            List<File> files = null;

            if (isCancelled()) {
                return null;
            }
            sp.setAuthType(device.getAuthType());
            sp.setAuthServer(authUrl);

            if (device.isPasswordRequired()) {
                sp.setPassword(password);
            }

            // output management
            DPWSRequester outputManagementRequester = new DPWSRequester(device.getOutputManagementEndpoint());
            // Login runs before the project code is set below, so it sends the ticket's project
            // code as it stands at this point. It applies when output management is enabled and
            // either a password is required or department codes apply without the
            // user-authentication tab.
            if (device.isToshibaDevice()) {
                if (device.isOutputManagementEnabled() && (device.isPasswordRequired()
                        || (!device.isUserAuthenticationTabEnabled() && device.isDepartmentCodeEnabled()))) {
                    // do login to output management
                    sessionId = loginOutputManagement(outputManagementRequester, sp.getUserName(), sp.getPassword(),
                            sp.getDepartmentCode(), sp.getProjectCode(), device.isPasswordRequired());
                    if (sessionId.isEmpty() && !allowEmptyAuth) {
                        jobFailed = true;
                        return null;
                    }
                }
            }

            if (device.isProjectCodeEnabled()) {
                String scanProjectCode = AppUtils.getStoredSetting(activity);
                sp.setProjectCodeEnabled(true);
                sp.setProjectCode(scanProjectCode);
            }

            jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", activity.getString(StringIds.scan_in_progress)));
            // The watcher's wait loop needs stopped to be false, and scanner was assigned above,
            // so the worker can start now.
            stopped = false;

            worker.start();
            // Authentication label for analytics: user when a password is required, else
            // department, else none.
            String valueForAuthPref;
            if (device.isPasswordRequired()) {
                valueForAuthPref = "user";
            } else if (device.isDepartmentCodeEnabled()) {
                valueForAuthPref = "department";
            } else {
                valueForAuthPref = "none";
            }

            // The action starts as failed and becomes success only when files come back. Every
            // exit after this point therefore reports failed unless the scan produced files.
            eventT = eventT
                    .setCategory("scan")
                    .setCustomDimension(1, device.getModel()).setCustomDimension(2, valueForAuthPref)
                    .setCustomDimension(8, currentFormat)
                    .setCustomDimension(9, Integer.toString(resolution))
                    .setCustomDimension(10, device.getFirmware()).setAction("failed");

            Bundle params = new Bundle();
            params.putString("action", "initiated");
            params.putString("authentication_mode", valueForAuthPref);
            params.putString("firmware_version", device.getFirmware());
            params.putString("printer_model", device.getModel());
            params.putString("scan_file_resolution", Integer.toString(resolution));
            params.putString("scan_file_type", currentFormat);
            params.putString("Duplex", duplex ? "ON" : "OFF");
            // Logged only when the analytics instance exists and the stored flag allows it.
            if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(activity)) {
                BaseActivity.analytics.logEvent("scan", params);
            }

            Logger.d("Generated scan ticket: %s", sp.getTicket());

            // Devices without an ADF leave files null, which sends them straight to the platen
            // branch below.
            if (device.isADFSupported()) {
                MfpDeviceFinder.ScanResult scanERS = scanWithAdf(scanner, sp, duplex, jobHandler);
                files = scanERS.files;

                // A ClientErrorException is rethrown only when no files came back, so partial
                // results are kept. An IOException is rethrown only when isLxkOEM() is false;
                // otherwise it is ignored and the empty-result check below decides.
                if (scanERS.error != null) {
                    if (scanERS.error instanceof ClientProtocolException) {
                        throw new ClientProtocolException(scanERS.error);
                    } else if (scanERS.error instanceof IOException && !device.isLxkOEM()) {
                        throw new IOException(scanERS.error);
                    } else if (scanERS.error instanceof RequestException) {
                        throw new RequestException((RequestException) scanERS.error);
                    } else if (scanERS.error instanceof InterruptedException) {
                            throw new InterruptedException(scanERS.error.getMessage());
                    } else if (scanERS.error instanceof ClientErrorException) {
                        if (files.size() == 0)
                            throw new InterruptedException(scanERS.error.getMessage());
                    }
                }
            } else {
                files = null;
            }

            // A cancel during the ADF pass stops here, before any platen attempt.
            if (isCancelled()) {
                stopped = true;
                return null;
            }

            // A null or empty ADF result is retried from the platen after a 5 s pause, using the
            // same ticket with only the input source changed.
            if (files == null || (files != null && files.isEmpty())) {
                jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", activity.getString(StringIds.scan_in_progress)));
                Thread.sleep(waitTimeMillis);

                sp.setInputSource("Platen");
                MfpDeviceFinder.ScanResult scanERS = scanner.runScanJob(activity, jobHandler, sp, destinationPath, fileName);
                files = scanERS.files;

                if (scanERS.error != null) {
                    if (scanERS.error instanceof ClientProtocolException) {
                        throw new ClientProtocolException(scanERS.error);
                    } else if (scanERS.error instanceof IOException) {
                        throw new IOException(scanERS.error);
                    } else if (scanERS.error instanceof RequestException) {
                        throw new RequestException((RequestException) scanERS.error);
                    } else if (scanERS.error instanceof InterruptedException) {
                        throw new InterruptedException(scanERS.error.getMessage());
                    } else if (scanERS.error instanceof ClientProtocolException) {
                        throw new ClientProtocolException(scanERS.error);
                    } else if (scanERS.error instanceof ClientErrorException) {
                        if (files.size() == 0)
                            throw new InterruptedException(scanERS.error.getMessage());
                    }
                }
            }

            // Once scanning has finished, the watcher is no longer needed.
            stopped = true;
            stopWorker();
            // The extension comes from the format actually sent, so with postprocess_pdf it is the
            // scanner's image format, not pdf.
            fileExtension = ScanParameters.normalizeFormat(sp.getFormat());
            for (File file : files) {
                // Office documents: strip trailing CR/LF bytes
                if (fileExtension.equalsIgnoreCase("docx")
                        || fileExtension.equalsIgnoreCase("xlsx")
                        || fileExtension.equalsIgnoreCase("pptx")) {
                    // Removes trailing CR and LF bytes one at a time until the last byte is
                    // something else. Example: a file ending in K followed by CR and LF loses two
                    // bytes and ends in K. An empty file makes seek(-1) throw, which lands in the
                    // IOException catch.
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    boolean fixingFile = true;
                    while (fixingFile) {

                        raf.seek(raf.length() - 1);
                        int theByte = raf.read();

                        if (theByte != 0x0D && theByte != 0x0A) {
                            fixingFile = false;
                            break;
                        }

                        raf.setLength(raf.length() - 1);
                    }
                    raf.close();
                }

                // Every returned file is recorded, whether or not it was trimmed.
                this.scannedFiles.add(file.getPath());
            }

            if (files.size() > 0) {
                eventT = eventT.setAction("success");
            }

            // Only posts a notice, because by this point the scan has already run with or without
            // a session.
            if (device.isPasswordRequired() && sessionId.isEmpty()) {
                jobHandler.sendMessage(
                        AppUtils.createMessage("jobStatusMessage", activity.getString(StringIds.output_management_login_failed)));
            }
            // Logs out only when a session was opened; the logout result is not used.
            if (device.isToshibaDevice()) {
                if (device.isOutputManagementEnabled()) {
                    if (sessionId.length() > 0) {
                        // do logout from output management
                        logoutOutputManagement(outputManagementRequester, sessionId);
                    }
                }
            }
        } catch (ClientProtocolException cpe) {
            // Each typed catch sets errorMessage, which makes onPostExecute show the error and
            // skip the refresh and preview steps.
            Logger.e(cpe);
            stopWorker();

            jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", activity.getString(StringIds.scan_error)));
            errorMessage = activity.getString(StringIds.scan_error);

        } catch (IOException ie) {
            FileUtils.logWithCaller("IOException: " + ie.toString());
            stopWorker();

            jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", activity.getString(StringIds.scan_error)));
            errorMessage = activity.getString(StringIds.scan_error);

        } catch (RequestException re) {
            FileUtils.logWithCaller("RequestException: " + re.toString());
            stopWorker();

            String errorText = "";
            // Only GENERAL_ERROR appends the exception's message to the localized text; other
            // errors use the localized text alone.
            if (re.getRequestError() == RequestException.RequestError.GENERAL_ERROR) {
                errorText = activity.getString(re.getRequestError().getTextResourceId()) + re.getMessage();
            } else {
                errorText = activity.getString(re.getRequestError().getTextResourceId());
            }
            jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", errorText));
            errorMessage = errorText;

        } catch (InterruptedException e) {
            FileUtils.logWithCaller("InterruptedException: " + e.toString());
            jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", activity.getString(StringIds.scan_error)));

            errorMessage = activity.getString(StringIds.scan_error);
        } catch (Exception genericException) {
            FileUtils.logWithCaller(String.format("Exception: %s", genericException.toString()));
        } finally {
            // Runs on every exit, including the early returns, so the watcher is stopped and
            // exactly one analytics event is sent per run.
            stopWorker();
            callback.send(eventT.build());
        }
        return null;
    }

    /**
     * Handles PDFIntentService's result. On success it previews the single PDF named in the
     * result; on failure it falls back to the original scans. In both cases the scan button is
     * re-enabled and the handler detached.
     */
    private class PostProcessCallback extends OperationResultReceiver {
        @Override
        public void onResult(boolean wasSuccess, String fileName) {
            jobHandler.setTarget(null);
            if (wasSuccess) {
                FileUtils.logWithCaller("Scan is finished post processing images into PDF");
                ArrayList<String> pdfList = new ArrayList<>();
                pdfList.add(fileName);

                Bundle barData = new Bundle();
                barData.putInt("actionIcon", Constants.ActionBarWorkflow.SCAN.getIconId());
                barData.putInt("ActionWorkflow", 3);

                Intent in = new Intent(activity, ScanPreviewActivity.class);
                in.putStringArrayListExtra("filepaths", pdfList);
                in.putExtra("extension", "pdf");
                in.putExtra("ActionBarBundle", barData);

                activity.startActivityForResult(in, 1234);
            } else {
                FileUtils.logWithCaller(
                        "There was an error trying to post process scanned images. Scan will return original scanned media");
                startPreviewActivity(scannedFiles, fileExtension);
            }

            activity.enableScanButton();
        }
    }

    /**
     * Called by the watcher when the status is RED. It stops the watcher, posts an error text,
     * then posts a what = -1 message that handleMessage treats as a cancel request.
     */
    public void cancelScan() {
        this.stopped = true;
        jobHandler.sendMessage(AppUtils.createMessage("ScanJobMessageKey", activity.getString(StringIds.scan_error)));
        Message myMessage = new Message();
        myMessage.what = -1;
        jobHandler.sendMessage(myMessage);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // -1 is the cancel code from cancelScan; cancel(true) also interrupts the thread running
        // doInBackground.
        if (inputMessage.what == -1) {
            cancel(true);
        } else {
            inputMessage.getData().getString("ScanJobMessageKey");
        }
    }
}
