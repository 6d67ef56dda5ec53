/*
 * Finds the printers shared over SMB on the server whose address is stored in preferences, after
 * asking for Windows credentials, and returns the chosen printer to the caller. The sign-in
 * dialog's positive button saves the credentials and starts SmbDiscoveryTask. The task connects on
 * a worker thread and reports each outcome as a numbered Message through a static DeferredHandler
 * into handleMessage, whose target is set to this activity in onResume. Found printers fill the
 * list through the adapter. Picking one finishes at once or, if the cached device with the same
 * endpoint was renamed, first asks whether to keep that name. Which dialog was open is saved
 * across recreation, and the task is cancelled when state is saved or the activity is destroyed.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.DeferredHandler;
import com.selletor.dse.ebridge.acme.common.main.MessageHandler;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;
import com.selletor.dse.ebridge.acme.common.smb.SMBPrinter;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import app.share.SmbClient;
import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.discovery.PersistentDeviceCache;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SmbPrintDiscoveryTabActivity extends NfcActivity implements MessageHandler {

    /**
     * Private preference file opened in onCreate; it holds the server address, the saved Windows
     * user name, password and domain, and the DiscoveryCompleted flag.
     */
    private SharedPreferences preferences;

    private AlertDialog progressDialog;
    /**
     * These keys are final and have literal initializers, so they are constant variables and
     * onResume can use them as switch case labels; without final that switch would not compile.
     */
    private final String progressDialogKey = "progressDialog";
    private final String smbAuthDialogKey = "smbAuthDialog";
    private AlertDialog smbAuthDialog;

    private AlertDialog renameWarningDialog;
    private final String renameWarningDialogKey = "renameWarningDialog";
    /**
     * Cached device from the rupture queue whose endpoint matches the clicked item and which was
     * renamed; null means no such match was found.
     */
    private MFPDevice selectedDevice;

    private SmbClient smbClient;

    /**
     * Set when authentication starts; every elapsed-time log in the task and in handleMessage
     * subtracts it.
     */
    private long startTimeMillis;

    /**
     * Null until the first doInBackground runs; set TRUE on the worker thread and FALSE in
     * onPostExecute.
     */
    private Boolean taskRunning;

    /**
     * Result of the last connect call: 0 goes on to the share check, 8 becomes message 7, and any
     * other value is passed to reportFailure.
     */
    private int credentialsResult;

    /**
     * Written by onSaveInstanceState and read by onResume; onCreate sets it to FALSE first because
     * onResume unboxes it, and the key is only read when this is TRUE.
     */
    private Boolean dialog_showing;
    private String  dialog_showing_key;

    private SmbDiscoveryTask pTask;

    /**
     * Backing list for the adapter; printers arrive one at a time through message 1.
     */
    private ArrayList<MFPDevice> printers;
    private DeviceListAdapter adapter = null;
    Activity activity;

    /**
     * Static, so one handler serves every instance of this activity; messages go to whichever
     * instance last called setTarget in onResume.
     */
    private static final DeferredHandler handler = new DeferredHandler();

    /**
     * Runs disconnectPrinter on its own thread so the list click on the UI thread does not wait
     * for the SMB call.
     */
    private void startHelperThread () {
        new Thread() {
            public void run() {
                if(smbClient!=null)
                    smbClient.disconnectPrinter();
            }
        }.start();
    }

     /**
      * The Cancel button interrupts the running task with cancel(true) and dismisses the dialog;
      * pTask is null before the first search, hence the check.
      */
     private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(StringIds.smb_searching_title));
        progressDialog.setMessage(getString(StringIds.discovery_searching_text));
        progressDialog.setButton(getString(StringIds.evlatra_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (pTask != null) pTask.cancel(true);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The dialog's rows and buttons are adjusted in smbAuthShowListener, which runs on each show.
     */
    private AlertDialog createSmbAuthDialog () {
        return AppUtils.buildLoginDialogWithOptions(this, "", null , smbAuthShowListener,
                MFPDevice.UserAuthenticationType.LOCAL, Boolean.TRUE, false, true);
    }

    /**
     * Runs on every show, including each time message 6 reopens the dialog after a failure, so the
     * fields are refilled from preferences every time.
     */
    protected DialogInterface.OnShowListener smbAuthShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            smbAuthDialog.findViewById(ViewIds.card_info_row).setVisibility(View.GONE);
            smbAuthDialog.findViewById(ViewIds.user_authen).setVisibility(View.GONE);
            smbAuthDialog.findViewById(ViewIds.domain_name_row).setVisibility(View.GONE);

            ((EditText) smbAuthDialog.findViewById(ViewIds.user_name)).setText(preferences.getString("Windows_Print_Username", ""));

            EditText pw = (EditText) smbAuthDialog.findViewById(ViewIds.password);
            pw.setText(preferences.getString("Windows_Print_Password", ""));
            // The visible-password input type is combined with a password transformation, so the
            // text stays masked unless the show-password box is already ticked.
            pw.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pw.setTransformationMethod(PasswordTransformationMethod.getInstance());

            CheckBox show_password = (CheckBox) smbAuthDialog.findViewById
                    (ViewIds.show_password_check);
            if (show_password != null) {
                if (show_password.isChecked()) {
                    pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
            }
            Button pos = smbAuthDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Replacing the positive button's listener after the dialog is shown stops it from
            // closing on its own, so an early return keeps it open with a hint.
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    EditText userNameText = (EditText) smbAuthDialog.findViewById(ViewIds.user_name);
                    EditText passwordText =  (EditText) smbAuthDialog.findViewById(ViewIds.password);

                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    String windows_username = userNameText != null ? userNameText.getText()
                            .toString().trim () : "";
                    String windows_password = passwordText.getText().toString().trim();

                    // Both fields are required. The user name is saved before the password is
                    // checked, so an empty password still stores the name, shows a hint on the
                    // password field and stays in the dialog.
                    if (!windows_username.isEmpty ()) {
                        AppUtils.saveWindowsUsername(preferences, windows_username, 0);
                        if (!windows_password.isEmpty()) {
                            AppUtils.saveWindowsPassword(preferences, windows_password, 0);
                        } else {
                            passwordText.setHint(StringIds.hint_missing_required_field);
                            return;
                        }
                    } else {
                        if (userNameText != null) userNameText.setHint(StringIds.hint_missing_required_field);
                        return;
                    }

                    // don't keep showing the dialog until callback completes
                    smbAuthDialog.dismiss();

                    // AsyncTask can execute only once, so each sign-in makes a new task;
                    // doInBackground does not read the argument 1000.
                    pTask = new SmbDiscoveryTask();
                    pTask.execute(1000);

                }
            });

            Button neg = smbAuthDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Cancel posts message 5, which makes handleMessage finish with RESULT_CANCELED.
            neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    smbAuthDialog.dismiss();
                    FileUtils.logWithCaller("SmbPrintDiscovery:pos.setOnClickListener: cancel clicked, dismissed dialog");
                    Message m = new Message();
                    // back to manual discovery
                    m.what = 5;
                    handler.sendMessage(m);
                }
            });


        }
    };

    protected DialogInterface.OnShowListener renameShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            Button pos = renameWarningDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keep copies the friendly name from the renamed cached device found in the
                    // item click onto the current selection before finishing.
                    MFPDevice mfpDevice = mGlobalState.getSelectedDevice();
                    FileUtils.logWithCaller("Keeping friendly name for " + mfpDevice.getEndpoint());
                    mfpDevice.setRenameFriendly(selectedDevice.getFriendlyName());
                    finishWithDevice(mfpDevice);
                    renameWarningDialog.dismiss();
                }
            });

            Button neg = renameWarningDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //This function is for when we discover a previously renamed MFP
                    //We revert it back to the original MFP friendly name
                    MFPDevice mfpDevice = mGlobalState.getSelectedDevice();
                    // Reset clears the stored friendly name so the selection keeps the name found
                    // by discovery.
                    mfpDevice.setRenameFriendly("");
                    FileUtils.logWithCaller("Resetting friendly name back to discovered name for " + mfpDevice.getEndpoint());
                    finishWithDevice(mfpDevice);
                    renameWarningDialog.dismiss();
                }
            });

        }
    };


    /**
     * Runs authentication and share listing off the UI thread; the results go back only as handler
     * messages and are never returned from doInBackground.
     */
    private class SmbDiscoveryTask extends AsyncTask<Integer, SMBPrinter, Void> {

        /**
         * A null server posts 3. On connect result 0, a status of 9 lists the printer share: one
         * message 1 is posted per entry, or 3 if it is empty; any other status posts 7. Result 8
         * also posts 7, and other results go to reportFailure. For example, 8 leads to 7, which
         * handleMessage turns into reportFailure(7), so message 6 carries arg1 7, shows the error
         * text and reopens the sign-in dialog.
         */
        private void authenticateAndDiscover () {
            startTimeMillis = System.currentTimeMillis();
            FileUtils.logWithCaller("Smb auth started; miliseconds=" + startTimeMillis);
            String domainName = preferences.getString("Windows_Domain", "");
            String draglinIp = smbClient.getServer();

            if (draglinIp != null) {

                FileUtils.logWithCaller("IP/Host " + draglinIp + " is valid");

                credentialsResult = smbClient.connect(preferences.
                        getString("Windows_Print_Username", ""), preferences.
                        getString("Windows_Print_Password", ""), domainName, "printer");

                FileUtils.logWithCaller("mWindowsCredentialsOk is " + credentialsResult);

                switch (credentialsResult) {
                    case 0:
                        // 9: authenticated for the printer share
                        if (smbClient.updateStatus("printer") == 9) {
                            FileUtils.logWithCaller("Smb auth success; in milliseconds=" +
                                    (System.currentTimeMillis() - startTimeMillis));
                            ArrayList <String> smbSharedPrinters = smbClient.getFiles("printer");
                            if (smbSharedPrinters.size() > 0) {
                                for (String smbSharedPrinter : smbSharedPrinters) {
                                    SMBPrinter printer = new SMBPrinter(domainName, draglinIp, smbSharedPrinter);
                                    // Each printer gets its own Message, so the list grows one
                                    // entry at a time as messages reach handleMessage.
                                    Message m = new Message();
                                    m.what = 1;
                                    m.obj = printer;
                                    handler.sendMessage(m);
                                }
                            } else {
                                FileUtils.logWithCaller("Smb no printers found; milliseconds=" +
                                        (System.currentTimeMillis() - startTimeMillis));
                                Message m = new Message();
                                m.what = 3;
                                handler.sendMessage(m);
                            }
                        } else {
                            handler.sendEmptyMessage (7);
                        }
                        break;
                    case 8:
                        handler.sendEmptyMessage (7);
                        break;
                    default:
                        FileUtils.logWithCaller("Smb auth failed; milliseconds=" +
                                (System.currentTimeMillis() - startTimeMillis));
                        reportFailure (credentialsResult);
                }
                // Code 7 is handled by reopening the sign-in dialog with the error text shown.
                FileUtils.logWithCaller("Returning from doInBackground; task canceled=" +
                        pTask.isCancelled());
            } else {
                FileUtils.logWithCaller("IP or hostname unknown or invalid; miliseconds=" +
                        (System.currentTimeMillis() - startTimeMillis));
                Message m = new Message();
                m.what = 3;
                handler.sendMessage(m);
            }
        }

        @Override
        protected Void doInBackground(Integer... n) {
            // Set on the worker thread, where onSaveInstanceState reads it to decide whether to
            // cancel.
            taskRunning = Boolean.TRUE;
            authenticateAndDiscover();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            FileUtils.logWithCaller("onPostExecute invoked");
            taskRunning = Boolean.FALSE;
            // Message 1 may already have closed the dialog, hence the isShowing check.
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            FileUtils.logWithCaller("onPreExecute invoked");
            // onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
            // up before the connection starts.
            progressDialog.show ();
        }
    }


    /**
     * Sends message 6 with the code in arg1; handleMessage hides the error text when arg1 is 0 and
     * shows it for any other value.
     */
    private void reportFailure (int failureFlag) {
        FileUtils.logWithCaller("failureFlag=" + failureFlag);
        Message m = new Message();
        m.what = 6;
        m.arg1 = failureFlag;
        handler.sendMessage(m);
    }

    /**
     * Shows the sign-in dialog on every call, then wires the list. The adapter is made only once
     * and shares the printers list.
     */
    public void setupDiscoveryList(Bundle savedInstanceState) {

        smbAuthDialog.show ();

        if (adapter == null) {
            adapter = new DeviceListAdapter(this, LayoutIds.discovery_list_item, printers);
        }

        ListView list = (ListView) findViewById(ViewIds.deviceList);
        list.setAdapter(adapter);
        list.setItemsCanFocus (false);
        list.setChoiceMode (ListView.CHOICE_MODE_SINGLE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick (AdapterView<?> parent, View view,
                                     int position, long id) {
                // Disconnects in the background before the selection is handled, because every
                // branch below ends the activity.
                startHelperThread();

                mGlobalState.setSelectedDevice(adapter.getItem(position));
                mGlobalState.getSelectedDevice().setAddedThroughNFC(false);
                PersistentDeviceCache deviceCache = mGlobalState.getRupQueue();
                // Cleared before the loop so the null check afterwards tells whether a renamed
                // match was found; the loop does not break, so when several entries match, the
                // last one is kept.
                selectedDevice = null;
                //check to see if the MFP has already been renamed previously
                for (MFPDevice dev : deviceCache.getDeviceList()) {
                    if (dev.getEndpoint().equals(mGlobalState.getSelectedDevice().getEndpoint()))
                        if (dev.isMfpRenamed()) {
                            //MFP was renamed previously, prompt to reset back to original name
                            renameWarningDialog.show();
                            selectedDevice = dev;
                        }
                }

                if (selectedDevice == null) {
                    //MFP wasnt previously renamed, proceed with discovery finish
                    finishWithDevice(mGlobalState.getSelectedDevice());
                }
            }

        });

        // After recreation selectedDevice is null again, so it is found again from the queue
        // before the rename dialog is reopened; only one saved dialog is restored, in this order
        // of priority.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(renameWarningDialogKey, false)) {
                for (MFPDevice dev : mGlobalState.getRupQueue().getDeviceList())
                    if (dev.getEndpoint().equals(mGlobalState.getSelectedDevice().getEndpoint())
                            && dev.isMfpRenamed())
                        selectedDevice = dev;
                renameWarningDialog.show();
            } else if (savedInstanceState.getBoolean(progressDialogKey, false))
                progressDialog.show();
            else if (savedInstanceState.getBoolean(smbAuthDialogKey, false))
                smbAuthDialog.show(); // TODO this is always false so auth dialog always shows on orientation change
        }
    }

    /**
     * Marks discovery as completed and flags the device when its whole model string matches the
     * DRAGON_3LNIC pattern. matches() needs a full match, unlike find(), so a model that only
     * contains the pattern is not flagged.
     */
    protected void finishWithDevice(MFPDevice device) {
        preferences.edit().putBoolean("DiscoveryCompleted", true).apply();
        boolean isDragon = Pattern.compile(MFPDetail.MFPModel.DRAGON_3LNIC.getPattern()).
                matcher(device.getModel()).matches();
        mGlobalState.setPrintDevice(device, true, isDragon);
        setResult(RESULT_OK);
        finish();
    }

    private AlertDialog buildRenameDialog() {
        AlertDialog dialog = AppUtils.createTitledDialog(this, renameShowListener, StringIds
                .prompt_rename_friendly_name, StringIds
                .rename_warning_message, StringIds.rename,StringIds.reset);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.discovery_activity);
        initialToolBar(Constants.ActionBarWorkflow.DISCOVERY);
        activity = this;
        // Every preference read in this activity, including the saved credentials, comes from this
        // one private file.
        preferences = getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        dialog_showing = Boolean.FALSE;
        credentialsResult = 0;

        // The server comes from the IP_Address preference, with an empty string when it is unset;
        // the task reports message 3 when getServer returns null.
        smbClient = new SmbClient(preferences.getString("IP_Address", ""), "printer");

        printers = new ArrayList<MFPDevice>();
        // The dialogs and the progress dialog must exist before setupDiscoveryList, which shows
        // them.
        smbAuthDialog = createSmbAuthDialog();
        smbAuthDialog.setCancelable(false);
        // The dialogs and the progress dialog must exist before setupDiscoveryList, which shows
        // them.
        renameWarningDialog = buildRenameDialog();
        createProgressDialog();
        setupDiscoveryList(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtils.logWithCaller("onDestroy invoked");

        // Dismissing showing dialogs here stops them outliving the activity window, and cancelling
        // the task interrupts a search still in progress.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (smbAuthDialog != null && smbAuthDialog.isShowing()) smbAuthDialog.dismiss();
        if (renameWarningDialog != null && renameWarningDialog.isShowing())
            renameWarningDialog.dismiss();
        if (pTask != null && !pTask.isCancelled())
            pTask.cancel(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the dialog that onSaveInstanceState closed on this same instance; a recreated
        // instance starts with dialog_showing FALSE and relies on the Bundle instead.
        if (dialog_showing) {
            switch (dialog_showing_key) {
                case (renameWarningDialogKey):
                    renameWarningDialog.show();
                    break;
                case (progressDialogKey):
                    progressDialog.show();
                    break;
                case (smbAuthDialogKey):
                    smbAuthDialog.show();
                    break;
            }
        }
        // Until this runs, the static handler still points at whatever target it was given
        // earlier.
        handler.setTarget(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only one dialog is recorded: progress first, then rename. The sign-in dialog is not
        // recorded, and the recorded dialog is dismissed before the activity stops.
        if (progressDialog != null && progressDialog.isShowing()) {
            dialog_showing = Boolean.TRUE;
            dialog_showing_key = progressDialogKey;
            outState.putBoolean(progressDialogKey, true);
            progressDialog.dismiss();
        }
        else if (renameWarningDialog != null && renameWarningDialog.isShowing()) {
            dialog_showing = Boolean.TRUE;
            dialog_showing_key = renameWarningDialogKey;
            outState.putBoolean(renameWarningDialogKey, true);
            renameWarningDialog.dismiss();
        }
        else {
            dialog_showing = Boolean.FALSE;
        }
        // The task is cancelled when it has marked itself running or when it exists and is not yet
        // cancelled.
        if ((taskRunning != null && taskRunning) ||
                (pTask != null && !pTask.isCancelled()) ) {
            pTask.cancel(true);
            outState.putBoolean ("SMBDISCOVERYTASK", taskRunning);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes: 1 printer found, 3 none found, 7 share refused, 5 cancelled back to manual
        // discovery, 6 authentication failed, 4 searching.
        switch (msg.what) {
            // printer discovered
            case 1:
                if (msg.obj instanceof SMBPrinter) {    // Shared printer discovered

                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    // The object was just checked to be an SMBPrinter and is used as an MFPDevice
                    // for the adapter and the log.
                    MFPDevice mfpDevice = (MFPDevice) msg.obj;
                    adapter.add(mfpDevice);
                    // If the list refresh throws, the device just added is removed again so the
                    // adapter does not keep it.
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (RuntimeException rte) {
                        adapter.remove (mfpDevice);
                    }
                    FileUtils.logWithCaller("SMB Discovery task on server " +
                            preferences.getString("IP_Address", "") + " finished after " +
                            (System.currentTimeMillis() - startTimeMillis) + " milliseconds");
                    FileUtils.logWithCaller("Discovered SMB printer: " + mfpDevice.getName());
                }
                break;
            // no printers found
            case 3:
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // The server address is read again from preferences so the log and the toast name
                // the server that was searched.
                String draglinIp = preferences.getString("IP_Address", "");
                FileUtils.logWithCaller("No devices found on server: " + draglinIp + " after " +
                        (System.currentTimeMillis() - startTimeMillis) + " miliseconds");

                Toast toast = Toast.makeText(mGlobalState.getApplicationContext(),
                        mGlobalState.getResources().getText(StringIds.error_no_devices_with_periods)
                                + ":\n    " + draglinIp, Toast.LENGTH_SHORT);
                toast.show();
                break;
            // share access refused
            case 7:
                // Code 7 is routed through reportFailure, so it arrives as message 6 with arg1 7
                // and reuses the error path.
                reportFailure(7);
                break;
            // back to manual discovery
            case 5:
                FileUtils.logWithCaller("canceling back to manual discovery; delay in miliseconds=" +
                        (System.currentTimeMillis() - startTimeMillis));
                // RESULT_CANCELED tells the caller no printer was chosen.
                setResult(RESULT_CANCELED);
                finish();
                break;

            // authentication failed
            case 6:
                FileUtils.logWithCaller("msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // The error text is looked up in the sign-in dialog; a null view is tolerated, and
                // the dialog is reshown either way so the user can retry.
                TextView errText = (TextView) smbAuthDialog.findViewById(ViewIds.adminAccountError);
                if (errText != null) {
                    if (msg.arg1 == 0) {
                        FileUtils.logWithCaller("setting error text invisible ");
                        errText.setVisibility(View.INVISIBLE);
                    } else {
                        errText.setText(StringIds.error_local_user_password);
                        FileUtils.logWithCaller("setting error text visible ");
                        errText.setVisibility(View.VISIBLE);
                    }
                }
                smbAuthDialog.show ();
                break;
            // searching
            case 4:
                // Shows the progress dialog only if it is not already up, so a repeated 4 does not
                // stack dialogs.
                if (!progressDialog.isShowing()) progressDialog.show();
                FileUtils.logWithCaller("SMB discovery task started; msg delay in miliseconds=" +
                        (System.currentTimeMillis() - startTimeMillis));
                break;
        }
    }
}
