package com.selletor.dse.ebridge.acme.common.print;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.dalvofen.PrintSettings;
import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;
import app.evlatra.FileUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.evlatra.EvlaTraTask;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.PrintFileFragment;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.nfc.HandoverConnectTask;
import com.selletor.dse.ebridge.acme.common.nfc.NdefReceiver;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;
import com.selletor.dse.ebridge.acme.common.util.MfpSupportChecker;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the print preview screens: the preview fragment, the print settings panel and the print
 * button. It reads the selected print device, offers the settings the device supports, asks for
 * credentials when the device needs them and runs the print task; the job's progress, sent by
 * the task and the job monitor to {@link #activityHolder}, is shown under the panel.
 */
public abstract class BasePrintActivity extends NfcActivity implements View.OnClickListener,
        NdefReceiver, MfpSupportChecker.ResultListener, PrintTask.PrintListener, PrintTask.Notifier {

    protected Handler activityHolder;
    protected AlertDialog credentialDialog;
    protected EvlaTraTask evlaTraTask;
    /** The selected print device, and the same device as a PrintDevice. */
    protected MFPDevice mfpDevice;
    protected PrintDevice printDevice;
    /** QR workflow: the device that prints and the device whose QR code is printed. */
    protected MFPDevice printer;
    protected MFPDevice qrPrinter;
    /** Work waiting for the preview to be ready (QR workflow). */
    protected final Queue<Runnable> pendingCallbacks = new ConcurrentLinkedQueue<>();
    protected PrintFileFragment previewFragment;
    protected View printButton;
    protected PrintSettings printSettings;
    protected PrintTask printTask;
    protected PrintSettingsPanel settingsPanel;
    private TextView statusText;
    private final PrintController printController = new PrintController();

    public abstract boolean isImageTypeWorkflow();

    public abstract boolean isOfficeTypeWorkflow();

    /**
     * Starts the print task once the credentials are settled.
     *
     * @param regardlessOfCredential whether the user chose to keep the credentials just entered
     */
    protected abstract void onCredentialResult(boolean regardlessOfCredential);

    /** Cancels the running print job (NFC tap, leaving the screen). */
    public class PrintController {
        public void cancel() {
            // Only a running task is cancelled. cancel(true) makes AsyncTask call onCancelled
            // instead of onPostExecute, so the task reports showCancelled.
            if (printTask != null && printTask.getStatus() == AsyncTask.Status.RUNNING) {
                printTask.cancel(true);
            }
        }
    }

    public PrintController getPrintController() {
        return printController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPrintPreview);
        initialToolBar(Constants.ActionBarWorkflow.PRINT_PREVIEW);
        printButton = findViewById(ViewIds.printButton);
        statusText = (TextView) findViewById(ViewIds.printStatusText);
        // Built on the main looper because the print task and the PrintJobMonitor post to it from
        // other threads, and only the main thread may touch statusText. A message without a
        // non-empty "jobStatusMessage" leaves the current status unchanged.
        activityHolder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String status = msg.getData().getString("jobStatusMessage");
                if (status != null && !status.isEmpty()) {
                    statusText.setText(status);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is read again on every resume, so a device chosen elsewhere is picked up.
        loadDevice();
    }

    /** Reads the selected print device and shows the settings it supports. */
    protected void loadDevice() {
        mfpDevice = mGlobalState.getPrintDevice();
        // The cast requires the selected MFPDevice to also be a PrintDevice, or it throws
        // ClassCastException. A null passes the cast and is handled below.
        printDevice = (PrintDevice) mfpDevice;
        printer = mfpDevice;
        qrPrinter = mfpDevice;
        // With no device, the panel and the print button are disabled and no support check runs.
        // settingsPanel must be set before onResume.
        if (mfpDevice == null) {
            settingsPanel.setAllEnabled(false);
            disablePrintButton();
            return;
        }
        new MfpSupportChecker.Builder()
                .setManufacturer(mfpDevice.getManufacturer())
                .setModel(mfpDevice.getModel())
                .setFirmware(mfpDevice.getFirmware() == null ? "" : mfpDevice.getFirmware())
                .setCapabilities(printDevice.getPrintCapabilities())
                .setPlist(mGlobalState.getSettings())
                .setContext(this)
                .setListener(this)
                .build()
                .checkManufacturerSupport();
    }

    /** The settings the device supports, from the support checker. */
    @Override
    public void onResult(HashMap<String, Object> result) {
        applyPrintParams(result);
    }

    protected void applyPrintParams(HashMap<String, Object> params) {
        settingsPanel.setDevice(printDevice);
        settingsPanel.applySettings(params);
        settingsPanel.setAllEnabled(true);
        // The button is enabled only when no task exists or the last one has finished, so new
        // settings arriving during a print do not allow a second job.
        if (printTask == null || printTask.getStatus() == AsyncTask.Status.FINISHED) {
            printButton.setEnabled(true);
        }
    }

    /** Prints the previewed files: SMB printers directly, other devices after the credentials. */
    public void startPrint() {
        FileUtils.logWithCaller("Entering...");
        if (mfpDevice == null) {
            Toast.makeText(this, StringIds.noPrintDevice, Toast.LENGTH_LONG).show();
            return;
        }
        printSettings = new PrintSettings(this);
        // Disabled before any task starts, so a second tap cannot start a second job.
        // onPrintFinished or showCancelled enables it again.
        disablePrintButton();
        // SMB printers get their task at once, with a credential dialog that has no show listener.
        if (mfpDevice.isSmbPrinterType()) {
            credentialDialog = createCredentialDialog(this, null);
            printTask = new PrintTask2(activityHolder, previewFragment.getFiles(), this, credentialDialog,
                    previewFragment.getCopyCount(), previewFragment.getPaperSize(), printSettings);
            printTask.execute(mfpDevice.getName());
        } else if (mfpDevice.isUserAuthenticationEnabled() || mfpDevice.isDepartmentCodeEnabled()) {
            settingsPanel.showSecureAuthDialog();
        } else {
            onCredentialResult(false);
        }
    }

    /** A dialog asking for a user name and password; the listener wires its buttons. */
    protected AlertDialog createCredentialDialog(Context context, DialogInterface.OnShowListener listener) {
        String user = AppUtils.getUsername(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(StringIds.loginTitle)
                .setView(AppUtils.buildCredentialView(context, user, CredentialStore.getStoredPassword(context, user), true))
                .setPositiveButton(StringIds.ok, null)
                .setNegativeButton(StringIds.cancel, null)
                .create();
        dialog.setOnShowListener(listener);
        return dialog;
    }

    public void disablePrintButton() {
        printButton.setEnabled(false);
    }

    public boolean isPrintButtonDisabled() {
        return !printButton.isEnabled();
    }

    public boolean isPrintButtonEnabled() {
        return printButton.isEnabled();
    }

    /** The number of pages of the document, the end of the "all pages" range. */
    public void setCopyCount(int pages) {
        settingsPanel.setMaxPage(Integer.toString(pages));
    }

    /** Shows the preview again, e.g. after the document was unlocked. */
    public void reloadPreview() {
        if (previewFragment != null) {
            previewFragment.onFilesReady();
        }
    }

    protected void resetPrintState() {
        // Once the task is forgotten, applyPrintParams may enable the print button again.
        printTask = null;
        statusText.setText("");
    }

    @Override
    public void onPrintFinished() {
        printButton.setEnabled(true);
    }

    @Override
    public void showCompleted() {
        statusText.setText(StringIds.printJobSent);
    }

    @Override
    public void showError(String message) {
        statusText.setText(message);
        // The error stays in the status line and is also shown in a dialog.
        AppUtils.createOkDialog(this, getString(StringIds.errorTitle), message).show();
    }

    @Override
    public void showCancelled() {
        statusText.setText(StringIds.printJobCancelled);
        printButton.setEnabled(true);
    }

    /** A device handed over by an NFC tap becomes the print device, and the print starts. */
    @Override
    public void onNdefMessage(byte[] data) {
        HandoverConnectTask.HandoverCallback callback = new HandoverConnectTask.HandoverCallback() {
            @Override
            public void onSuccess(final MFPDevice device, boolean isWifiDirectNetwork) {
                // The callback arrives on the handover thread, so device and UI state are changed
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        device.setAddedThroughNFC(isWifiDirectNetwork);
                        // loadDevice must run before startPrint, because startPrint reads
                        // mfpDevice, which loadDevice sets from the global state.
                        mGlobalState.setPrintDevice(device, true, false);
                        loadDevice();
                        startPrint();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                AppUtils.showToastOnUiThread(BasePrintActivity.this, AppUtils.getErrorMessage(BasePrintActivity.this, message));
            }
        };
        // The handover runs on its own thread, off the UI thread. The stored Wi-Fi Direct SSID is
        // passed along, with "" when none is stored.
        new Thread(new HandoverConnectTask(data,
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE),
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE),
                true, MFPDevice.Type.PRINTER, m_AppPrefs.getString("wifi_direct_ssid", ""), callback)).start();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the running tasks across a configuration change.
        RetainedState state = new RetainedState();
        state.evlaTraTask = evlaTraTask;
        state.printTask = printTask;
        return state;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The button state and the status text survive recreation; restoreState reads them back.
        outState.putBoolean("printButtonEnabled", printButton.isEnabled());
        outState.putCharSequence("printStatus", statusText.getText());
    }

    /** Restores what onSaveInstanceState kept: the print button state and the job status. */
    protected void restoreState(Bundle savedInstanceState) {
        // With no saved value, the button defaults to enabled.
        printButton.setEnabled(savedInstanceState.getBoolean("printButtonEnabled", true));
        statusText.setText(savedInstanceState.getCharSequence("printStatus"));
        if (printTask != null) {
            // The task still holds the old activity as listener and notifier. attach points it at
            // this activity and handler so results reach the visible screen.
            printTask.attach(this, activityHolder);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // settingsPanel may never have been set. Its open dialogs are dismissed so they do not
        // outlive the window.
        if (settingsPanel != null) {
            settingsPanel.dismissDialogs();
        }
    }
}
