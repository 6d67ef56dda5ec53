/*
 * Runs the scan screen around one ScanDevice held in the global state. onResume and the end of
 * discovery call loadDevice, which hands the device's identity and scan capabilities to
 * MfpSupportChecker; its answer in onResult fills the settings rows and enables Scan. A click on
 * Scan either opens the authentication picker or calls startScanWithFileName, which runs a new
 * ScanJobTask. That task reports back through the PrintViewCallback methods, which lock the
 * settings rows when a job starts and unlock them when it ends, and ScanController cancels it.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletor.dse.ebridge.acme.common.discovery.DiscoveryButtonActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.util.MfpSupportChecker;

import java.util.HashMap;

import app.evlatra.FileUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.settings.PrintViewCallback;

/**
 * The scan screen: the selected scanner's row, the settings rows of ScanSettingsController and the
 * Scan button, which runs a ScanJobTask with the settings the device supports.
 */
public class ScanSettingsActivity extends DiscoveryButtonActivity implements PrintViewCallback,
        MfpSupportChecker.ResultListener, DiscoveryButtonActivity.RowHostProvider {

    private ScanSettingsController settingsController;
    /**
     * This is built with the activity, so it exists before onCreate runs.
     */
    private final ScanController scanController = new ScanController();
    private RowController scanRow;
    private View scanButton;
    private HashMap<String, Object> settingsMap;
    /**
     * This is null until the first scan. Later scans replace it with a new task, because an
     * AsyncTask runs only once.
     */
    private ScanJobTask scanTask;
    /** Set while a device refresh runs before a scan; DeviceRefreshTask clears it. */
    private boolean scanFlag;

    /** Cancels the running scan job (NFC tap, leaving the screen). */
    public class ScanController {
        public void cancel() {
            // Only a RUNNING task is cancelled; a pending or finished one is left alone.
            if (scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                // Passing true lets the cancel interrupt the task's background thread.
                scanTask.cancel(true);
            }
        }
    }

    public ScanController getScanController() {
        return scanController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(LayoutIds.activityScanSettings);
        initialToolBar(Constants.ActionBarWorkflow.SCAN);
        scanRow = new ScanDeviceAdapter(this, findViewById(ViewIds.scannerRow),
                (ListView) findViewById(ViewIds.scannerList), (TextView) findViewById(ViewIds.scannerTitle),
                (ImageButton) findViewById(ViewIds.scannerSettingsButton), null);
        settingsController = new ScanSettingsController(this, m_AppPrefs, mGlobalState);
        scanButton = findViewById(ViewIds.scanButton);
        scanButton.setOnClickListener(this);
        // Scan stays disabled until onResult delivers the settings the device supports.
        disableScanButton();
    }

    @Override
    protected void onResume() {
        // The field is set before super.onResume runs, so any use of it there reads the current
        // scan device.
        selectedDevice = mGlobalState.getScanDevice();
        super.onResume();
        loadDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Open dialogs are dismissed so none outlives the paused screen.
        settingsController.dismissDialogs();
    }

    /** Reads the selected scan device and shows the settings it supports. */
    private void loadDevice() {
        ScanDevice device = mGlobalState.getScanDevice();
        if (device == null) {
            // With no device, the rows and the button stay locked until a device is loaded.
            settingsController.setEnabledState(false);
            disableScanButton();
            return;
        }
        settingsController.setScanDevice(device);
        // A null firmware is passed as an empty string; the checker's answer comes back through
        // onResult.
        new MfpSupportChecker.Builder()
                .setManufacturer(device.getManufacturer())
                .setModel(device.getModel())
                .setFirmware(device.getFirmware() == null ? "" : device.getFirmware())
                .setCapabilities(device.getScanCapabilities())
                .setPlist(mGlobalState.getSettings())
                .setContext(this)
                .setListener(this)
                .build()
                .checkManufacturerSupport();
    }

    /** The scan settings the device supports, from the support checker. */
    @Override
    public void onResult(HashMap<String, Object> result) {
        // The result is kept for startScanWithFileName and resetScanController.
        settingsMap = result;
        settingsController.applySettings(result);
        settingsController.setEnabledState(true);
        // While a job is pending or running, Scan stays disabled even though the rows are enabled.
        if (scanTask == null || scanTask.getStatus() == AsyncTask.Status.FINISHED) {
            enableScanButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Scan button is handled here; clicks on other views are ignored.
        if (v.getId() != ViewIds.scanButton) {
            return;
        }
        ScanDevice device = mGlobalState.getScanDevice();
        if (device == null) {
            Toast.makeText(this, StringIds.noDeviceFound, Toast.LENGTH_LONG).show();
            return;
        }
        // Devices that ask for a user or a department code prompt first; the prompt starts the scan.
        if (device.isUserAuthenticationEnabled() || device.isPasswordRequired() || device.isDepartmentCodeEnabled()) {
            settingsController.showAuthPicker();
        } else {
            // Passing false means a job whose output-management login fails does not go ahead.
            startScanWithFileName(false);
        }
    }

    /**
     * Starts the scan into the app's scan work folder under a timestamped name.
     *
     * @param disableUserAuth whether the job goes ahead when the output-management login fails
     */
    public void startScanWithFileName(boolean disableUserAuth) {
        // The prefix "Scan" gets a timestamp, so each scan writes under a new name.
        String fileName = FileUtils.appendTimestamp("Scan");
        // settingsMap is the last result from onResult and may be null if none has arrived.
        scanTask = new ScanJobTask(this, Constants.StoragePaths.ebpcScanDir.getPath(), fileName, disableUserAuth,
                settingsMap, mGlobalState.getPrintDialog());
        scanTask.execute();
    }

    public void enableScanButton() {
        scanButton.setEnabled(true);
        // Enabling Scan also unlocks the settings rows.
        settingsController.setEnabledState(true);
    }

    public void disableScanButton() {
        // Disabling leaves the settings rows as they are.
        scanButton.setEnabled(false);
    }

    /** Back to the settings of the device after a failed job. */
    public void resetScanController() {
        settingsController.dismissDialogs();
        // With no result yet, only the dialogs are closed.
        if (settingsMap != null) {
            settingsController.applySettings(settingsMap);
        }
    }

    /** Shows the state the scanner reported while a job runs. */
    public void showDeviceStatus(ScanDevice device) {
        refreshDevice(device);
        String reason = device.getDeviceStatus().getPrimaryStateReason();
        // A null or empty reason shows no toast; the refreshed row still shows the device.
        if (reason != null && !reason.isEmpty()) {
            Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
        }
    }

    public void setScanFlag(boolean scanFlag) {
        this.scanFlag = scanFlag;
    }

    @Override
    public void onScanIdle() {
        settingsController.setEnabledState(true);
    }

    @Override
    public void onScanStarted() {
        // The rows stay locked while the job runs; every other callback unlocks them.
        settingsController.setEnabledState(false);
        Toast.makeText(this, StringIds.scan_in_progress, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanError(String errorMessage) {
        settingsController.setEnabledState(true);
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFilesScanned() {
        settingsController.setEnabledState(true);
    }

    @Override
    public void onScanMessage(int resId) {
        settingsController.setEnabledState(true);
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public RowController getRowController() {
        return scanRow;
    }

    @Override
    protected RowHostProvider getFeatureHost(MFPDevice device) {
        // Every device uses this screen as its row host.
        return this;
    }

    @Override
    public void onDiscoveryFinished() {
        // The device is read again, since discovery may have changed the selected scanner.
        loadDevice();
    }

    @Override
    protected void onConnectionLost() {
        Toast.makeText(this, StringIds.connectionLostMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isPrintWorkflow() {
        // The scan screen answers false to all three workflow questions.
        return false;
    }

    @Override
    public boolean isImageTypeWorkflow() {
        return false;
    }

    @Override
    public boolean isOfficeTypeWorkflow() {
        return false;
    }
}
