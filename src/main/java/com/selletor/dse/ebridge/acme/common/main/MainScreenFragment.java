/*
 * Builds the app's main screen. It inflates the layout, sends every print-source button to one
 * click handler and, when hosted by MainActivity, creates the printer discovery row controller
 * that getRowController hands back to the activity. onStart refreshes the buttons: each cloud
 * button is shown only when its app package is installed, and the network share button shows the
 * share path saved in the shared preferences file. onClick acts only while the activity's
 * ViewPager2 is on page 0. It checks a storage permission, then either launches a picker or screen
 * or asks for the permission. initDiscovery and bindClickListeners read rootView, so they only
 * work after onCreateView has inflated it.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.discovery.DiscoveryButtonActivity;
import com.selletor.dse.ebridge.acme.common.print.PrintImageExplorer;
import com.selletor.dse.ebridge.acme.common.fileviewers.SmbShareFileExplorerActivity;
import com.selletor.dse.ebridge.acme.common.print.QRPrintPreviewActivity;

/**
 * Fragment that shows the top level screen for the app. The main content presented to the user is the list
 * of available printers and a set of buttons for printing data from different sources, including the
 * local file system.
 */
public class MainScreenFragment extends Fragment implements View.OnClickListener, DiscoveryButtonActivity.RowHostProvider {

    private static final String TAG = MainScreenFragment.class.getSimpleName();

    /**
     * Row controller for the printer list. It stays null until initDiscovery runs with a
     * MainActivity host, so onStart and onResume retry the setup while it is null.
     */
    private DiscoveryButtonActivity.RowController discoveryController;
    private View rootView;
    private Button oneDriveButton;
    private Button dropboxButton;
    private Button googleDriveButton;
    private Button boxButton;
    private Button smbShareButton;
    /**
     * Opened in onCreateView. updateSmbShareLabel and onClick read and write it, so they rely on
     * the view having been created first.
     */
    private SharedPreferences prefs;
    /**
     * Last toast shown. It is kept so that a new message can cancel the previous one instead of
     * queuing behind it.
     */
    private Toast toast;

