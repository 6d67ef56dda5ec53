/*
 * Runs the app's main screen: a two-page pager with a print tab (page 0) and a scan tab (any other
 * page), plus a chain of agreement dialogs shown one at a time at launch. The current page decides
 * the workflow. isPrintWorkflow reads the pager position, updateSelectedDevice takes the matching
 * device from the shared global state, and getFeatureHost sends device rows to the fragment stored
 * by setPrintWorkflow or setScanWorkflow. A granted permission resumes the action of the button id
 * saved in preferences, and files picked through it come back via onActivityResult into preview
 * screens. onStart empties and recreates the working directories each time the activity becomes
 * visible.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentActivity;
import com.selletor.dse.ebridge.acme.common.capture.ScanSettingsActivity;
import com.selletor.dse.ebridge.acme.common.cloud.CloudItem;
import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.discovery.DiscoveryButtonActivity;
import com.selletor.dse.ebridge.acme.common.print.PrintImageExplorer;
import com.selletor.dse.ebridge.acme.common.fileviewers.SmbShareFileExplorerActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.nfc.EbpcHceService;
import com.selletor.dse.ebridge.acme.common.print.DocumentPreviewActivity;
import com.selletor.dse.ebridge.acme.common.print.ImagePreviewActivity;
import com.selletor.dse.ebridge.acme.common.print.QRPrintPreviewActivity;

import app.evlatra.AppUtils;
import app.evlatra.DeviceRefreshTask;
import app.evlatra.FileCopier;
import app.evlatra.FileUtils;
import app.logging.FileLoggingTree;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;
import java.util.Arrays;

import timber.log.Timber;

/**
 * The activity is itself the click listener for all three agreement dialogs, so onClick tells them
 * apart by comparing the dialog against the stored fields.
 */
public class MainActivity extends DiscoveryButtonActivity implements DialogInterface.OnClickListener {
    /**
     * printWorkflow and scanWorkflow stay null until setPrintWorkflow or setScanWorkflow store a
     * host, so getFeatureHost can return null before then.
     */
    private RowHostProvider printWorkflow;
    private RowHostProvider scanWorkflow;
    /**
     * Holds the last Google Drive warning toast so the next one can cancel it instead of queueing
     * behind it.
     */
    private Toast lastToast;
    /**
     * privacyPolicyDialog and gaEulaDialog are null when their builder gave no dialog or once they
     * have been handled; onResume treats a null gaEulaDialog as "no analytics question pending".
     */
    private AlertDialog privacyPolicyDialog;
    private AlertDialog gaEulaDialog;
    /**
     * Assigned in onCreate from the "PreferenceFileName" file, the same file the cellular-warning
     * methods open directly.
     */
    protected SharedPreferences prefs;
    /**
     * Static, so it survives the activity being recreated; once it is true the cellular popup is
     * not shown again while the process lives.
     */
    private static boolean cellularWarningShown;
    private ViewPager2 viewPager;

    Tracker networkMonitor;

