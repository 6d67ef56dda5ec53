/*
 * Lets the user enter a host name or address and find one device at it, either with a background
 * task or, when Windows printing is on in print mode, by saving the domain and opening a separate
 * SMB discovery screen whose result can finish the host activity. The task resolves the address,
 * tries HTTP, then HTTPS, then a NIC check and a printer probe, and returns a state to
 * onPostExecute. On success that routes through a certificate gate, then a rename check, then the
 * device dialog. onSaveInstanceState records and dismisses the open dialog, and onCreateView or
 * onResume show it again. The address, domain and switch state are kept both in preferences and in
 * the saved bundle.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.discovery.PersistentDeviceCache;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.ResponseException;

import java.io.IOException;
import java.security.cert.X509Certificate;

/**
 * Clicks on the discover button and switch, and IME actions from both text fields, lead into the
 * same two discovery paths. activity, app, preferences, printMode, deviceDialog and
 * certificateHtml are not declared here, so they come from the base class chain.
 */
public class ManualDiscoveryFragment extends BaseDiscoveryFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private FloatingActionButton discoverButton;
    private TextView statusText;
    private EditText ipAddressField;
    private LinearLayout domainLayout;
    private EditText domainField;
    private Switch windowsPrintSwitch;
    /**
     * The certificate factory methods store each new dialog in these fields, so the isShowing
     * checks in onSaveInstanceState always see the most recently built one.
     */
    private AlertDialog certificateWarningDialog;
    private AlertDialog certificateDetailsDialog;
    private AlertDialog renameWarningDialog;
    private AlertDialog otherDialog;
    /**
     * Set only in onSaveInstanceState and read in onResume. hasPendingDialog is true only when
     * pendingDialogKey was set alongside it, so the string switch never sees null. It must be
     * non-null before onResume unboxes it.
     */
    private Boolean hasPendingDialog;
    private String pendingDialogKey;
    /**
     * Kept so the generic message dialog can be rebuilt from the saved bundle with the same title
     * and text.
     */
    private String otherDialogMessage;
    private String otherDialogTitle;
    private DiscoveryTask discoveryTask;
    private InputMethodManager inputMethodManager;
    /**
     * A cached device with the selected device's base URL that is marked as renamed, or null when
     * none matched; the rename dialog buttons read its names.
     */
    private MFPDevice matchedDevice;
    /**
     * Null until the first run. After that it is true from onPreExecute until onPostExecute sets
     * it false.
     */
    private Boolean taskRunning;
    /**
     * These serve both as bundle keys and as case labels in onResume. They are final fields
     * initialised with literals, so they are constant variables and the switch accepts them.
     */
    private final String mfpDialogKey = "mfpDialog";
    private final String mfpSWDialogKey = "mfpSWDialog";
    private final String mfpVCDialogKey = "mfpVCDialog";
    private final String mfpOtherDialogKey = "mfpOtherDialog";
    private final String renameWarningDialogKey = "renameWarningDialog";
    private Tracker tracker;

    /**
     * AlertDialog buttons exist only after the dialog is shown, so their click handlers are set
     * here in onShow. Both paths update the selected device's rename name, open the device dialog
     * and dismiss the rename dialog themselves.
     */
    protected DialogInterface.OnShowListener renameShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            renameWarningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MFPDevice thisMFP = app.getSelectedDevice();

                    FileUtils.logWithCaller("Keeping friendly name for " + thisMFP.getEndpoint());

                    // Keeps the matched name, falling back to the model when the friendly name is
                    // null or empty. For example, a friendly name of "" and a model of "X" stores
                    // "X" as the rename name, while renameDevice still receives the raw friendly
                    // name.
                    thisMFP.setRenameFriendly((matchedDevice.getFriendlyName() != null) && !matchedDevice.getFriendlyName().isEmpty() ? matchedDevice.getFriendlyName() : matchedDevice.getModel());
                    AppUtils.renameDevice(activity.getApplicationContext(), thisMFP, matchedDevice.getFriendlyName());
                    showDeviceDialog(thisMFP);
                    renameWarningDialog.dismiss();
                }
            });
            renameWarningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MFPDevice thisMFP = app.getSelectedDevice();

                    FileUtils.logWithCaller("Resetting friendly name back to discovered name for " + thisMFP.getEndpoint());

                    // Empty strings clear the stored rename, which the log line describes as going
                    // back to the discovered name.
                    thisMFP.setRenameFriendly("");
                    AppUtils.renameDevice(activity.getApplicationContext(), thisMFP, "");
                    showDeviceDialog(thisMFP);
                    renameWarningDialog.dismiss();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can hide the discovery item.
        setHasOptionsMenu(true);
        tracker = AppUtils.getGlobalState(activity);
        app = (BaseActivity) activity.getApplication();
        matchedDevice = null;
        // Built here because findRenamedDevice calls show on this field directly, and the show
        // listener reads the same field.
        renameWarningDialog = createRenameWarningDialog();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        hasPendingDialog = false;
        // Starts empty so the save path and the certificate checks have a string before any device
        // has reported its certificate.
        certificateHtml = "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem discoveryMenuItem = menu.findItem(ViewIds.discoveryMenuItem);
        // findItem must find this item in the menu passed in; otherwise setVisible would be called
        // on null.
        discoveryMenuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.manualDiscovery, container, false);
        ipAddressField = (EditText) view.findViewById(ViewIds.ipAddressField);
        // Prefilled with the last address that was saved under IP_Address when discovery started.
        ipAddressField.setText(preferences.getString("IP_Address", ""));
        ipAddressField.setOnFocusChangeListener((fieldView, hasFocus) -> onIpAddressFocusChange(fieldView, hasFocus));
        discoverButton = (FloatingActionButton) view.findViewById(ViewIds.discoverButton);
        statusText = (TextView) view.findViewById(ViewIds.statusText);
        ipAddressField.setOnEditorActionListener(this);
        discoverButton.setOnClickListener(this);
        windowsPrintSwitch = view.findViewById(ViewIds.windowsPrintSwitch);
        LinearLayout enableWindowsPrintLayout = view.findViewById(ViewIds.windowsPrintLayout);
        domainLayout = view.findViewById(ViewIds.domainLayout);
        domainField = view.findViewById(ViewIds.domainField);
        // The visible-password variation shows plain text and turns off suggestions, which suits
        // domain names.
        domainField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        domainField.setOnFocusChangeListener((fieldView, hasFocus) -> onDomainFocusChange(fieldView, hasFocus));
        // In print mode, the domain row follows the switch loaded from preferences. Otherwise the
        // whole Windows print block is hidden.
        if (printMode) {
            enableWindowsPrintLayout.setVisibility(View.VISIBLE);
            windowsPrintSwitch.setActivated(true);
            windowsPrintSwitch.setChecked(preferences.getBoolean("Enable_Windows_Print", false));
            domainField.setFilters(AppUtils.getHostnameFilters());
            // Shows or hides the domain row as the switch flips; the setChecked call inside only
            // repeats the new state.
            windowsPrintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    windowsPrintSwitch.setChecked(isChecked);
                    domainLayout.setVisibility(isChecked? View.VISIBLE : View.GONE);
                }
            });
            domainField.setOnEditorActionListener(this);
            if (windowsPrintSwitch.isChecked()) {
                domainField.setText(preferences.getString("Windows_Domain", ""));
                domainLayout.setVisibility(View.VISIBLE);
            } else {
                domainLayout.setVisibility(View.GONE);
            }
        } else {
            windowsPrintSwitch.setActivated(false);
            windowsPrintSwitch.setVisibility(View.GONE);
            enableWindowsPrintLayout.setVisibility(View.GONE);
            domainLayout.setVisibility(View.GONE);
        }

        // Certificate HTML is restored first because the details dialog built below reads it. At
        // most one dialog is recreated, in the same priority order that onSaveInstanceState used.
        if (savedInstanceState != null) {
            certificateHtml = savedInstanceState.getString("CERTIFICATE_HTML");
            if (savedInstanceState.getBoolean(mfpDialogKey, false)) {
                showDeviceDialog(app.getSelectedDevice());
            } else if (savedInstanceState.getBoolean(mfpOtherDialogKey)) {
                showOtherDialog(savedInstanceState.getString("OTHER_DIALOG_TITLE"), savedInstanceState.getString("OTHER_DIALOG_MSG"));
            } else if (savedInstanceState.getBoolean(mfpSWDialogKey, false)) {
                certificateWarningDialog = createCertificateWarningDialog();
                certificateWarningDialog.show();
            } else if (savedInstanceState.getBoolean(mfpVCDialogKey, false)) {
                certificateDetailsDialog = createCertificateDetailsDialog(certificateHtml);
                certificateDetailsDialog.show();
            } else if (savedInstanceState.getBoolean(renameWarningDialogKey, false)) {
                renameWarningDialog = createRenameWarningDialog();
                renameWarningDialog.show();
            }
            // Runs after the preference prefill, so the saved text replaces it.
            ipAddressField.setText(savedInstanceState.getString("ADDRESS"));
            if (printMode) {
                windowsPrintSwitch.setChecked(savedInstanceState.getBoolean("Enable_Windows_Print"));
                if (windowsPrintSwitch.isChecked()) {
                    domainField.setText(savedInstanceState.getString("Windows_Domain", ""));
                    domainLayout.setVisibility(View.VISIBLE);
                }
            }
            // onSaveInstanceState cancels a running task and writes TASK, so a fresh task runs
            // here with the restored address.
            if (savedInstanceState.getBoolean("TASK", false)) {
                discoveryTask = new DiscoveryTask();
                discoveryTask.execute();
            }
        } else {
            // On a fresh create in print mode, switch clicks also reach onClick, which saves the
            // switch state. The domain row is hidden here even when the switch is on; onResume
            // shows it again in that case.
            if (printMode) {
                enableWindowsPrintLayout.setVisibility(View.VISIBLE);
                windowsPrintSwitch.setActivated(true);
                windowsPrintSwitch.setChecked(preferences.getBoolean("Enable_Windows_Print", false));
                windowsPrintSwitch.setOnClickListener(this);
                domainField.setOnEditorActionListener(this);
                domainLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no result handler
        // touches views from the destroyed layout.
        if (discoveryTask != null && !discoveryTask.isCancelled()) {
            discoveryTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Looks for the selected device's base URL among renamed devices, checking the rup cache first
     * and then the rus cache. The first match is stored and triggers the rename prompt; no match
     * leads straight to the device dialog.
     */
    protected void findRenamedDevice() {
        MFPDevice thisMFP = app.getSelectedDevice();
        matchedDevice = null;
        PersistentDeviceCache rupQueue = app.getRupQueue();
        PersistentDeviceCache rusQueue = app.getRusQueue();
        rup: for (MFPDevice device : rupQueue.getDeviceList()) {
            if (device.getBaseUrl().equals(thisMFP.getBaseUrl()) && device.isMfpRenamed()) {
                // Showing the dialog before matchedDevice is assigned is fine, because the buttons
                // read it only when clicked, and this runs on the UI thread.
                renameWarningDialog.show();
                matchedDevice = device;
                break rup;
            }
        }
        // The second cache is searched only when the first produced no match.
        if (matchedDevice == null) {
            rus: for (MFPDevice device : rusQueue.getDeviceList()) {
                if (device.getBaseUrl().equals(thisMFP.getBaseUrl()) && device.isMfpRenamed()) {
                    renameWarningDialog.show();
                    matchedDevice = device;
                    break rus;
                }
            }
        }
        // matchedDevice is reset at the start of each search, so when a match was found this
        // search skips the device dialog here and relies on the rename dialog buttons to open it.
        if (matchedDevice == null) {
            showDeviceDialog(app.getSelectedDevice());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over whatever screen comes next.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(ipAddressField.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        // Clearing focus first makes requestFocus move focus back to the address field on every
        // resume.
        ipAddressField.clearFocus();
        ipAddressField.requestFocus();

        super.onResume();
        tracker.setScreenName("discover_anual");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Shows again the dialog that onSaveInstanceState dismissed when the fragment resumes
        // without being recreated. The device and generic dialogs reuse their old instances; the
        // certificate and rename dialogs are rebuilt.
        if (hasPendingDialog) {
            switch (pendingDialogKey) {
                case mfpDialogKey:
                    deviceDialog.show();
                    break;
                case mfpOtherDialogKey:
                    otherDialog.show();
                    break;
                case mfpSWDialogKey:
                    certificateWarningDialog = createCertificateWarningDialog();
                    certificateWarningDialog.show();
                    break;
                case mfpVCDialogKey:
                    certificateDetailsDialog = createCertificateDetailsDialog(certificateHtml);
                    certificateDetailsDialog.show();
                    break;
                case renameWarningDialogKey:
                    renameWarningDialog = createRenameWarningDialog();
                    renameWarningDialog.show();
                    break;
            }
        }
        // These fields are never set back to null, so once either certificate dialog has been
        // built the keyboard is no longer forced open on resume.
        if ((certificateWarningDialog == null) && (certificateDetailsDialog == null)) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Undoes the hiding done on the fresh-create path when the switch is on.
        if (windowsPrintSwitch.isChecked()) {
            domainLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty string is stored when the field is null.
        outState.putString("ADDRESS", ipAddressField != null ? ipAddressField.getText().toString() : "");
        if (printMode) {
            outState.putString("Windows_Domain", domainField != null ? domainField.getText().toString() : "");
            outState.putBoolean("Enable_Windows_Print", windowsPrintSwitch.isChecked());
        }
        outState.putString("CERTIFICATE_HTML", certificateHtml != null ? certificateHtml : "");
        // Remember the open dialog so it can be shown again on resume or restore
        if ((deviceDialog != null) && deviceDialog.isShowing()) {
            hasPendingDialog = true;
            pendingDialogKey = mfpDialogKey;
            outState.putBoolean(mfpDialogKey, true);
            deviceDialog.dismiss();
        } else if ((otherDialog != null) && otherDialog.isShowing()) {
            hasPendingDialog = true;
            pendingDialogKey = mfpOtherDialogKey;
            outState.putBoolean(mfpOtherDialogKey, true);
            outState.putString("OTHER_DIALOG_TITLE", otherDialogTitle);
            outState.putString("OTHER_DIALOG_MSG", otherDialogMessage);
            otherDialog.dismiss();
        } else if ((certificateWarningDialog != null) && certificateWarningDialog.isShowing()) {
            hasPendingDialog = true;
            pendingDialogKey = mfpSWDialogKey;
            outState.putBoolean(mfpSWDialogKey, true);
            certificateWarningDialog.dismiss();
        } else if ((certificateDetailsDialog != null) && certificateDetailsDialog.isShowing()) {
            hasPendingDialog = true;
            pendingDialogKey = mfpVCDialogKey;
            outState.putBoolean(mfpVCDialogKey, true);
            certificateDetailsDialog.dismiss();
        } else if ((renameWarningDialog != null) && renameWarningDialog.isShowing()) {
            hasPendingDialog = true;
            pendingDialogKey = renameWarningDialogKey;
            outState.putBoolean(renameWarningDialogKey, true);
            renameWarningDialog.dismiss();
        } else {
            // Cleared so a later onResume does not show a dialog that is no longer open.
            hasPendingDialog = false;
        }

        // Example: a finished task has taskRunning false and was never cancelled, so this branch
        // runs, cancel has no effect and TASK is stored as false, and onCreateView does not
        // restart it. A running task stores true and is restarted.
        if (((taskRunning != null) && taskRunning) || ((discoveryTask != null) && !discoveryTask.isCancelled())) {
            discoveryTask.cancel(true);
            outState.putBoolean("TASK", taskRunning);
        }
    }

    /**
     * Saves the domain and opens SMB discovery with request code 1; onActivityResult handles the
     * reply without checking that code.
     */
    public void launchSmbDiscovery() {
        preferences.edit().putString("Windows_Domain", domainField.getText().toString()).apply();
        Intent intent = new Intent(activity, SmbPrintDiscoveryTabActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onStop() {
        // Stopping the task here keeps its result from updating the UI while the fragment is not
        // visible.
        if (discoveryTask != null && !discoveryTask.isCancelled()) {
            discoveryTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * The emptiness check uses the raw text, so "   " passes here and becomes "" after spaces are
     * stripped; onPreExecute then reports it as NO_INPUT. The stored address never contains
     * spaces.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.discoverButton) {
            if (!ipAddressField.getText().toString().isEmpty()) {
                preferences.edit().putString("IP_Address", ipAddressField.getText().toString().replaceAll(" ", "")).apply();
                if (!windowsPrintSwitch.isChecked()) {
                    inputMethodManager.hideSoftInputFromWindow(ipAddressField.getWindowToken(), 0);
                    discoveryTask = new DiscoveryTask();
                    discoveryTask.execute();
                } else {
                    preferences.edit().putString("Windows_Domain", domainField.getText().toString()).apply();
                    inputMethodManager.hideSoftInputFromInputMethod(domainField.getWindowToken(), 0);
                    launchSmbDiscovery();
                }
            } else {
                showOtherDialog(getString(StringIds.noInputTitle), getString(StringIds.noInputMessage));
                statusText.setText(StringIds.noAddress);
                statusText.setVisibility(View.VISIBLE);
            }
        } else if (id == ViewIds.windowsPrintSwitch) {
            if (windowsPrintSwitch.isChecked()) {
                domainField.setText(preferences.getString("Windows_Domain", ""));
                domainLayout.setVisibility(View.VISIBLE);
                domainField.setOnEditorActionListener(this);
                inputMethodManager.hideSoftInputFromInputMethod(domainField.getWindowToken(), 0);
            } else {
                domainLayout.setVisibility(View.GONE);
            }
            preferences.edit().putBoolean("Enable_Windows_Print", windowsPrintSwitch.isChecked()).apply();
        }
    }

    /**
     * When the address field loses focus, focus moves to the domain field and the keyboard is
     * hidden. The domain handler below does the reverse.
     */
    private void onIpAddressFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ipAddressField.clearFocus();
            domainField.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ipAddressField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void onDomainFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            domainField.clearFocus();
            ipAddressField.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ipAddressField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a new warning dialog on every call and stores it in certificateWarningDialog. Cancel
     * just dismisses. View opens the details dialog. Accept records the certificate for the
     * selected endpoint and continues to the rename check, as a trusted success would.
     */
    private AlertDialog createCertificateWarningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Touches outside the dialog do nothing; the back key still cancels it, and the cancel
        // listener dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(StringIds.certificateWarningTitle);
        dialog.setMessage(Html.fromHtml("<p>" + getString(StringIds.certificateWarningMessage) + "</p><p>" + getString(StringIds.certificateWarningQuestion) + "</p>"));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringIds.viewCertificate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The details dialog's close button builds a new warning dialog, so the two
                // alternate until the user accepts or cancels.
                createCertificateDetailsDialog(certificateHtml).show();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.acceptCertificate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.acceptCertificate(app.getSelectedDevice().getEndpoint(), certificateHtml);
                dialog.dismiss();
                findRenamedDevice();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog){
                dialog.dismiss();
            }
        });
        certificateWarningDialog = dialog;
        return certificateWarningDialog;
    }

    /**
     * Renders certTxt as HTML and stores the dialog in certificateDetailsDialog, so a later save
     * or resume can find it.
     */
    private AlertDialog createCertificateDetailsDialog(String certTxt) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(StringIds.certificateDetailsTitle);
        dialog.setMessage(Html.fromHtml(certTxt));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.certificateDetailsClose), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                createCertificateWarningDialog().show();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        certificateDetailsDialog = dialog;
        return certificateDetailsDialog;
    }

    /**
     * Each call builds a new dialog with the shared renameShowListener, so rebuilt dialogs get the
     * same button logic; callers must assign the result to renameWarningDialog because the
     * listener reads that field.
     */
    private AlertDialog createRenameWarningDialog() {
        return AppUtils.createTitledDialog(activity, renameShowListener, StringIds.renameDialogTitle, StringIds.renameDialogMessage, StringIds.renameDialogPositive, StringIds.renameDialogNegative);
    }

    /**
     * Title and message are kept in fields so onSaveInstanceState can write them to the bundle.
     */
    private void showOtherDialog(String title, String message) {
        otherDialogTitle = title;
        otherDialogMessage = message;
        otherDialog = AppUtils.createOkDialog(activity, title, message);
        otherDialog.show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker. As
     * a DiscoveryCallback it receives the found device and the certificate HTML from the
     * base-class discovery helpers.
     */
    private class DiscoveryTask extends AsyncTask<Void, Void, Constants.DiscoveryState> implements DiscoveryCallback {
        private String address;
        DPWSRequester dpwsRequester;
        /**
         * Reset to true on each run; only a successful HTTPS attempt replaces it with the
         * certificate check result.
         */
        private Boolean trustedConnection;

        @Override
        protected void onPreExecute() {
            taskRunning = Boolean.TRUE;
            trustedConnection = true;
            statusText.setText(StringIds.searching);
            statusText.setVisibility(View.VISIBLE);
            address = ipAddressField.getText().toString().replaceAll(" ", "");
            ipAddressField.setEnabled(false);
            discoverButton.setEnabled(false);
            // The button is greyed out while the task runs; onPostExecute restores the themed
            // tint.
            discoverButton.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
            // Input made only of spaces becomes empty here; onPostExecute shows the no-input
            // dialog and re-enables the controls at once.
            if (address.length() < 1) {
                onPostExecute(Constants.DiscoveryState.NO_INPUT);
            }
        }

        private Boolean canProceedWithoutCertificateCheck() {
            X509Certificate cert = null;
            if (dpwsRequester != null) {
                cert = dpwsRequester.getServerCertificate();
            }
            return (app.getSelectedDevice().getBaseUrl().contains("http://") || trustedConnection || (AppUtils.isCertificateAccepted(app.getSelectedDevice().getEndpoint(), certificateHtml) && AppUtils.isCertificateValid(cert)));
        }

        @Override
        protected Constants.DiscoveryState doInBackground(Void... params) {
            String resolved;
            MFPDevice endpoint;
            String baseUrl;
            resolved = AppUtils.resolveHostAddress(address);
            if (resolved.equalsIgnoreCase("Error")) {
                return Constants.DiscoveryState.INVALID_INPUT;
            }

            if (AppUtils.isValidIpv4Address(resolved)) {
                try {
                    // Try HTTP first, then HTTPS, then the remaining lookups over HTTP
                    baseUrl = "http://" + resolved;
                    dpwsRequester = createRequester(baseUrl, printMode);
                    endpoint = findDevice(baseUrl, dpwsRequester, printMode);
                    if (acceptSupportedDevice(endpoint, false, this)) {
                        return Constants.DiscoveryState.SUCCESS;
                    }
                    baseUrl = "https://" + resolved;
                    dpwsRequester = createRequester(baseUrl, printMode);
                    endpoint = findDevice(baseUrl, dpwsRequester, printMode);
                    if (acceptSupportedDevice(endpoint, true, this)) {
                        // Only this branch changes trustedConnection, and it returns immediately,
                        // so later steps in this run still see true.
                        trustedConnection = checkCertificate(dpwsRequester);
                        return Constants.DiscoveryState.SUCCESS;
                    }
                    baseUrl = "http://" + resolved;
                    dpwsRequester = createRequester(baseUrl, printMode);
                    // A NIC match skips the remaining probe. The device is built directly,
                    // selected, and registered for print or scan, and a separate state is returned
                    // that onPostExecute handles like success but without the success analytics.
                    if(MFPDevice.isDr3LNic(resolved)) {
                        MFPDevice mfp = createDevice(resolved, printMode);
                        app.setSelectedDevice(mfp);
                        if (printMode){
                            app.setPrintDevice(mfp, false, true);
                        } else {
                            app.setScanDevice(mfp, false, true);
                        }
                        return Constants.DiscoveryState.DRAGON3_LNIC;
                    }
                    // trustedConnection is still true here, because only the HTTPS branch, which
                    // returns, changes it.
                    if (discoverPrinter(baseUrl, dpwsRequester, trustedConnection, printMode, this, activity)) {
                        return Constants.DiscoveryState.SUCCESS;
                    }
                    return Constants.DiscoveryState.NO_CONNECTION;
                } catch (IOException | RequestException | ResponseException e) {
                    FileUtils.logWithCaller(e.toString());
                    return Constants.DiscoveryState.NO_CONNECTION;
                }
            }
            return Constants.DiscoveryState.INVALID_INPUT;
        }

        @Override
        protected void onPostExecute(Constants.DiscoveryState discoveryResult) {
            taskRunning = Boolean.FALSE;
            HitBuilders.EventBuilder dseAnalyticsEvent = new HitBuilders.EventBuilder()
                    .setCategory("discover")
                    .setAction("manual")
                    .setCustomDimension(11, "0");
            switch (discoveryResult) {
                case SUCCESS:
                    Bundle params = new Bundle();
                    params.putString("device_count", "1");
                    params.putString("discovery_type", "manual");
                    // The extra analytics event is logged only when the analytics instance exists
                    // and the stored flag is set.
                    if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getContext())) {
                        BaseActivity.analytics.logEvent("discover", params);
                    }
                    // Without trust, the warning dialog asks first; accepting it continues to
                    // findRenamedDevice.
                    if (canProceedWithoutCertificateCheck()) {
                        findRenamedDevice();
                    } else {
                        createCertificateWarningDialog().show();
                    }
                    statusText.setVisibility(View.INVISIBLE);
                    dseAnalyticsEvent = dseAnalyticsEvent.setCustomDimension(11, "1");
                    break;
                case NO_CONNECTION:
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringIds.noConnection);
                    break;
                case INVALID_INPUT:
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringIds.invalidInput);
                    break;
                case NO_INPUT:
                    showOtherDialog(getString(StringIds.noInputTitle), getString(StringIds.noInputMessage));
                    break;
                case DRAGON3_LNIC:
                    if (canProceedWithoutCertificateCheck()) {
                        findRenamedDevice();
                    } else {
                        createCertificateWarningDialog().show();
                    }
                    statusText.setVisibility(View.INVISIBLE);
                    break;
            }
            tracker.send(dseAnalyticsEvent.build());
            ipAddressField.setEnabled(true);
            discoverButton.setEnabled(true);
            discoverButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity.getApplicationContext(), ColorIds.buttonTint)));
        }

        @Override
        public void onDeviceReady(MFPDevice mfpDevice) { app.setSelectedDevice(mfpDevice); }

        @Override
        public void onCertificateHtml(String certTxt) { certificateHtml = certTxt; }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        final int id = textView.getId();
        if ((id == ViewIds.ipAddressField) || (id == ViewIds.domainField)) {
            // keyEvent is null for IME actions, so the key code is read only when an event is
            // present; the false return lets the editor run its default handling as well.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                // Same flow as the discover button. Here the keyboard is hidden after either path
                // has started, using the window of the field that sent the action.
                if (!ipAddressField.getText().toString().isEmpty()) {
                    preferences.edit().putString("IP_Address", ipAddressField.getText().toString().replaceAll(" ", "")).apply();
                    if (!windowsPrintSwitch.isChecked()) {
                        discoveryTask = new DiscoveryTask();
                        discoveryTask.execute();
                    } else {
                        preferences.edit().putString("Windows_Domain", domainField.getText().toString()).apply();
                        launchSmbDiscovery();
                    }
                    inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                } else {
                    showOtherDialog(getString(StringIds.noInputTitle), getString(StringIds.noInputMessage));
                    statusText.setText(StringIds.noAddress);
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        }
        return false;
    }

    @Override
    public int getDiscoveryType() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileUtils.logWithCaller("Smb Print discovery activity: requestCode=" + requestCode + ", resultCode=" + resultCode);
        HitBuilders.EventBuilder dseAnalyticsEvent = new HitBuilders.EventBuilder()
                .setCategory("discover")
                .setAction("smb");
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                FileUtils.logWithCaller("Smb Print discovery cancelled");
                dseAnalyticsEvent = dseAnalyticsEvent.setCustomDimension(11, "0");
                tracker.send(dseAnalyticsEvent.build());
                break;
            case Activity.RESULT_OK:
                FileUtils.logWithCaller("Smb Print discovery finished OK");
                dseAnalyticsEvent = dseAnalyticsEvent.setCustomDimension(11, "1");
                tracker.send(dseAnalyticsEvent.build());
                Bundle params = new Bundle();
                params.putString("device_count", "1");
                params.putString("discovery_type", "smb");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(activity)) {
                    BaseActivity.analytics.logEvent("discover", params);
                }
                activity.setResult(resultCode);
                activity.finish();
                break;
        }
    }
}