    /**
     * Pager owned by the host activity. onClick ignores every click unless the pager's current
     * page is 0.
     */
    private ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.mainScreen, container, false);
        // Looked up on the activity rather than on rootView, so the activity's own layout must
        // already contain this view when onCreateView runs.
        viewPager = (ViewPager2) getActivity().findViewById(ViewIds.viewPager);
        //This code is for the printer button!!
        initDiscovery();


        // Must come after inflation: it finds each button in rootView and stores the ones that the
        // update methods later show or hide.
        bindClickListeners();
        // Uses the same preference file name as PrintFileFragment, so both fragments share one set
        // of stored settings.
        prefs = getActivity().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries setup in case the host was not yet a MainActivity, or setup did not happen, when
        // the view was created.
        if ( discoveryController == null ) {
            initDiscovery();
        }
        // Re-enables the printer row every time the fragment returns to the foreground. The row
        // view itself may be null, so it is checked separately from the controller.
        if ( discoveryController != null ) {
            View view = discoveryController.getRowView();
            if ( view != null )
                view.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if ( discoveryController == null ) {
            initDiscovery();
        }

        // The package checks run on every start, so the buttons follow apps that were installed or
        // removed while this screen was hidden.
        updateCloudButtons();
        updateSmbShareLabel();
    }
    /**
     * Shows the share button only when both the enable flag and the configured flag are set;
     * otherwise the button is GONE. The label shows the last folder of the saved path in bold,
     * with the full path on a second line. Example: \\srv\share\docs splits into "", "", "srv",
     * "share", "docs", so the label is docs.
     */
    public void updateSmbShareLabel() {
        boolean enable = prefs.getBoolean("Windows_Share_Enable", false);
        boolean isconfig = prefs.getBoolean("Windows_Share_Configured", false );
        if (enable && isconfig) {
            String path = prefs.getString("Windows_Share_Filepath", "");
            // The regex matches a single backslash. split drops trailing empty pieces, so a path
            // ending in a separator, such as \\srv\docs\, still ends with the piece docs.
            String path_parts[] = path.split("\\\\");
            // Fallback label. An empty saved path splits into one empty piece, so neither branch
            // below replaces this single backslash.
            String path_last = "\\";
            // A bare single or double backslash, the share root, is shown exactly as saved.
            if (path.equals("\\\\") || path.equals("\\")) {
                path_last = path;
            } else if (path_parts.length > 0) {
                if (!path_parts[path_parts.length - 1].isEmpty()) {
                    path_last = path_parts[path_parts.length - 1];
                } else if (path_parts.length > 1 && path_parts[path_parts.length - 2] != null) {
                    path_last = path_parts[path_parts.length - 2];
                }
            }
            // The computed folder name is stored under its own key each time the label is
            // refreshed.
            prefs.edit().putString("Windows_Share_Lastfolder", path_last).apply();
            Spanned text = fromHtml("<b><small>"+path_last+"</small></b><br/><small>"+path+"</small><br/>");
            smbShareButton.setText(text, TextView.BufferType.SPANNABLE);
            // A long path is kept on one line and cut with an ellipsis at its end.
            smbShareButton.setSingleLine(true);
            smbShareButton.setEllipsize(TextUtils.TruncateAt.END);
            smbShareButton.setVisibility(View.VISIBLE);
        } else {
            smbShareButton.setVisibility(View.GONE);
        }

    }

    /**
     * Returns null until initDiscovery has succeeded with a MainActivity host.
     */
    @Override
    public DiscoveryButtonActivity.RowController getRowController() {
        return discoveryController;
    }


    /**
     * Make the cloud print buttons show or hide themselves based on existence of the corresponding cloud app on the device.
     */
    private void updateCloudButtons() {

        FileUtils.logWithCaller("checking cloud service view status");
        // Each call hides its button with GONE, so the layout closes the gap, when the package
        // lookup fails.
        setCloudButtonVisibility("com.box.android", boxButton);
        setCloudButtonVisibility("com.dropbox.android", dropboxButton);
        setCloudButtonVisibility("com.microsoft.skydrive", oneDriveButton);
        setCloudButtonVisibility("com.google.android.apps.docs", googleDriveButton);
    }

    /**
     * Legacy mode separates block elements with blank lines. The two-argument Html.fromHtml needs
     * Android 7.0 or later.
     */
    public static Spanned fromHtml(String html){
        Spanned result;
        result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return result;
    }

    private void setCloudButtonVisibility(String packageName, Button button) {
        // The visibility is logged as the raw View constant, for example 0 for VISIBLE or 8 for
        // GONE.
        button.setVisibility(isPackageInstalled(packageName) ? View.VISIBLE : View.GONE);
        FileUtils.logWithCaller("setting button " + button.getText() + " visibility to " + button.getVisibility());
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while any other pager page is showing are dropped without saving the
        // id.
        if ( viewPager.getCurrentItem() != 0 ) return;
        Intent intent;

        int id = view.getId();
        // The clicked id is saved before the permission check, so it is stored even when the click
        // ends in a permission request.
        prefs.edit().putInt("CheckPermissionButtonId", id).apply();

        FileUtils.logWithCaller("Main screen print item click id = " + id);
        Bundle bundle2 = new Bundle();
        // Permission code handed to AppUtils for both the check and the request. A different code
        // is used from Android 10 (Q) on.
        int checkPermissionFlag = 24;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkPermissionFlag = 23;
        }
        // Each branch launches its target and returns when the permission is held. Without the
        // permission, control falls through to the request at the end of the method. Analytics
        // events are logged only when an analytics instance exists and AppUtils reports its stored
        // flag as set.
        if (id == ViewIds.printImageButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {
                bundle2.putString("Access", "Image");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getActivity())) {
                    BaseActivity.analytics.logEvent("Access", bundle2);
                }
                intent = new Intent(getContext(), PrintImageExplorer.class);
                startActivity(intent);
                return;
            }
        } else if (id == ViewIds.printDocumentButton) {
           if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {
               bundle2.putString("Access", "Document");
               if (BaseActivity.analytics != null) {
                   if (AppUtils.isStoredFlagSet(getActivity())) {
                       BaseActivity.analytics.logEvent("Access", bundle2);
                   }
               }
               // System content picker limited to openable items. The type is set to all types and
               // then narrowed by EXTRA_MIME_TYPES to JPEG and PDF. It is started on the activity,
               // so the result for request code 111 goes to the activity's onActivityResult, not
               // to this fragment.
               intent = new Intent(Intent.ACTION_GET_CONTENT);
               intent.addCategory(Intent.CATEGORY_OPENABLE);
               intent.setType("*/*");
               String[] mimetypes = {"image/jpeg", "image/jpg", "application/pdf"};
               intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
               getActivity().startActivityForResult(intent, 111);
               return;
           }
        } else if (id == ViewIds.boxButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {
                bundle2.putString("Access", "Box");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getActivity())) {
                    BaseActivity.analytics.logEvent("Access", bundle2);
                }
                // Same picker, but setPackage limits it to the cloud app. Request code 99 is
                // shared by every cloud source, so the result handler cannot tell the cloud
                // sources apart by code.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.box.android");
                intent.setType("*/*");
                String[] mimetypes = {"image/jpeg", "image/jpg", "application/pdf"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                getActivity().startActivityForResult(intent, 99);
                return;
            }
        } else if (id == ViewIds.dropboxButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {
                bundle2.putString("Access", "Dropbox");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getActivity())) {
                    BaseActivity.analytics.logEvent("Access", bundle2);
                }
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.dropbox.android");
                intent.setType("*/*");
                String[] mimetypes = {"image/jpeg", "image/jpg", "application/pdf"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                getActivity().startActivityForResult(intent, 99);
                return;
            }
        } else if (id == ViewIds.googleDriveButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {

                // The app can be installed but disabled. In that case a toast is shown instead of
                // launching the picker.
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (!applicationInfo.enabled) {
                    // Cancels any toast still on screen, so repeated taps do not stack up
                    // messages.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getContext(), getString(StringIds.googleDriveDisabled), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                bundle2.putString("Access", "GoogleDrive");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getActivity())) {
                    BaseActivity.analytics.logEvent("Access", bundle2);
                }
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.google.android.apps.docs");
                intent.setType("*/*");
                String[] mimetypes = {"image/jpeg", "image/jpg", "application/pdf"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                getActivity().startActivityForResult(intent, 99);
                return;
            }
        } else if (id == ViewIds.oneDriveButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag)) {
                bundle2.putString("Access", "OneDrive");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getActivity())) {
                    BaseActivity.analytics.logEvent("Access", bundle2);
                }
                // Builds the same picker intent as the other cloud branches, with the action set
                // on a separate line.
                intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.microsoft.skydrive");
                intent.setType("*/*");
                String[] mimetypes = {"image/jpeg", "image/jpg", "application/pdf"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                getActivity().startActivityForResult(intent, 99);
                return;
            }
        } else if (id == ViewIds.smbShareButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {
                // Opens the share browser directly, and this branch logs no analytics event.
                intent = new Intent(getContext(), SmbShareFileExplorerActivity.class);
                startActivity(intent);
                return;
            }
        } else if (id == ViewIds.printQrButton) {
            if ( AppUtils.hasPermission(getContext(), checkPermissionFlag) ) {
                bundle2.putString("Access", "MFP QR");
                if ((BaseActivity.analytics != null) && AppUtils.isStoredFlagSet(getActivity())) {
                    BaseActivity.analytics.logEvent("Access", bundle2);
                }
                intent = new Intent(getContext(), QRPrintPreviewActivity.class);
                intent.putExtra("hide instructions", true);
                startActivity(intent);
                return;
            }
        } else {
            // Ids this handler does not know return without requesting any permission.
            return;
        }
        // Reached only after a known button failed its permission check. Nothing is retried here,
        // so the user must tap the button again after granting.
        AppUtils.requestPermission(getActivity(), checkPermissionFlag);
    }

    /**
     * Finds the eight buttons in rootView and registers this fragment as their listener. The five
     * cloud and share buttons are kept in fields for later visibility changes, while the image,
     * document and QR buttons stay local.
     */
    private void bindClickListeners() {
        Button button = (Button) rootView.findViewById(ViewIds.printImageButton);
        button.setOnClickListener(this);
        button = (Button) rootView.findViewById(ViewIds.printDocumentButton);
        button.setOnClickListener(this);
        boxButton = (Button) rootView.findViewById(ViewIds.boxButton);
        boxButton.setOnClickListener(this);
        dropboxButton = (Button) rootView.findViewById(ViewIds.dropboxButton);
        dropboxButton.setOnClickListener(this);
        googleDriveButton = (Button) rootView.findViewById(ViewIds.googleDriveButton);
        googleDriveButton.setOnClickListener(this);
        oneDriveButton = (Button) rootView.findViewById(ViewIds.oneDriveButton);
        oneDriveButton.setOnClickListener(this);
        smbShareButton = (Button) rootView.findViewById(ViewIds.smbShareButton);
        smbShareButton.setOnClickListener(this);
        Button printQRBut = (Button) rootView.findViewById(ViewIds.printQrButton);
        printQRBut.setOnClickListener(this);
    }

    /**
     * Only a MainActivity host gets a controller. Any other host leaves discoveryController null,
     * so the later lifecycle callbacks try again. The activity is also cast to
     * DiscoveryButtonActivity, so MainActivity must be one. Before building the row, this fragment
     * is registered as the activity's print workflow.
     */
    private void initDiscovery() {
        Activity act = getActivity();
        if (act instanceof MainActivity) {
            ((MainActivity)act).setPrintWorkflow(this);

            // The row is built from the header, list, text and more-button views of this
            // fragment's layout, so rootView must already be inflated.
            View headerView = rootView.findViewById(ViewIds.discoveryHeader);
            ListView deviceList = (ListView) rootView.findViewById(ViewIds.discoveryList);
            TextView headerTextView = (TextView) rootView.findViewById(ViewIds.discoveryHeaderText);
            ImageButton moreButton = (ImageButton) rootView.findViewById(ViewIds.discoveryMoreButton);
            discoveryController = new DiscoveryButtonActivity.PrintDeviceAdapter((DiscoveryButtonActivity)act, headerView, deviceList, headerTextView, moreButton, null);
            // The row may come up after the selected device's refresh ended: show it now.
            ((MainActivity) act).refreshDevice();
        }
    }

    /**
     * Reports whether the package manager knows the package. A NameNotFoundException is treated as
     * not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        boolean result;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        FileUtils.logWithCaller("returning installed " + result);
        return result;
    }
}