    /**
     * Called from onCreate only when the debugBuild string is "YES". If write permission is
     * already held, file logging starts at once. Otherwise an explanation dialog comes first, and
     * its button requests the permission; onRequestPermissionsResult then starts file logging if
     * the permission is granted.
     */
    private void checkDebugLogPermission() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog alertDialog = AppUtils.createMessageDialog(MainActivity.this, "DEBUG Logging Request", "You are running a debug build of e-Bridge Print & Capture. In order to write debug logs, the app needs write permissions to external storage. After dismissing this dialog, the permission will be requested. Logs are stored in /eBRIDGE/Debug", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 7192 must match the branch in onRequestPermissionsResult that
                    // plants the file logging tree.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            7192);
                }
            });
            alertDialog.show();
        } else {
            Timber.plant(new FileLoggingTree());
            Timber.d("Successfully planted FileLoggingTree.");
        }
    }

    /**
     * Reloads selectedDevice for the current tab from global state. A device added through NFC is
     * cleared both locally and in global state, so such a selection lasts only until the next
     * onStart or tab change. This reads the pager position, so it must not run before setupTabs.
     */
    private void updateSelectedDevice() {
        if (isPrintWorkflow()) {
            selectedDevice = mGlobalState.getPrintDevice();
            if (selectedDevice != null && (selectedDevice.isAddedThroughNFC())) {
                selectedDevice = null;
                mGlobalState.setPrintDevice(null, false,false);
            }
        } else {
            selectedDevice = mGlobalState.getScanDevice();
            if (selectedDevice != null && (selectedDevice.isAddedThroughNFC())) {
                selectedDevice = null;
                mGlobalState.setScanDevice(null, false,false);
            }
        }
    }

    /**
     * Builds the pager and tab strip. The adapter is set before the mediator is attached, because
     * TabLayoutMediator needs an adapter when attach() runs.
     */
    private void setupTabs() {
        viewPager = (ViewPager2) findViewById(ViewIds.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        viewPager.setAdapter(new MainPagerAdapter(this));

        // The mediator asks configureTab for each tab's title and keeps the tabs and pages in
        // step.
        TabLayoutMediator mediator =
                new TabLayoutMediator(tabLayout, viewPager,
                        this::configureTab);
        mediator.attach();
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {// empty
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {// empty
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager moves first so that isPrintWorkflow, read inside
                // refreshSelectedDevice, already reports the new tab.
                MainActivity.this.viewPager.setCurrentItem(tab.getPosition());
                refreshSelectedDevice(MainActivity.this);
                // Only a device that is neither flagged isGoogleEvlaTraDevice nor added through
                // NFC has its status checked. Without Wi-Fi its status is reset to an empty
                // DeviceStatus and shown at once; with Wi-Fi a DeviceRefreshTask queries it in the
                // background.
                if (selectedDevice != null && !selectedDevice.isGoogleEvlaTraDevice() && !selectedDevice.isAddedThroughNFC()) {
                    if (!AppUtils.hasWifiNetwork(getApplicationContext())) {
                        selectedDevice.setDeviceStatus(new DeviceStatus());
                        MainActivity.this.refreshDeviceState(selectedDevice, true);
                    } else {
                        discoveryTask = new DeviceRefreshTask(selectedDevice, MainActivity.this);
                        discoveryTask.execute();
                    }
                }
                MainActivity.this.refreshDevice();
                // The first time the scan tab (position 1) is shown with no device selected, this
                // sets SHOW_SELECT_SCAN_DEVICE to true. Later visits skip the write because the
                // flag is already true.
                if ((tab.getPosition() == 1) && (selectedDevice == null && !m_AppPrefs.getBoolean("SHOW_SELECT_SCAN_DEVICE",false))) {
                    m_AppPrefs.edit().putBoolean("SHOW_SELECT_SCAN_DEVICE",true).apply();
                }
            }
        });
    }

    /**
     * Position 0 gets the print title; every other position, which means only 1 with this two-page
     * adapter, gets the scan title.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        int title;

        switch (position) {
            case 0:
                title = StringIds.printTabTitle;
                break;

            case 1:
            default:
                title = StringIds.scanTabTitle;
                break;
        }

        tab.setText(getString(title));
    }


    /**
     * All three conditions must hold: the popup has not been shown in this process, the user has
     * not ticked "disable", and a cellular network is available.
     */
    private boolean shouldShowCellularWarning() {
        SharedPreferences prefs2 = getSharedPreferences("PreferenceFileName", 0);
        boolean isFlagSet = prefs2.getBoolean("Cellular_Data_Warning_Disable", false);
        return (!cellularWarningShown &&
                !isFlagSet &&
                AppUtils.hasCellularNetwork(getApplicationContext()));
    }

    /**
     * The static flag is set before anything is shown, so a second call, for example from
     * onEulaAccepted and then the delayed call in onResume, returns at once. Ticking the checkbox
     * saves the opt-out with commit(), which writes it straight away. A main-thread Handler
     * dismisses the popup after 3000 ms, so the checkbox can only be used during those three
     * seconds.
     */
    private void showCellularDataPopup() {
        if (cellularWarningShown == true) {
            return;
        }
        cellularWarningShown = true;
        SharedPreferences prefs2 = getSharedPreferences("PreferenceFileName", 0);
        View layout = getLayoutInflater().inflate(LayoutIds.cellularDataPopup, (ViewGroup) findViewById(ViewIds.cellularPopupRoot));

        final CheckBox checkBox = (CheckBox) layout.findViewById(ViewIds.cellularPopupCheckbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs2.edit().putBoolean("Cellular_Data_Warning_Disable", isChecked).commit();
            }
        });
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 3000);
    }

    /**
     * The message TextView exists only after show() has built the dialog, so the link handling is
     * attached afterwards. Without it, links in the agreement text would display but not open when
     * tapped.
     */
    private void showDialogWithLinks(AlertDialog dialog){
        dialog.show();
        //Activate the links
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses the progressDialog field inherited from the base activity. If a dialog is already
     * showing, nothing happens, so repeated connection losses do not stack dialogs. The message
     * depends on connectionChanged. Pressing the button resets the selected device's status to an
     * empty DeviceStatus and refreshes it before closing the dialog.
     */
    @Override
    protected void onConnectionLost() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = AppUtils.createMessageDialog(this, getString(StringIds.connectionLostTitle),
                    getString(connectionChanged ? StringIds.connectionChangedMessage : StringIds.connectionLostMessage),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedDevice != null) {
                                selectedDevice.setDeviceStatus(new DeviceStatus());
                                refreshDeviceState(selectedDevice, true);
                            }
                            dialog.dismiss();
                        }
                    });
            progressDialog.show();
        }
    }

    /**
     * Stores the host that getFeatureHost returns for non-print devices, or for a null device
     * while the scan page is current.
     */
    public void setScanWorkflow(MainFragment host) {
        scanWorkflow = host;
    }

    /**
     * Stores the host that getFeatureHost returns for PrintDevice instances, or for a null device
     * while page 0 is current.
     */
    public void setPrintWorkflow(MainScreenFragment host) {
        printWorkflow = host;
    }

    /**
     * Refreshes whatever device updateSelectedDevice last chose, which may be null.
     */
    public void refreshDevice() {
        refreshDevice(selectedDevice);
    }

    /**
     * The main screen reports itself as neither an image workflow nor an office workflow.
     */
    @Override
    public boolean isImageTypeWorkflow() {
        return false;
    }

    @Override
    public boolean isOfficeTypeWorkflow() {
        return false;
    }

    /**
     * Page 0 is print and any other page is scan. This needs viewPager, which is set only in
     * setupTabs near the end of onCreate.
     */
    @Override
    public boolean isPrintWorkflow() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * Records eulaKey as true whether the user accepted or declined, so the question counts as
     * answered. The actual choice goes to the two analytics preference keys and to both analytics
     * SDKs. Clearing gaEulaDialog also lets onResume show the cellular warning later.
     */
    public void onEulaAccepted(String eulaKey, boolean accept) {
        prefs.edit().putBoolean(eulaKey, true).apply();
        prefs.edit().putBoolean(getString(StringIds.analyticsPrefKey), accept).apply();
        prefs.edit().putBoolean(getString(StringIds.analyticsConsentPrefKey), accept).apply();
        FirebaseAnalytics firebaseAnalytics = BaseActivity.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(accept);
        }

        // Declining (accept false) opts the app out of Google Analytics.
        GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!accept);
        gaEulaDialog = null;
        if (shouldShowCellularWarning()) {
            showCellularDataPopup();
        }
    }


    /**
     * Handles two request codes: 99 for a file picked in a cloud storage app, and 111 for a
     * document picked with the system content picker. Both are launched from
     * onRequestPermissionsResult.
     */
    @Override
    public void onActivityResult(int requestCodeOriginal, int resultCode, Intent data) {
        super.onActivityResult(requestCodeOriginal, resultCode, data);
        // Keeps only the low 16 bits. For example, 0x1006F & 0xFFFF = 0x6F = 111, so the 111
        // branch also matches codes with high bits set. The 99 branch compares the unmasked value.
        final int MASK = 0xFFFF;
        int requestCode = requestCodeOriginal & MASK;
        if (requestCodeOriginal == 99) {
            if (resultCode == RESULT_OK) {
                Uri uri;
                try {
                    // If the result Intent is null, getData throws and the result is dropped
                    // without any message.
                    uri = data.getData();
                } catch (Exception e) {
                    return;
                }
                File file;
                CloudItem.FileType type;
                try {
                    // The picked content is copied to a local file first. An empty copy means
                    // nothing could be read, so the user sees the open-error toast.
                    file = FileCopier.copyUri(this, uri);
                    if (file.length() == 0) {
                        Toast.makeText(this, getString(StringIds.fileOpenError), Toast.LENGTH_LONG).show();
                        return;
                    }
                    ContentResolver cR = getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The extension comes from the provider's MIME type; for example,
                    // application/pdf gives "pdf", which matches FileType.PDF ignoring case. Only
                    // JPG and PDF are accepted. A MIME type with no known extension gives null
                    // here, and the resulting exception ends in the error toast below.
                    String ext = mime.getExtensionFromMimeType(cR.getType(uri));

                    type = CloudItem.FileType.JPG;
                    if (!ext.equalsIgnoreCase(type.toString())) {
                        type = CloudItem.FileType.PDF;
                        if (!ext.equalsIgnoreCase(type.toString())) {
                            Toast.makeText(this, getString(StringIds.fileOpenError),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(StringIds.fileOpenError), Toast.LENGTH_LONG).show();
                    return;
                }
                // Opens the preview on the copy's file name under externalDirPath, with the Google
                // Drive action-bar icon.
                if (file.length() > 0) {
                    AppUtils.openPreview(this, Constants.StoragePaths.externalDirPath + "/" + file.getName(), type,
                            Constants.ActionBarWorkflow.GOOGLE_DRIVE.getIconId());
                }
                return;
            }
        }
        // A PDF goes to DocumentPreviewActivity and any other type to ImagePreviewActivity. Both
        // receive the picked URI as an ACTION_SEND stream with its MIME type. Failures are only
        // printed to the stack trace.
        if (requestCode == 111) {

            if (resultCode == RESULT_OK) {
                try {

                    ContentResolver cR = getContentResolver();
                    String type = cR.getType(data.getData());
                    Intent targetIntent;
                    if (type.equalsIgnoreCase("application/pdf")) {
                        targetIntent = new Intent(MainActivity.this, DocumentPreviewActivity.class);
                        targetIntent.setAction(Intent.ACTION_SEND);
                        targetIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
                        targetIntent.setType(type);
                        targetIntent.setDataAndType(data.getData(), type);
                    } else {
                        targetIntent = new Intent(MainActivity.this, ImagePreviewActivity.class);
                        targetIntent.setAction(Intent.ACTION_SEND);
                        targetIntent.putExtra(Intent.EXTRA_STREAM, data.getData());
                        targetIntent.setType(type);
                        targetIntent.setDataAndType(data.getData(), type);
                    }
                    startActivity(targetIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The keys include the version code, so a new version code asks the questions again. Accepting
     * the main EULA shows the privacy dialog, accepting that shows the analytics dialog, and
     * accepting analytics calls onEulaAccepted. Declining analytics is still recorded as answered,
     * while declining either of the other two closes the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String eula_key = "EULA" + AppUtils.getVersionCode(getApplicationContext());
        String pEula_key = "PrivacyPolicyEULA" + AppUtils.getVersionCode(getApplicationContext());
        String gaEula_key = "GAEULA" + AppUtils.getVersionCode(getApplicationContext());

        FileUtils.logWithCaller("Which button = " + which);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The main EULA dialog is not kept in a field, so it is the dialog that matches
                // neither stored field and ends up in the else branch. The null checks keep a
                // cleared field from matching.
                if (privacyPolicyDialog != null && dialog.equals(privacyPolicyDialog)) {
                    prefs.edit().putBoolean(pEula_key, true).apply();
                    dialog.dismiss();
                    privacyPolicyDialog = null;
                    if (gaEulaDialog != null) {
                        showDialogWithLinks(gaEulaDialog);
                    }
                } else if (gaEulaDialog != null && dialog.equals(gaEulaDialog)) {
                    onEulaAccepted(gaEula_key, true);
                } else {
                    prefs.edit().putBoolean(eula_key, true).apply();
                    dialog.dismiss();
                    if (privacyPolicyDialog != null) {
                        showDialogWithLinks(privacyPolicyDialog);
                    }
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (gaEulaDialog != null && dialog.equals(gaEulaDialog)) {
                    onEulaAccepted(gaEula_key, false);
                } else {
                    finish();
                }
                // Runs after both negative paths, including after finish() has been called.
                dialog.dismiss();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, which is where the splash screen
        // library needs it to be.
        SplashScreen.installSplashScreen(this);

        // Storage paths are initialised before logging starts, and onStart later relies on these
        // Constants.StoragePaths directories.
        Constants.StoragePaths.initDirectories(this);
        FileUtils.initialize(getApplicationContext());
        FileUtils.logWithCaller("Initialized debug log facility");

        FileUtils.logWithCaller(FileUtils.getSystemInfo());
        FileUtils.logWithCaller("Started... savedInstanceState is " + savedInstanceState);

        AppUtils.clearAppData(this);

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);
        // The debugBuild string resource decides whether file debug logging is requested.
        if (getString(StringIds.debugBuild).equals("YES")) {
            checkDebugLogPermission();
        }

        networkMonitor = AppUtils.getGlobalState(this);
        // A restricted platform environment gets the MAIN toolbar; every other environment gets
        // MAIN_LITE.
        initialToolBar(PlatformEnvironment.getInstance().isRestricted() ? Constants.ActionBarWorkflow.MAIN : Constants.ActionBarWorkflow.MAIN_LITE);

        prefs = getSharedPreferences("PreferenceFileName", 0);
        FileUtils.logWithCaller("Got shared preferences, prefs = " + prefs);


        AlertDialog eulaDialog;
        // Each agreement is named by its prefix plus the version code, the same names onClick
        // writes. A null builder means that agreement gets no dialog.
        AlertDialog.Builder eulaBuilder = AppUtils.createAgreementBuilder(this, true, StringIds.eulaTitle, Constants.ResourceIdList.resourceIds, "EULA" + AppUtils.getVersionCode(this), false);
        if (eulaBuilder != null) {
            eulaBuilder.setPositiveButton(StringIds.acceptLabel, this);
            eulaBuilder.setNegativeButton(StringIds.declineLabel, this);
            eulaDialog = eulaBuilder.create();
        } else {
            eulaDialog = null;
        }

        // The privacy dialog appears at once only when there is no EULA dialog; otherwise onClick
        // opens it after the EULA is accepted.
        AlertDialog.Builder pEulaBuilder = AppUtils.createAgreementBuilder(this, true, StringIds.privacyPolicyTitle, Arrays.asList(StringIds.privacyPolicyText), "PrivacyPolicyEULA" + AppUtils.getVersionCode(this), true);
        if (pEulaBuilder != null) {
            pEulaBuilder.setPositiveButton(StringIds.acceptLabel, this);
            pEulaBuilder.setNegativeButton(StringIds.declineLabel, this);
            privacyPolicyDialog = pEulaBuilder.create();
            if (eulaDialog == null) {
                showDialogWithLinks(privacyPolicyDialog);
            }

        } else {
            privacyPolicyDialog = null;
        }

        AlertDialog.Builder gaEulaBuilder = AppUtils.createAgreementBuilder(this, true, StringIds.analyticsEulaTitle, Arrays.asList(StringIds.analyticsEulaText), "GAEULA" + AppUtils.getVersionCode(this), true);
        if (gaEulaBuilder != null) {
            gaEulaBuilder.setPositiveButton(StringIds.acceptLabel, this);
            gaEulaBuilder.setNegativeButton(StringIds.declineLabel, this);
            gaEulaDialog = gaEulaBuilder.create();
            // The analytics dialog appears at once only when neither earlier dialog exists. This
            // keeps the order EULA, then privacy, then analytics, with one dialog visible at a
            // time.
            if (eulaDialog == null && privacyPolicyDialog == null) {
                showDialogWithLinks(gaEulaDialog);
            }
        } else {
            gaEulaDialog = null;
        }

        // The EULA dialog is shown last in code but is the first one in the chain.
        if (eulaDialog != null) {
              eulaDialog.show();
        }

        Intent intent = getIntent();

        FileUtils.logWithCaller("checking for initial steps, crash flag is " + intent.getBooleanExtra("isCrash", false));

        // A crash restart clears app data again and shows a toast. Removing the extra stops the
        // same intent from repeating this when it is read again. A permission restart shows its
        // own toast and sets the static flag so no cellular popup appears in this process.
        if (intent.getBooleanExtra("isCrash", false)) {
            AppUtils.clearAppData(this);
            intent.removeExtra("isCrash");
            AppUtils.showToast(this, getString(StringIds.crashMessage), Toast.LENGTH_LONG);
        } else if (intent.getBooleanExtra("isPermission", false)) {
            intent.removeExtra("isPermission");
            AppUtils.showToast(this, getString(StringIds.permissionRequiredMessage), Toast.LENGTH_LONG);
            cellularWarningShown = true;
        }
        // The pager is created last, so nothing earlier in onCreate may call isPrintWorkflow or
        // getFeatureHost.
        setupTabs();

        FileUtils.logWithCaller("Created buttons and listeners for main screen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the HCE service when the main activity is destroyed.
        stopService(new Intent(this, EbpcHceService.class));
    }

    /**
     * Only the first grant result is checked. When it is granted, code 7192 starts debug file
     * logging, and codes 23 and 24 resume the action of the button whose id was saved as
     * CheckPermissionButtonId before the request. When it is denied, a toast explains why.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Bundle bundle = new Bundle();
        Toast toast = null;
        Intent intent;
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 7192) {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Timber.plant(new FileLoggingTree());
                    Timber.d("Successfully planted FileLoggingTree.");
                } else {
                    Timber.w("Permission to plant FileLoggingTree denied.");
                }
            } else if (requestCode == 24 || requestCode == 23) {
                if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.printImageButton) {
                    bundle.putString("Access", "Image");
                    // Each "Access" event is logged only when the Firebase instance exists and
                    // AppUtils.isStoredFlagSet returns true.
                    if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                        BaseActivity.analytics.logEvent("Access", bundle);
                    }
                    intent = new Intent(getApplicationContext(), PrintImageExplorer.class);
                    startActivity(intent);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.printDocumentButton) {
                    bundle.putString("Access", "Document");
                    if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                        BaseActivity.analytics.logEvent("Access", bundle);
                    }
                    // The system picker is limited to JPEG and PDF, and its result comes back to
                    // onActivityResult under code 111.
                    Intent targetIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    targetIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    targetIntent.setType("*/*");
                    targetIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg", "application/pdf"});
                    startActivityForResult(targetIntent, 111);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.printQrButton) {
                    bundle.putString("Access", "MFP QR");
                    if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                        BaseActivity.analytics.logEvent("Access", bundle);
                    }
                    intent = new Intent(getApplicationContext(), QRPrintPreviewActivity.class);
                    intent.putExtra("hide instructions", true);
                    startActivity(intent);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.scanSettingsButton) {
                    intent = new Intent(getApplicationContext(), ScanSettingsActivity.class);
                    startActivity(intent);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.smbShareButton) {
                    intent = new Intent(getApplicationContext(), SmbShareFileExplorerActivity.class);
                    startActivity(intent);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.boxButton) {
                    bundle.putString("Access", "Box");
                    if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                        BaseActivity.analytics.logEvent("Access", bundle);
                    }
                    // Each cloud picker is pinned to one app package. Its result comes back under
                    // code 99 and goes through the copy-and-preview path in onActivityResult.
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setPackage("com.box.android");
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg", "application/pdf"});
                    startActivityForResult(intent, 99);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.dropboxButton) {
                    bundle.putString("Access", "Dropbox");
                    if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                        BaseActivity.analytics.logEvent("Access", bundle);
                    }
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setPackage("com.dropbox.android");
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg", "application/pdf"});
                    startActivityForResult(intent, 99);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.driveButton ||
                        prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.googleDriveButton) {
                    // The Drive app must be installed and enabled. If it is missing,
                    // NameNotFoundException leaves info null and the user gets a toast instead of
                    // a picker.
                    ApplicationInfo info = null;
                    try {
                        info = getApplicationContext().getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (info != null && info.enabled) {
                        bundle.putString("Access", "GoogleDrive");
                        if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                            BaseActivity.analytics.logEvent("Access", bundle);
                        }
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setPackage("com.google.android.apps.docs");
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg", "application/pdf"});
                        startActivityForResult(intent, 99);
                    } else {
                        // Cancelling the previous toast keeps repeated taps from queueing several
                        // copies of the same message.
                        if (lastToast != null) {
                            lastToast.cancel();
                        }
                        toast = Toast.makeText(getApplicationContext(), getString(StringIds.googleDriveUnavailable), Toast.LENGTH_SHORT);
                        lastToast = toast;
                        toast.show();
                    }
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.oneDriveButton) {
                    bundle.putString("Access", "OneDrive");
                    if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(MainActivity.this)) {
                        BaseActivity.analytics.logEvent("Access", bundle);
                    }
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setPackage("com.microsoft.skydrive");
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg", "application/pdf"});
                    startActivityForResult(intent, 99);
                } else if (prefs.getInt("CheckPermissionButtonId", 0) == ViewIds.photoDocumentButton) {
                    intent = new Intent(getApplicationContext(), PhotoDocumentActivity.class);
                    startActivity(intent);
                }
            }
        } else {
            // From Android 10 one permission is checked: READ_MEDIA_IMAGES from Android 13,
            // otherwise READ_EXTERNAL_STORAGE. Below Android 10, both read and write must lack a
            // rationale. No rationale after a denial usually means the system will not show the
            // prompt again, so the user gets permissionRequiredMessage; otherwise
            // permissionDeniedMessage.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            boolean moreThanPFail = false;
            if (currentapiVersion >= android.os.Build.VERSION_CODES.Q) {
                String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    permission = android.Manifest.permission.READ_MEDIA_IMAGES;
                }
                moreThanPFail = !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            } else {
                moreThanPFail = !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (moreThanPFail) {
                toast = Toast.makeText(this, getString(StringIds.permissionRequiredMessage), Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(this, getString(StringIds.permissionDeniedMessage), Toast.LENGTH_LONG);
            }

            toast.show();
        }
    }

    @Override
    public void onResume() {
        FileUtils.logWithCaller("Main activity invoking super.onResume()");

        super.onResume();
        FileUtils.logWithCaller("Main activity returning from onResume ");

        try {
            // A stored Wi-Fi Direct SSID means the app joined that network earlier. The marker
            // text is written before DisconnectFromNetwork runs, so a later onResume sees the
            // marker and does not disconnect again. The selected device is then cleared.
            String ssid = m_AppPrefs.getString("wifi_direct_ssid", "");
            if (ssid != null && !ssid.isEmpty() && !ssid.equals("Disconnecting from WiFiDirect")) {
                m_AppPrefs.edit().putString("wifi_direct_ssid",
                        "Disconnecting from WiFiDirect").apply();
                DisconnectFromNetwork(ssid);
                clearSelectedDevice();
            }
        } catch (Exception e) {
            Timber.e("Failed to disconnect from Wifi Direct network");
        }
        // The warning waits while the analytics dialog is still pending, and it is posted 1000 ms
        // later instead of being shown during resume.
        if (gaEulaDialog == null && shouldShowCellularWarning()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCellularWarning(MainActivity.this);
                }
            }, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Move the working directories aside, delete them and recreate them empty
        File tobedeleted = new File(Constants.StoragePaths.tempDir, "tobedeleted");
        File tobedeletedScan = new File(Constants.StoragePaths.ebpcTempDir, "tobedeletedScan");
        File tobedeletedPhotoDoc = new File(Constants.StoragePaths.ebpcTempDir, "tobedeletedPhotoDoc");
        // Renaming first frees the original paths, so mkdirs below can recreate them empty right
        // away while the renamed copies are cleared.
        Constants.StoragePaths.docsDir.renameTo(tobedeleted);
        Constants.StoragePaths.ebpcScanDir.renameTo(tobedeletedScan);
        Constants.StoragePaths.ebpcPhotoDocDir.renameTo(tobedeletedPhotoDoc);
        FileUtils.deleteContents(tobedeleted);
        FileUtils.deleteContents(tobedeletedScan);
        FileUtils.deleteContents(tobedeletedPhotoDoc);
        FileUtils.deleteContents(Constants.StoragePaths.ebpcHome);
        Constants.StoragePaths.docsDir.mkdirs();
        Constants.StoragePaths.ebpcScanDir.mkdirs();
        Constants.StoragePaths.ebpcPhotoDocDir.mkdirs();
        // onStart always follows onCreate, so the pager exists by the time the device selection is
        // reloaded here.
        updateSelectedDevice();
    }

    /**
     * Static helper that reloads the device for the current tab on the given activity.
     */
    static void refreshSelectedDevice(MainActivity mainActivity) {
        mainActivity.updateSelectedDevice();
    }

    /**
     * A device decides the host by its type: PrintDevice goes to the print host and any other
     * device to the scan host. With no device, the current page decides.
     */
    @Override
    protected DiscoveryButtonActivity.RowHostProvider getFeatureHost(MFPDevice device) {
        if (device == null) {
            return (viewPager.getCurrentItem() == 0 ? printWorkflow
                    : scanWorkflow);

        } else {
            return (device instanceof PrintDevice ? printWorkflow
                    : scanWorkflow);
        }
    }

    /**
     * Static helper that shows the cellular popup on the given activity; the popup's own flag
     * check still applies.
     */
    static void showCellularWarning(MainActivity mainActivity) {
        mainActivity.showCellularDataPopup();
    }

    /**
     * When discovery ends, the selected device's view is refreshed.
     */
    @Override
    public void onDiscoveryFinished() {
        refreshDevice();
    }

    /**
     * Static accessor for the activity's pager, which is null until setupTabs has run.
     */
    static ViewPager2 getViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    /**
     * Supplies the two pager pages, with a new fragment instance each time the adapter needs one:
     * page 0 is MainScreenFragment and any other position is MainFragment.
     */
    private class MainPagerAdapter extends FragmentStateAdapter {

        public MainPagerAdapter(FragmentActivity fm) {
            super(fm);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new MainScreenFragment();

                default:
                    return new com.selletor.dse.ebridge.acme.common.main.MainFragment();
            }
        }

        @Override
        public int getItemCount() {
            // The count of 2 matches configureTab and isPrintWorkflow, which split pages into 0
            // and "other".
            return 2;
        }
    }
}
