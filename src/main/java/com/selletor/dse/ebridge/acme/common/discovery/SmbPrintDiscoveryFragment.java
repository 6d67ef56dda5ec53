package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.smb.SMBPrinter;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.ResponseException;
import app.discovery.PersistentDeviceCache;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.share.SmbClient;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmbPrintDiscoveryFragment extends BaseDiscoveryFragment implements View.OnClickListener {
    /**
     * Swapped by setScanLayoutVisible: true makes contentLayout visible and hides scanningLayout,
     * and false does the reverse.
     */
    private RelativeLayout contentLayout;
    private RelativeLayout scanningLayout;
    /**
     * authDialog and renameDialog are built once in onCreate and shown again as needed.
     * softwareDialog and voucherDialog hold the instance created last, so onSaveInstanceState can
     * tell whether one is on screen.
     */
    private AlertDialog authDialog;
    private AlertDialog softwareDialog;
    private AlertDialog voucherDialog;
    private Boolean dialogShowing;
    private SmbPrintDiscoveryTask discoveryTask;
    /**
     * Only ever set to TRUE, in onPreExecute, so it stays TRUE once any task has started.
     */
    private Boolean taskStarted;
    /**
     * Starts at 1, and error paths and cancellations set it back to 1. onActivityResult stores the
     * scanner's result code here. It is saved with a pending task and restored before that task is
     * rerun.
     */
    private int resultCode = 1;
    /**
     * Last scanned address, lowercased by onActivityResult and set again in doInBackground. The
     * auth dialog retries this address, and a saved-state restart reuses it.
     */
    private String address;
    /**
     * Set at the start of each SMB login attempt. The elapsed time is logged on success, on an
     * empty share list and, in onPostExecute, on AUTH_FAILED.
     */
    private long startTime;
    private AlertDialog messageDialog;
    /**
     * Text of the current message dialog, written to the bundle so the same dialog can be rebuilt
     * after a restart.
     */
    private String messageTitle;
    private String messageBody;
    private AlertDialog renameDialog;
    /**
     * Cached entry whose custom friendly name triggered the rename warning, or null when none did.
     * The rename dialog's Keep button reads its name.
     */
    private MFPDevice renamedDevice;
    private Tracker tracker;
    private static SmbClient sharedSmbSession;
    /**
     * Bundle keys that mark which of these three dialogs was showing. onCreateView checks them in
     * the same order as onSaveInstanceState writes them.
     */
    private final String SOFTWARE_DIALOG_KEY = "mfpSWDialog";
    private final String VOUCHER_DIALOG_KEY = "mfpVCDialog";
    private final String RENAME_DIALOG_KEY = "renameWarningDialog";

    /**
     * Runs each time the credential dialog is shown. It hides the header, option and extra
     * sections and prefills the stored Windows print username and password.
     */
    protected DialogInterface.OnShowListener authShowListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(final DialogInterface dialog) {
            authDialog.findViewById(ViewIds.authHeaderView).setVisibility(View.GONE);
            authDialog.findViewById(ViewIds.authOptionView).setVisibility(View.GONE);
            authDialog.findViewById(ViewIds.authExtraView).setVisibility(View.GONE);

            EditText userNameEdit = (EditText) authDialog.findViewById(ViewIds.usernameEdit);
            userNameEdit.setText(preferences.getString("Windows_Print_Username", ""));

            EditText userPasswordEdit = (EditText) authDialog.findViewById(ViewIds.passwordEdit);
            userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            userPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            userPasswordEdit.setText(preferences.getString("Windows_Print_Password", ""));

            // Setting a listener on the Button itself replaces the dialog's own click handling, so
            // the dialog stays open until dismiss() is called below.
            final Button positiveButton = authDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String username;
                    String password;

                    EditText userNameEdit = (EditText) authDialog.findViewById(ViewIds.usernameEdit);

                    EditText userPasswordEdit = (EditText) authDialog.findViewById(ViewIds.passwordEdit);

                    userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    userPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    if (userNameEdit != null)
                        username = userNameEdit.getText().toString().trim();
                    else
                        username = "";

                    password = userPasswordEdit.getText().toString().trim();

                    // Both fields must be non-empty after trimming, or the empty one gets a
                    // required-field hint and the dialog stays open. The username is saved before
                    // the password is checked, so "bob" with a blank password still stores "bob".
                    if (!username.isEmpty()) {
                        AppUtils.saveWindowsUsername(preferences, username, Context.MODE_PRIVATE);
                        if (!password.isEmpty()) {
                            AppUtils.saveWindowsPassword(preferences, password, Context.MODE_PRIVATE);
                            // Retries only when the previous task reports itself cancelled.
                            // onPostExecute calls cancel(true) on itself at its end, and the
                            // Cancel button cancels the task too, so a finished AUTH_FAILED run
                            // qualifies and the same address is tried again.
                            if (discoveryTask != null && discoveryTask.isCancelled()) {
                                discoveryTask = new SmbPrintDiscoveryTask();
                                discoveryTask.execute(address);
                            }
                            authDialog.dismiss();
                        }
                        else
                            userPasswordEdit.setHint(StringIds.requiredFieldHint);
                    }
                    else
                    {
                        if (userNameEdit != null)
                            userNameEdit.setHint(StringIds.requiredFieldHint);
                    }
                }
            });

            final Button negativeButton = authDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Cancel gives up on this attempt: it resets resultCode, cancels the task and
                    // switches the layouts as setScanLayoutVisible(false) does.
                    resultCode = 1;
                    discoveryTask.cancel(true);
                    setScanLayoutVisible(false);
                    FileUtils.logWithCaller("SmbPrintDiscovery:pos.setOnClickListener, cancel clicked, dismissed dialog");
                    authDialog.dismiss();
                }

            });
        }
    };

    /**
     * Handles the rename warning shown by showRenameWarningIfNeeded. Both buttons write the chosen
     * name to the selected device and to storage, then continue to the device dialog.
     */
    protected DialogInterface.OnShowListener renameShowListener = new DialogInterface.OnShowListener() {

        @Override
        public void onShow(final DialogInterface dialog) {

            final Button positiveButton = renameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    MFPDevice device = app.getSelectedDevice();
                    // yes, kept friendly name
                    FileUtils.logWithCaller("Keeping friendly name for " + device.getEndpoint());
                    // renamedDevice was set when the warning was shown, so it is not null while
                    // this button can be clicked.
                    device.setRenameFriendly(renamedDevice.getFriendlyName());

                    AppUtils.renameDevice(activity.getApplicationContext(), device, renamedDevice.getFriendlyName());

                    showDeviceDialog(device);

                    renameDialog.dismiss();
                }

            });

            final Button negativeButton = renameDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    MFPDevice device = app.getSelectedDevice();
                    // no, reset friendly name back to discovered name
                    FileUtils.logWithCaller("Resetting friendly name back to discovered name for " + device.getEndpoint());
                    // Both the in-memory device and the stored rename get the empty name, just as
                    // the Keep branch updates both with the kept name.
                    device.setRenameFriendly("");
                    AppUtils.renameDevice(activity.getApplicationContext(), device, "");

                    // continue to next dialog
                    showDeviceDialog(device);

                    renameDialog.dismiss();
                }

            });
        }
    };

    /**
     * Performs one discovery attempt for one address off the main thread and hands a
     * DiscoveryState to onPostExecute. It passes itself as the DiscoveryCallback to
     * acceptSupportedDevice and discoverPrinter, which gives it the found device and the
     * certificate text.
     */
    private class SmbPrintDiscoveryTask extends AsyncTask<String, Void, Constants.DiscoveryState> implements BaseDiscoveryFragment.DiscoveryCallback {

        /**
         * Requester for the last endpoint probed. isSecureConnection reads its server certificate
         * after the run.
         */
        DPWSRequester requester;
        /**
         * Set to TRUE in onPreExecute. Only the https branch replaces it, with checkCertificate's
         * result.
         */
        private Boolean secure;
        /**
         * Shadows the fragment's address. Messages in onPostExecute use this copy.
         */
        private String address;

        private Boolean isSecureConnection(){
            final X509Certificate cert;
            if(requester!=null)
                cert = requester.getServerCertificate();
            else
                cert = null;
            Boolean result;
            if(SmbPrintDiscoveryFragment.this.address!=null) {
                result = SmbPrintDiscoveryFragment.this.address.contains("http://") || secure
                        || AppUtils.isCertificateAccepted(app.getSelectedDevice().getEndpoint(), certificateHtml) &&
                        AppUtils.isCertificateValid(cert);
            }
            else
                result = true;
            return result;
        }

        @Override
        public void onDeviceReady(MFPDevice device) {
            // The found device becomes the selected device, which the later dialogs and
            // isSecureConnection read.
            app.setSelectedDevice(device);
        }

        @Override
        public void onCertificateHtml(String name) {
            // Stored in the fragment, where the software dialog's voucher and accept buttons read
            // it.
            certificateHtml = name;
        }

        /**
         * Logs in with the stored Windows credentials and looks for a share whose full URL equals
         * the scanned address, ignoring case. It returns SUCCESS, INVALID_INPUT (no share
         * matched, or no shares at all), AUTH_FAILED or NO_CONNECTION, and on SUCCESS it stores
         * the SMBPrinter as the selected device.
         */
        Constants.DiscoveryState authenticateSmbPrinter(String smbPrinterUrl)
        {
            Constants.DiscoveryState result;

            // for performance evaluation
            startTime = System.currentTimeMillis();
            FileUtils.logWithCaller("Smb auth started; miliseconds=" + startTime);

            String domain = preferences.getString("Windows_Domain", "");
            // A null server skips the login entirely and gives NO_CONNECTION.
            String smbHost = sharedSmbSession.getServer();
            if (smbHost!=null) {
                FileUtils.logWithCaller("IP/Host " + smbHost + " is valid");
                // The switch below maps 0 to a further status check, 1 to AUTH_FAILED and any
                // other value to NO_CONNECTION.
                int mWindowsCredentialsOk = sharedSmbSession.connect(
                        preferences.getString("Windows_Print_Username", ""),
                        preferences.getString("Windows_Print_Password", ""), domain, "printer");
                FileUtils.logWithCaller("mWindowsCredentialsOk is " + mWindowsCredentialsOk);
                switch (mWindowsCredentialsOk) {
                    case 0: // Success
                        // Even after connect returns 0, only an updateStatus result of 9 leads on
                        // to the share lookup. Any other status is reported as AUTH_FAILED.
                        if (sharedSmbSession.updateStatus("printer") == 9) {
                            FileUtils.logWithCaller("Smb auth success; in milliseconds=" + (System.currentTimeMillis() - startTime));
                            // get printer names
                            ArrayList<String> names = sharedSmbSession.getFiles("printer");
                            SMBPrinter mfp = null;
                            if (names.size() > 0) {
                                // check whether the name is found in the list
                                for (String printerName: names){
                                    if (smbPrinterUrl.equalsIgnoreCase("smb://" + sharedSmbSession.getServer() +
                                            "/" + printerName)) {
                                        mfp = new SMBPrinter(domain, sharedSmbSession.getServer(), printerName);
                                        app.setSelectedDevice(mfp);
                                        break;
                                    }
                                }
                                if (mfp!=null){
                                    FileUtils.logWithCaller("Returning success for smbPrinterUrl=" + smbPrinterUrl);
                                    result = Constants.DiscoveryState.SUCCESS;
                                } else {
                                    // not valid input (SMB printer name?)
                                    result = Constants.DiscoveryState.INVALID_INPUT;
                                }
                            } else {
                                // no printers found
                                FileUtils.logWithCaller("Smb no printers found; milliseconds=" + (System.currentTimeMillis() - startTime));
                                result = Constants.DiscoveryState.INVALID_INPUT;
                            }
                        } else {
                            FileUtils.logWithCaller("Auth failed for smbPrinterUrl=" + smbPrinterUrl);
                            result = Constants.DiscoveryState.AUTH_FAILED;
                        }
                        break;
                    case 1:
                        FileUtils.logWithCaller("Auth failed for smbPrinterUrl=" + smbPrinterUrl);
                        result = Constants.DiscoveryState.AUTH_FAILED;
                        break;
                    default:
                        FileUtils.logWithCaller("Returning no connection for smbPrinterUrl=" + smbPrinterUrl);
                        result = Constants.DiscoveryState.NO_CONNECTION;
                        break;
                }
            } else {
                //representing IP/Host unknown or invalid
                FileUtils.logWithCaller("IP or hostname unknown or invalid; miliseconds=" +
                        (System.currentTimeMillis() - startTime));
                result = Constants.DiscoveryState.NO_CONNECTION;
            }
            return result;
        }

        @Override
        protected Constants.DiscoveryState doInBackground(String... params) {
            // INVALID_INPUT stays in these cases: the scheme is neither http nor https nor smb in
            // print mode, the host fails to resolve, or it is not an IPv4 address.
            Constants.DiscoveryState result = Constants.DiscoveryState.INVALID_INPUT;
            address = params[0];
            // The fragment's copy is what isSecureConnection checks and what a saved-state restart
            // reuses.
            SmbPrintDiscoveryFragment.this.address = params[0];
            if (params[0] == null) {
                result = Constants.DiscoveryState.NULL_INPUT;
            } else {
                // A blank address, such as the empty one onActivityResult passes when no address
                // came back, gives NO_CONNECTION rather than INVALID_INPUT.
                if (address.trim().equals("")) {
                    result = Constants.DiscoveryState.NO_CONNECTION;
                } else {
                    String token[] = address.split("://");
                    // check first for matching REST/WS protocol, e.g. http://
                    if (token.length == 2 && (token[0].equals("http") || token[0].equals("https"))) {
                        // resolveHostAddress signals a failed lookup with the string "Error".
                        String host = AppUtils.resolveHostAddress(token[1]);
                        boolean ipaddressOk = !host.equalsIgnoreCase("Error");
                        // failed resolve?
                        if (ipaddressOk) {
                            // check if v4 address
                            ipaddressOk = AppUtils.isValidIpv4Address(host);
                            if (ipaddressOk) {
                                // Set before the try, so a failed probe or a caught exception
                                // leaves NO_CONNECTION.
                                result = Constants.DiscoveryState.NO_CONNECTION;
                                // Probes run in order: plain http, then https, then the Dr3L
                                // check, then discoverPrinter on http. The first that succeeds
                                // decides the result.
                                try {
                                    // set up the requester/proxy
                                    requester = createRequester("http://" + host, printMode);

                                    // check for the MFP discovered at the specified IP address
                                    MFPDevice serviceTypes = findDevice("http://" + host, requester, printMode);
                                    if (acceptSupportedDevice(serviceTypes, false, this)) {
                                        // terminate connection attempt
                                        result = Constants.DiscoveryState.SUCCESS;
                                    } else {
                                        // set up the requester/proxy
                                        requester = createRequester("https://" + host, printMode);
                                        // check for the MFP discovered at the specified IP address
                                        MFPDevice httpsServiceTypes = findDevice("https://" + host, requester, printMode);
                                        if (acceptSupportedDevice(httpsServiceTypes, true, this)) {
                                            // Only the https path can make secure FALSE. That is
                                            // what later sends a successful run to the certificate
                                            // dialog.
                                            secure = checkCertificate(requester); // check if secure
                                            // terminate connection attempt
                                            result = Constants.DiscoveryState.SUCCESS;
                                        } else {
                                            requester = createRequester("http://" + host, printMode);
                                            // Reached only after both the http and https device
                                            // checks failed. For a Dr3L NIC a device is built
                                            // straight from the host and registered as the print
                                            // or scan device according to printMode, and the
                                            // result is DRAGON3_LNIC rather than SUCCESS.
                                            boolean isDr3L = MFPDevice.isDr3LNic(host);
                                            if(isDr3L){
                                                MFPDevice device = createDevice(host, printMode);
                                                app.setSelectedDevice(device);

                                                if(printMode){
                                                    app.setPrintDevice(device, true, true);
                                                }else{ // scan mode
                                                    app.setScanDevice(device, true, true);
                                                }

                                                result = Constants.DiscoveryState.DRAGON3_LNIC;
                                            } else if (discoverPrinter("http://" + host, requester, secure, printMode, this, activity)) {
                                                // terminate connection attempt
                                                result = Constants.DiscoveryState.SUCCESS;
                                            }
                                        }
                                    }
                                } catch (IOException | RequestException | ResponseException ex) {
                                    // Only these three types are caught. The result stays
                                    // NO_CONNECTION.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else if (token.length == 2 && token[0].equals("smb") && printMode) {
                        // check smb:// protocol
                        String smbHost = AppUtils.resolveHostAddress(token[1].split("/")[0]);
                        boolean ipaddressOk = !smbHost.equalsIgnoreCase("Error");
                        // failed resolve?
                        if (ipaddressOk) {
                            // A new session is made for each attempt and is disconnected after the
                            // login check, whatever its result.
                            sharedSmbSession = new SmbClient(smbHost, "printer");
                            result = authenticateSmbPrinter(SmbPrintDiscoveryFragment.this.address);
                            logoutInBackground();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so secure starts as TRUE for every
            // run.
            taskStarted = Boolean.TRUE;
            secure = true;
        }

        @Override
        protected void onPostExecute(Constants.DiscoveryState result) {
            // Nothing is shown if the fragment has left its activity or the task was cancelled,
            // for example by onPause. cancel(true) still runs at the end.
            if(getActivity()!=null) {
                if (!isCancelled()) {
                    String msg, title;
                    // Dimension 11 starts at "0" and is changed to "1" only on SUCCESS. The
                    // tracker event is sent for every outcome that gets past the cancel check.
                    HitBuilders.EventBuilder analyticsResponseEvent = new HitBuilders.EventBuilder()
                            .setCategory("discover")
                            .setAction("qr")
                            .setCustomDimension(11, "0");
                    switch (result) {
                        case SUCCESS:
                            Bundle bundle = new Bundle();
                            bundle.putString("device_count", "1");
                            bundle.putString("discovery_type", "qr");

                            // The bundle event is logged only when analytics exists and the stored
                            // flag is set.
                            if (BaseActivity.analytics != null &&
                                    AppUtils.isStoredFlagSet(activity)) {
                                BaseActivity.analytics.logEvent("discover", bundle);
                            }

                            // If isSecureConnection passes, the flow goes straight to the rename
                            // check. Otherwise the certificate dialog asks first, and its Accept
                            // button resumes the same path.
                            if(isSecureConnection()) {
                                showRenameWarningIfNeeded();
                            }else{ // insecure mode
                                AlertDialog softwareDialog = createSoftwareDialog();
                                softwareDialog.show();
                            }
                            setScanLayoutVisible(false);
                            analyticsResponseEvent = analyticsResponseEvent
                                    .setCustomDimension(11, "1");
                            break;
                        case INVALID_INPUT:
                            resultCode = 1;
                            title = getString(StringIds.errorTitle);
                            // Uses the task's own copy of the address, so the message names the
                            // address this run checked.
                            msg = getString(StringIds.invalidAddressMessage) + getString(StringIds.addressSeparator) + address;
                            showMessageDialog(title, msg);
                            setScanLayoutVisible(false);
                            break;
                        case NULL_INPUT:
                            resultCode = 1;
                            title = getString(StringIds.errorTitle);
                            msg = getString(StringIds.invalidAddressMessage);
                            showMessageDialog(title, msg);
                            setScanLayoutVisible(false);
                            break;
                        case NO_INPUT:
                            resultCode = 1;
                            title = getString(StringIds.noInputTitle);
                            msg = getString(StringIds.invalidAddressMessage) + getString(StringIds.addressSeparator) + address;
                            showMessageDialog(title, msg);
                            setScanLayoutVisible(false);
                            break;
                        case AUTH_FAILED:
                            FileUtils.logWithCaller("Smb auth failed; miliseconds=" + (System.currentTimeMillis() - startTime));
                            // show() comes before findViewById because an AlertDialog's content
                            // views exist only once it has been shown. The visible error text
                            // tells the user that the stored credentials were rejected.
                            authDialog.show();
                            TextView errorText = (TextView) authDialog.findViewById(ViewIds.authErrorText);
                            errorText.setVisibility(View.VISIBLE);
                            setScanLayoutVisible(false);
                            break;
                        case NO_CONNECTION:
                            resultCode = 1;
                            title = getString(StringIds.errorTitle);
                            // The address is appended after a space, so a blank scan shows the
                            // message with nothing after it.
                            msg = getString(StringIds.noConnectionMessage) + " " + address;
                            showMessageDialog(title, msg);
                            setScanLayoutVisible(false);
                            break;
                        case DRAGON3_LNIC:
                            if (isSecureConnection()) {
                                showRenameWarningIfNeeded();
                                setScanLayoutVisible(false);
                            }else{ // insecure mode
                                AlertDialog softwareDialog = createSoftwareDialog();
                                softwareDialog.show();
                                setScanLayoutVisible(false);
                            }
                            break;
                        default:
                            break;
                    }
                    tracker.send(analyticsResponseEvent.build());
                }
            }
            // Marks the task cancelled once its result is handled. The auth dialog's retry depends
            // on this, and so do the isCancelled checks in onPause, onDestroy and
            // onSaveInstanceState.
            cancel(true);
        }
    }

    @Override
    public int getDiscoveryType() {
        return 3;
    }

    private void logoutInBackground() {
        // Reads sharedSmbSession when the thread runs, not when it is created, and skips the
        // disconnect if there is no session.
        Thread t = new Thread() {
            @Override
            public void run() {
                if (sharedSmbSession != null)
                    sharedSmbSession.disconnectPrinter();
            }
        };
        t.start();
    }

    private AlertDialog createRenameDialog() {
        return AppUtils.createTitledDialog(activity,
                renameShowListener,
                StringIds.renameWarningTitle,
                StringIds.renameWarningMessage,
                StringIds.renameWarningKeep,
                StringIds.renameWarningReset);
    }

    /**
     * Built once in onCreate. authShowListener wires the buttons again on every show.
     */
    private AlertDialog createAuthDialog() {
        return AppUtils.buildLoginDialogWithOptions(activity, "", null,
                authShowListener, MFPDevice.UserAuthenticationType.LOCAL, true, false, true );
    }

    /**
     * Offered when isSecureConnection is false. Cancel just closes it, View voucher swaps to the
     * certificate text, and Accept records the certificate and continues.
     */
    private AlertDialog createSoftwareDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(StringIds.softwareDialogTitle);
        String htmlDialogMsg = "<p>"+getString(StringIds.softwareDialogMessage)+"</p><p>"+getString(StringIds.softwareDialogQuestion)+"</p>";
        dialog.setMessage(Html.fromHtml(htmlDialogMsg));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog2, int arg1) {
                dialog2.dismiss();
            }

        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(StringIds.viewVoucher), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog2, int arg1) {
                // This dialog is dismissed first so that only the voucher is on screen. The
                // voucher's Back button builds a fresh software dialog.
                dialog.dismiss();
                // The voucher shows certificateHtml, which onCertificateHtml sets during
                // discovery.
                AlertDialog voucherDialog = createVoucherDialog(certificateHtml);
                voucherDialog.show();
            }

        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.accept), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog2, int arg1) {
                // Records acceptance of certificateHtml for this endpoint, which
                // isSecureConnection's certificate check later reads, then moves on to the rename
                // check.
                AppUtils.acceptCertificate(app.getSelectedDevice().getEndpoint(), certificateHtml);
                dialog.dismiss();
                showRenameWarningIfNeeded();
            }

        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog2) {
                dialog2.dismiss();
            }

        });
        // Saved so onSaveInstanceState can see that this instance is showing.
        softwareDialog = dialog;
        return dialog;
    }

    /**
     * Shows the certificate HTML. Back rebuilds a fresh software dialog instead of reusing the
     * earlier one.
     */
    private AlertDialog createVoucherDialog(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(StringIds.voucherDialogTitle);
        dialog.setMessage(Html.fromHtml(msg));

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog2, int arg1) {
                dialog.dismiss();
                AlertDialog softwareDialog = createSoftwareDialog();
                softwareDialog.show();
            }

        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog2) {
                dialog2.dismiss();
            }

        });
        // Saved so onSaveInstanceState can see that this instance is showing.
        voucherDialog = dialog;
        return dialog;
    }

    private void showMessageDialog(String title, String msg) {
        // save for configuration change
        messageTitle = title;
        messageBody = msg;
        // A new dialog is made on each call, and messageDialog is replaced so onSaveInstanceState
        // checks the latest one.
        messageDialog = AppUtils.createOkDialog(activity, title, msg);
        messageDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tracker and app are set before anything that reads them. The dialogs are built here so
        // that onPostExecute and the listeners find them ready.
        tracker = AppUtils.getGlobalState(activity);
        app = (BaseActivity) activity.getApplication();
        // in case of Windows/SMB printing (auth is needed)
        authDialog = createAuthDialog();

        renamedDevice = null;
        renameDialog = createRenameDialog();

        dialogShowing = Boolean.FALSE;
        // Starts empty, and discovery callbacks fill it. It is not restored from the bundle.
        certificateHtml = "";

        ((DiscoveryTabNavigation) getActivity()).setDiscoveryListener(this);
    }

    /**
     * Inflates the scan screen and routes both the image and the button to onClick. With saved
     * state it reopens one dialog, checking keys in the order onSaveInstanceState writes them, or
     * reruns the interrupted scan.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentQrDiscovery, container, false);

        contentLayout = (RelativeLayout) v.findViewById(ViewIds.contentLayout);
        ImageView fragmentImageView = (ImageView) v.findViewById(ViewIds.qrImage);

        // Set up OnClickListener for the FAB
        FloatingActionButton scanButton = (FloatingActionButton) v.findViewById(ViewIds.scanButton);
        scanningLayout = (RelativeLayout) v.findViewById(ViewIds.scanningLayout);

        fragmentImageView.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        if (savedInstanceState!=null) {
            if (savedInstanceState.getBoolean("MFP_DIALOG", false)) {
                // The device dialog takes priority, and no discovery task is considered active.
                discoveryTask = null;
                showDeviceDialog(app.getSelectedDevice());
            }else if (savedInstanceState.getBoolean("OTHER_DIALOG", false)) {
                String title = savedInstanceState.getString("OTHER_DIALOG_TITLE");
                String msg = savedInstanceState.getString("OTHER_DIALOG_MSG");
                showMessageDialog(title, msg);
            } else if (savedInstanceState.getBoolean(SOFTWARE_DIALOG_KEY, false)) {
                AlertDialog softwareDialog = createSoftwareDialog();
                softwareDialog.show();
            } else if (savedInstanceState.getBoolean(VOUCHER_DIALOG_KEY, false)) {
                // certificateHtml was reset to "" in onCreate, so a restored voucher dialog shows
                // empty text.
                AlertDialog voucherDialog = createVoucherDialog(certificateHtml);
                voucherDialog.show();
            } else if (savedInstanceState.getBoolean(RENAME_DIALOG_KEY, false)) {
                showRenameWarningIfNeeded();
            } else{
                // A task is restarted only when no dialog key was saved. It uses the saved result
                // code and the address array that onSaveInstanceState stored.
                if(savedInstanceState.getBoolean("TASK", false)) {
                    discoveryTask = new SmbPrintDiscoveryTask();
                    resultCode = savedInstanceState.getInt("RESULT_CODE");
                    discoveryTask.execute(savedInstanceState.getStringArray("IP_ADDRESS"));
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // A task still running when the fragment is destroyed is cancelled, so onPostExecute does
        // not show dialogs.
        if (discoveryTask!= null && !discoveryTask.isCancelled()) {
            discoveryTask.cancel(true);
        }
        super.onDestroy();
    }

    protected void launchQrScanner(){
        // Request code 12 is the one that onActivityResult checks for.
        Intent qrIntent = new Intent("com.selletor.dse.ebridge.acme.common.zxing.qrcode.SCAN");
        //specify the scan mode
        qrIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        setScanLayoutVisible(true);
        startActivityForResult(qrIntent, 12);
    }

    /**
     * The RUP queue is checked before the RUS queue, and the first renamed device with the same
     * base URL triggers the warning. If none is found, the device dialog opens directly.
     * renamedDevice is cleared at the start of each call, so every call searches the queues
     * afresh.
     */
    protected void showRenameWarningIfNeeded() {
        MFPDevice device = app.getSelectedDevice();
        // Also works as the found flag for the two loops below.
        renamedDevice = null;
        PersistentDeviceCache deviceRupQueue = app.getRupQueue();
        PersistentDeviceCache deviceRusQueue = app.getRusQueue();
        // priority to RUP one
        List<MFPDevice> list = deviceRupQueue.getDeviceList();
        Iterator<MFPDevice> iterator = list.iterator();
        while(iterator.hasNext()) {
            MFPDevice cachedDevice = iterator.next();
            // Base URLs are compared with equals, so the match is case-sensitive. Entries with the
            // same base URL that are not renamed are skipped.
            if(cachedDevice.getBaseUrl().equals(device.getBaseUrl())) {
                if(cachedDevice.isMfpRenamed()) {
                    // renamedDevice is assigned right after show(). The buttons that read it can
                    // only be clicked later, on the main thread.
                    renameDialog.show();
                    renamedDevice = cachedDevice;
                    break;
                }
            }
        }
        // The RUS queue is searched only if no warning came from RUP, so at most one warning is
        // shown.
        if(renamedDevice==null) {
            // now, check RUS
            list = deviceRusQueue.getDeviceList();
            iterator = list.iterator();
            while (iterator.hasNext()) {
                MFPDevice cachedDevice = iterator.next();
                if (cachedDevice.getBaseUrl().equals(device.getBaseUrl())) {
                    if (cachedDevice.isMfpRenamed()) {
                        renameDialog.show();
                        renamedDevice = cachedDevice;
                        break;
                    }
                }
            }
        }
        if(renamedDevice==null) {
            showDeviceDialog(app.getSelectedDevice());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("discover_qr");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Records one showing dialog, in the same order of priority that onCreateView restores them.
     * It also records whether a discovery task must be rerun, and cancels any task that is still
     * active.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(deviceDialog != null && deviceDialog.isShowing()) {
            savedInstanceState.putBoolean("MFP_DIALOG", true);
            // resultCode is reset when the device dialog is saved, since discovery is already
            // complete.
            resultCode = 1;
        }else if(messageDialog != null && messageDialog.isShowing()){
            savedInstanceState.putBoolean("OTHER_DIALOG", true);
            savedInstanceState.putString("OTHER_DIALOG_TITLE", messageTitle);
            savedInstanceState.putString("OTHER_DIALOG_MSG", messageBody);
        }else if (softwareDialog != null && softwareDialog.isShowing()) {
            dialogShowing = Boolean.TRUE;
            dialogKey = SOFTWARE_DIALOG_KEY;
            savedInstanceState.putBoolean(dialogKey, true);
        } else if (voucherDialog != null && voucherDialog.isShowing()) {
            dialogShowing = Boolean.TRUE;
            dialogKey = VOUCHER_DIALOG_KEY;
            savedInstanceState.putBoolean(dialogKey, true);
        } else if (renameDialog != null && renameDialog.isShowing()) {
            dialogShowing = Boolean.TRUE;
            dialogKey = RENAME_DIALOG_KEY;
            savedInstanceState.putBoolean(dialogKey, true);
        } else {
            dialogShowing = Boolean.FALSE;
        }
        // A started, unfinished task is cancelled but keeps RUNNING status here, so the block
        // below still saves the TASK flag, result code and address for onCreateView to rerun.
        if(taskStarted!=null && taskStarted && discoveryTask.getStatus()!= AsyncTask.Status.FINISHED){
            discoveryTask.cancel(true);
            savedInstanceState.putBoolean("TASK", taskStarted);
        }
        else if(discoveryTask!=null && !discoveryTask.isCancelled()) {
            discoveryTask.cancel(true);
            savedInstanceState.putBoolean("TASK", taskStarted);
        }
        // A task that ran to completion has FINISHED status, so nothing is saved and no rerun
        // happens.
        if(discoveryTask!=null && discoveryTask.getStatus()!= AsyncTask.Status.FINISHED){
            savedInstanceState.putBoolean("TASK", true);
            savedInstanceState.putInt("RESULT_CODE", resultCode);
            savedInstanceState.putStringArray("IP_ADDRESS", new String[]{address});
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause means a later onPostExecute sees isCancelled() and shows nothing.
        if(discoveryTask!=null && !discoveryTask.isCancelled())
            discoveryTask.cancel(true);

    }

    public void startScan() {
        launchQrScanner();
    }

    /**
     * Called with true when the scanner opens or returns an address, and with false once a result
     * or cancellation has been handled.
     */
    protected void setScanLayoutVisible(boolean value){
        if(value){
            contentLayout.setVisibility(View.VISIBLE);
            scanningLayout.setVisibility(View.GONE);
        }else{
            contentLayout.setVisibility(View.GONE);
            scanningLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Without permission 100 it only requests it and does not start the scanner in this call.
        if (AppUtils.hasPermission(activity, 100)) {
            launchQrScanner();
        } else {
            AppUtils.requestPermission(activity, 100);
        }
    }

    /**
     * The resultCode parameter shadows the field, so the field is written through this.resultCode.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 12) {

            FileUtils.logWithCaller("Handling Request Code return");
            // handle scan result
            String ipAddress = "";
            // RESULT_OK with an ipaddr extra supplies the address. RESULT_CANCELED switches the
            // layouts and stops without a task.
            if (resultCode == Activity.RESULT_OK && intent.hasExtra("ipaddr")) {
                if (intent.getExtras() != null)
                    ipAddress = intent.getExtras().getString("ipaddr");
                setScanLayoutVisible(true);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                this.resultCode = resultCode;
                setScanLayoutVisible(false);
                return;
            }
            // ip address is expected to be in lower case
            address = ipAddress.toLowerCase();
            // Any other result code, or RESULT_OK without the extra, falls through with an empty
            // address, and doInBackground turns that into NO_CONNECTION.
            this.resultCode = resultCode;

            // A new task is created for each scan, because an AsyncTask instance can be executed
            // only once.
            discoveryTask = new SmbPrintDiscoveryTask();
            discoveryTask.execute(address);
        }
    }
}
