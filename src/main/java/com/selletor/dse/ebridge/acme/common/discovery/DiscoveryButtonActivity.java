/*
 * Shows one selected print or scan device as an expandable row: the row header carries the device
 * badges, and expanding it lists one line per available feature. Subclasses supply getFeatureHost,
 * which hands back the RowController (a DeviceAdapter) for a device. refreshDevice routes a device
 * change through that controller into DeviceAdapter.setDevice, which rebuilds the feature map, the
 * visible list and the height animation. A NetworkReceiver registered in onCreate and removed in
 * onDestroy reacts to connectivity and Wi-Fi Direct changes by starting a DeviceRefreshTask or
 * calling onConnectionLost; onResume also starts a refresh and onPause cancels a running one. The
 * FeatureItem instances are static and shared by every row, and the static configuration saved in
 * onCreate picks the day or night device icons.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.evlatra.AppUtils;
import app.evlatra.DeviceRefreshTask;
import app.fetch.MfpDeviceFinder;
import com.selletor.dse.ebridge.acme.paid.R;
import ui.LoadingDialog;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.ebridge.acme.common.main.NavigationDrawerActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Subclasses must implement getFeatureHost, onConnectionLost and onDiscoveryFinished, and onClick
 * for the View.OnClickListener interface declared here.
 */
public abstract class DiscoveryButtonActivity extends NavigationDrawerActivity implements View.OnClickListener
{

    protected AlertDialog renameDialog;
    /**
     * These feature objects are static and shared by all rows, so they keep no per-row state;
     * every method receives the device and the views it works on as arguments.
     */
    public final static DeviceItemFeature<PrintDevice> printDeviceFeature = new DeviceItemFeature<PrintDevice>();
    public final static DeviceItemFeature<ScanDevice> scanDeviceFeature = new DeviceItemFeature<ScanDevice>();
    public final static EcoFeature ecoFeature = new EcoFeature();
    public final static ColorFeature colorFeature = new ColorFeature();
    public final static ScanColorFeature scanColorFeature = new ScanColorFeature();
    public final static DuplexFeature duplexFeature = new DuplexFeature();
    public final static StaplerFeature staplerFeature = new StaplerFeature();
    public final static PdfFeature pdfFeature = new PdfFeature();
    public final static UrlFeature<PrintDevice> urlFeature = new UrlFeature<PrintDevice>();
    public final static UrlFeature<ScanDevice> scanUrlFeature = new UrlFeature<ScanDevice>();

    /**
     * List order is the order in which bindFeatures updates badges, while the expanded list
     * follows FeatureField order because features pass through an EnumMap, so colour is listed
     * before eco although eco comes first here.
     */
    public final static ArrayList<FeatureItem<PrintDevice>> printFeatures =
            new ArrayList<FeatureItem<PrintDevice>>(Arrays.asList(
                    printDeviceFeature,
                    ecoFeature,
                    colorFeature,
                    duplexFeature,
                    staplerFeature,
                    pdfFeature,
                    urlFeature));

    /**
     * These are never available and exist only to hide the eco, duplex, stapler and PDF badge
     * views in a scan row.
     */
    public final static IconOnlyFeature<ScanDevice> scanEcoFeature = new IconOnlyFeature<ScanDevice>(FeatureField.ECO, R.id.eco_badge);
    public final static IconOnlyFeature<ScanDevice> scanDuplexFeature = new IconOnlyFeature<ScanDevice>(FeatureField.DUPLEX, R.id.duplex_badge);
    public final static IconOnlyFeature<ScanDevice> scanStaplerFeature = new IconOnlyFeature<ScanDevice>(FeatureField.STAPLER, R.id.stapler_badge);
    public final static IconOnlyFeature<ScanDevice> scanPdfFeature = new IconOnlyFeature<ScanDevice>(FeatureField.PDF, R.id.pdf_badge);

    /**
     * Only scanColorFeature and scanUrlFeature can be available here, so an expanded scan row
     * shows at most a colour line followed by a URL line.
     */
    public final static ArrayList<FeatureItem<ScanDevice>> scanFeatures =
            new ArrayList<FeatureItem<ScanDevice>>(Arrays.asList(
                    scanDeviceFeature,
                    scanEcoFeature,
                    scanColorFeature,
                    scanDuplexFeature,
                    scanStaplerFeature,
                    scanPdfFeature,
                    scanUrlFeature));

    protected String statusMessage;
    protected AlertDialog alertDialog;
    protected AlertDialog progressDialog;
    protected Dialog dialog;

    /**
     * Created lazily by showLoadingDialog and then reused; while it is showing, a lost connection
     * does not trigger onConnectionLost.
     */
    private Dialog loadingDialog;

    /**
     * The device whose row is shown; null is the unselected state, which the row draws with the
     * unselected icon and label.
     */
    protected MFPDevice selectedDevice;
    /**
     * Set true only by refreshDeviceState when the stored flag allows it, and back to false only
     * by markDiscoveryIncomplete.
     */
    private Boolean discoveryCompleted = false;
    /**
     * The receiver starts a task only when none is running, onResume starts one unconditionally,
     * and onPause cancels one that is running.
     */
    protected DeviceRefreshTask discoveryTask;
    protected NetworkReceiver networkReceiver;
    /**
     * Static, so it holds the configuration of the most recently created instance; onCreate must
     * have set it before DeviceItemFeature.updateBadge reads it.
     */
    private static Configuration configuration;

    protected final Queue<Runnable> pendingActions = new LinkedList<Runnable>();

    /**
     * Set true whenever the receiver sees a usable connection and false right after
     * onConnectionLost runs.
     */
    protected boolean connectionChanged;



    /**
     * Called from NetworkReceiver when no Wi-Fi, mobile or Wi-Fi Direct connection remains, unless
     * the loading dialog is showing or the stored SSID holds the disconnecting text.
     */
    protected abstract void onConnectionLost();

    /**
     * Receives both CONNECTIVITY_ACTION and WIFI_P2P_STATE_CHANGED_ACTION broadcasts. Branches are
     * tried in order: Wi-Fi with a selected device that is not isGoogleEvlaTraDevice, then Wi-Fi
     * or mobile data, then everything else, including no active network at all.
     */
    protected class NetworkReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            // Null when no network is active, which sends the broadcast to the last branch.
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            boolean connected = false;

            // Wi-Fi Direct has just been enabled
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(intent.getAction()))
            {
                // A missing extra yields -1, which matches no P2P state, so connected stays false.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
                {
                    connected = true;
                }
            }
            // Wi-Fi is up and the selected device is reached over the local network, so a refresh
            // of that device is started.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && selectedDevice != null && !selectedDevice.isGoogleEvlaTraDevice())
            {
                /* As soon as the WiFi is connected, we will automatically perform
                Discovery.
                 */
                connectionChanged = true;
                if (selectedDevice != null)
                {
                    // A refresh already running is left alone rather than started a second time.
                    if (discoveryTask == null || !discoveryTask.getStatus().equals(AsyncTask.Status.RUNNING))
                    {
                        discoveryTask = new DeviceRefreshTask(selectedDevice, DiscoveryButtonActivity.this);
                        discoveryTask.execute();
                    }
                }
            }
            else if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
            {
                // WiFi or mobile data
                connectionChanged = true;

                // An isGoogleEvlaTraDevice device only needs some connection: it is marked ONLINE
                // and refreshed, and the handler returns early after closing the progress dialog;
                // if a refresh is already running it falls through to the mobile check instead.
                if (selectedDevice != null && selectedDevice.isGoogleEvlaTraDevice())
                {
                    if (discoveryTask == null || !discoveryTask.getStatus().equals(AsyncTask.Status.RUNNING))
                    {
                        selectedDevice.getDeviceStatus().setState("ONLINE");
                        discoveryTask = new DeviceRefreshTask(selectedDevice, DiscoveryButtonActivity.this);
                        discoveryTask.execute();

                        dismissProgressDialog();
                        return;
                    }
                }

                // On mobile data no refresh is started for a local device; its status is replaced
                // by a new DeviceStatus and the row is redrawn, and with no selection the row is
                // redrawn as unselected.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    if (selectedDevice != null)
                    {
                        DeviceStatus deviceStatus = new DeviceStatus();
                        selectedDevice.setDeviceStatus(deviceStatus);
                    }
                    // reset the device status and refresh the row
                    refreshDeviceState(selectedDevice, true);
                }
            }
            else
            {
                // Wi-Fi Direct was just enabled while no Wi-Fi or mobile network is active, so the
                // progress dialog is closed and the selected device refreshed.
                if (connected)
                {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }

                    // Wi-Fi Direct is on, refresh the selected device
                    connectionChanged = true;
                    if (selectedDevice != null)
                    {
                        if (discoveryTask == null || !discoveryTask.getStatus().equals(AsyncTask.Status.RUNNING))
                        {
                            discoveryTask = new DeviceRefreshTask(selectedDevice, DiscoveryButtonActivity.this);
                            discoveryTask.execute();
                        }
                    }
                }
                else
                {
                    // Only with no active network at all is an isGoogleEvlaTraDevice device marked
                    // OFFLINE.
                    if (networkInfo == null && selectedDevice != null && selectedDevice.isGoogleEvlaTraDevice())
                    {
                        selectedDevice.getDeviceStatus().setState("OFFLINE");
                    }

                    // The stored SSID doubles as a marker: while it holds the disconnecting text,
                    // the drop is ignored and onConnectionLost is not called.
                    String ssid = m_AppPrefs.getString("wifi_direct_ssid", "");

                    if (loadingDialog != null && loadingDialog.isShowing() ||
                            ssid.equals("Disconnecting from WiFiDirect"))
                    {
                        return;
                    }

                    onConnectionLost();
                    connectionChanged = false;
                }
                // Every path of this last branch returns, so the dismiss call after it runs only
                // for the first two branches.
                return;
            }

            // Reached from the Wi-Fi and mobile branches, except for the early return of the
            // isGoogleEvlaTraDevice case.
            dismissProgressDialog();
        }
    }

    /**
     * Carries whether this screen runs the print or the scan workflow; the Wi-Fi Direct override
     * extra is added only when the launching context is a MainActivity.
     */
    private Intent buildTabIntent(Context target)
    {
        Intent tabIntent = new Intent(target, DiscoveryTabNavigation.class);
        tabIntent.putExtra("PrintWorkflow", isPrintWorkflow());

        if (target instanceof MainActivity)
        {
            tabIntent.putExtra("intent_override_wifiDirectPref", true);
        }

        return tabIntent;
    }

    public void dismissProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * The isDP3DragonLNIC flag is read before the field is nulled because the global state call
     * still needs it; the row is then redrawn in its unselected state.
     */
    public void clearSelectedDevice()
    {
        boolean dragonLnic = selectedDevice != null && selectedDevice.isDP3DragonLNIC();
        selectedDevice = null;

        if (isPrintWorkflow())
        {
            mGlobalState.setPrintDevice(null, false, dragonLnic);
        }
        else
        {
            mGlobalState.setScanDevice(null, false, dragonLnic);
        }

        refreshDevice(null);
    }

    public void markDiscoveryIncomplete()
    {
        discoveryCompleted = false;
    }

    public void markDiscoveryCompleted()
    {
        discoveryCompleted = true;
    }

    // this listener is expected to be attached to the rename dialog
    private DialogInterface.OnShowListener showListener = new RenameDialogListener(this);

    /**
     * The dialog is kept in renameDialog because the OK and cancel listeners dismiss it through
     * this field; showListener wires those buttons once the dialog is shown.
     */
    protected void showRenameDialog(String deviceName, ViewGroup rootView)
    {
        renameDialog = AppUtils.createRenameDialog(this, rootView, showListener, deviceName);
        renameDialog.show();
    }

    /**
     * The dialog is created on the first call and reused on later ones.
     */
    protected void showLoadingDialog()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Same as refreshDeviceState with markAsOffline false.
     */
    public void refreshDevice(MFPDevice device)
    {
        refreshDeviceState(device, false);
    }

    /**
     * Pushes the device to the row controller of the host getFeatureHost returns for it. A host
     * without a controller ends the call early, leaving the discovery flag untouched, while with
     * no host at all the flag is still checked. The flag is read from the PreferenceFileName file
     * and defaults to true, so a missing key counts as completed and only a stored false keeps
     * discoveryCompleted unchanged.
     */
    public void refreshDeviceState(MFPDevice device, boolean markAsOffline)
    {
        RowHostProvider feature = getFeatureHost(device);
        if (feature != null)
        {
            RowController rowController = feature.getRowController();
            if (rowController == null)
            {
                return;
            }

            rowController.setDevice(device);
        }

        SharedPreferences prefs = getSharedPreferences("PreferenceFileName", MODE_PRIVATE);
        if (prefs.getBoolean("DiscoveryCompleted", true))
        {
            markDiscoveryCompleted();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        statusMessage = "";

        connectionChanged = false;

        // The receiver gets both general connectivity changes and Wi-Fi Direct on or off changes,
        // and stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        networkReceiver = new NetworkReceiver();


        // API 34 and later take an explicit export flag for receivers registered at runtime
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(networkReceiver, intentFilter);
        }

        // used for the night mode icons of the device row
        configuration = this.getResources().getConfiguration();
    }

    /**
     * Undoes the registration from onCreate and closes any progress dialog so it does not outlive
     * the activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (networkReceiver != null)
        {
            unregisterReceiver(networkReceiver);
        }

        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }

        // reset the discovery state
        m_AppPrefs.edit().putBoolean("DiscoveryCompleted", false).apply();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // A running refresh is cancelled with interruption while the activity is in the
        // background; onResume starts a new one.
        if (discoveryTask != null && discoveryTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            discoveryTask.cancel(true);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The row header is disabled when tapped to open the discovery tabs, so it is re-enabled
        // on return here.
        View rowView = getDeviceView();

        if (rowView != null)
        {
            rowView.setEnabled(true);
        }

        // Without a selection the row is drawn as unselected; otherwise a new DeviceRefreshTask is
        // started each time, without checking for one already running.
        if (selectedDevice == null)
        {
            refreshDevice(null);
        }
        else
        {
            discoveryTask = new DeviceRefreshTask(selectedDevice, DiscoveryButtonActivity.this);
            discoveryTask.execute();
        }
    }

    /**
     * Retry relaunches discovery, while the exit button and a back-press cancel both clear the
     * application's busy and waiting flags and finish the activity.
     */
    protected AlertDialog buildExitDialog()
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.con_noselected_count));
        alertBuilder.setMessage(getString(R.string.main_exit_prompt));

        AlertDialog exitDialog = alertBuilder.create();
        // A touch outside would cancel the dialog and so take the exit path; disabling it leaves
        // only the buttons and the back key.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Assumes the Application object is a BaseActivity.
                BaseActivity app = (BaseActivity) getApplication();
                app.setBusy(false);
                app.setWaiting(false);
                dialog.dismiss();
                finish();
            }
        });

        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();

                        // re-launch discovery
                        launchDiscoveryTabs(DiscoveryButtonActivity.this);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        BaseActivity app = (BaseActivity) getApplication();
                        app.setBusy(false);
                        app.setWaiting(false);
                        dialog.dismiss();
                        finish();
                        break;
                }
            }
        };

        exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.exit_button), exitListener);
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.con_retry_button), exitListener);

        return exitDialog;
    }

    /**
     * Requires showLoadingDialog to have created the dialog first.
     */
    protected void dismissLoadingDialog()
    {
        this.loadingDialog.dismiss();
    }

    /**
     * Returns the row view of the selected device, or null when the host or its controller is
     * missing.
     */
    protected View getDeviceView()
    {
        RowHostProvider provider = getFeatureHost(selectedDevice);
        if (provider == null)
        {
            return null;
        }

        RowController feature = provider.getRowController();
        if (feature == null)
        {
            return null;
        }

        return feature.getRowView();
    }

    /**
     * Maps a device, possibly null, to the object owning its row; may return null, which every
     * caller here treats as no row to update.
     */
    protected abstract RowHostProvider getFeatureHost(MFPDevice device);

    public boolean isDiscoveryCompleted()
    {
        return discoveryCompleted;
    }

    public abstract void onDiscoveryFinished();

    /**
     * The result of DiscoveryTabNavigation comes back under request code 6236.
     */
    public void launchDiscoveryTabs(Context target)
    {
        Intent tabIntent = buildTabIntent(target);
        startActivityForResult(tabIntent, 6236);
    }

    /**
     * Drives one device row: the header (rowView, title and toggle) shows a badge for each
     * feature, and the ListView below lists the available features, animating between zero height
     * and one item height per feature. visibleFeatures is the same list handed to ArrayAdapter, so
     * refreshList refills it in place and notifyDataSetChanged makes the change visible.
     */
    protected abstract static class DeviceAdapter<D extends MFPDevice>
            extends ArrayAdapter<FeatureItem<D>> implements RowController
    {

        protected DiscoveryButtonActivity activity;
        protected D device;
        private View rowView;
        private ListView listView;
        private TextView titleView;
        private ImageButton toggleButton;
        private boolean expanded;
        protected ArrayList<FeatureItem<D>> allFeatures;
        /**
         * Keyed by FeatureField, so the visible list follows enum order and a second feature with
         * the same field would replace the first one.
         */
        protected EnumMap<FeatureField, FeatureItem<D>> featureMap;
        protected ArrayList<FeatureItem<D>> visibleFeatures;

        public DeviceAdapter(
                final DiscoveryButtonActivity activity,
                final View rowView,
                final ListView listView,
                final TextView titleView,
                final ImageButton toggleButton,
                final D device,
                final ArrayList<FeatureItem<D>> allFeatures,
                final ArrayList<FeatureItem<D>> visibleFeatures)
        {
            // ArrayAdapter keeps a reference to visibleFeatures, not a copy, which refreshList
            // relies on when it clears and refills that list.
            super(activity, R.layout.rowview_device_feature, visibleFeatures);
            this.activity = activity;
            this.device = device;
            this.rowView = rowView;
            this.listView = listView;
            this.titleView = titleView;
            this.toggleButton = toggleButton;
            this.expanded = false;
            this.allFeatures = allFeatures;
            this.featureMap = new EnumMap<FeatureField, FeatureItem<D>>(FeatureField.class);
            this.visibleFeatures = visibleFeatures;
            // Dispatches to the subclass setDevice, so every field it reads must already be
            // assigned above; this first call draws the initial badges and list.
            setDevice(device);

            rowView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The header is disabled so repeated taps do not open the tabs twice; onResume
                    // re-enables it.
                    getHeaderView(DeviceAdapter.this).setEnabled(false);
                    activity.launchDiscoveryTabs(activity);
                }
            });

            toggleButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (isExpanded())
                    {
                        collapse();
                    }
                    else
                    {
                        expand();
                    }
                }
            });

            titleView.setOnLongClickListener(new View.OnLongClickListener()
            {

                @SuppressLint("NewApi")
                @Override
                public boolean onLongClick(View v)
                {
                    // check for pre-condition
                    if (DeviceAdapter.this.device != null)
                    {
                        // The title gets a highlight colour and a 1.2 vertical scale while the
                        // rename dialog is up; resetHighlight restores the accent colour and a
                        // scale of 1.
                        DeviceAdapter.getTitleView(DeviceAdapter.this).setTextColor(0xFF66FF00);
                        DeviceAdapter.getTitleView(DeviceAdapter.this).setScaleY(1.2f);
                        ViewGroup rootView = (ViewGroup) v.getRootView();
                        DeviceAdapter.this.activity.showRenameDialog(DeviceAdapter.this.device.getFriendlyName(), rootView);
                    }

                    // indicates no more processing is needed
                    return true;
                }
            });

            // Attached last, after setDevice has already filled visibleFeatures.
            listView.setAdapter(this);
        }

        static View getHeaderView(DeviceAdapter adapter)
        {
            return adapter.rowView;
        }

        static TextView getTitleView(DeviceAdapter adapter)
        {
            return adapter.titleView;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public void resetHighlight()
        {
            titleView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            titleView.setScaleY(1.0f);
        }

        @Override
        public View getRowView()
        {
            return rowView;
        }

        /**
         * When both the old and new device are null, the list is cleared and redrawn only while
         * featureMap is empty; otherwise nothing happens. Any other case stores the new device,
         * rebuilds or clears the map and redraws, so setting the same non-null device again still
         * rebuilds the list.
         */
        protected void changeDevice(final D newDevice)
        {
            if (device == null && newDevice == null)
            {
                if (!featureMap.isEmpty())
                {
                    return;
                }
                clearFeatures();
            }
            else
            {
                device = newDevice;
                featureMap.clear();
                if (device != null)
                {
                    buildFeatures();
                }
                else
                {
                    clearFeatures();
                }
            }
            refreshList();
        }

        /**
         * Every feature in allFeatures updates its badge, not only the visible ones, so
         * unavailable features hide their badges. A null device disables the toggle and forces the
         * row collapsed before refreshList picks its animation.
         */
        protected void bindFeatures()
        {
            for (FeatureItem<D> feature : allFeatures)
            {
                feature.updateBadge(activity, device, rowView);
            }

            if (device != null)
            {
                toggleButton.setEnabled(true);
            }
            else
            {
                toggleButton.setEnabled(false);
                expanded = false;
            }

            // The icon follows the expanded state after any forced collapse above.
            toggleButton.setImageResource(isExpanded() ? R.drawable.expand_close : R.drawable.expand_open);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // Positions are bounded by visibleFeatures, the list backing this adapter.
            if (position >= visibleFeatures.size())
            {
                throw new AssertionError("position is out of visible device feature count");
            }

            // A recycled item view is reused; renderItem overwrites its icon and text.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(activity).inflate(R.layout.rowview_device_feature, null, true);
            }
            visibleFeatures.get(position).renderItem(activity, device, convertView);
            return convertView;
        }

        /**
         * Does nothing when already expanded, so a repeated call restarts no animation; collapse
         * below works the same way.
         */
        protected void expand()
        {
            if (!expanded)
            {
                expanded = true;
                refreshList();
            }

        }

        public boolean isExpanded()
        {
            return expanded;
        }

        protected void collapse()
        {
            if (expanded)
            {
                expanded = false;
                refreshList();
            }

        }

        /**
         * A feature enters the map only when available for the device, and for SMB printer types
         * the colour and duplex features are left out even then. Only called with a non-null
         * device, because it calls isSmbPrinterType on it.
         */
        protected void buildFeatures()
        {
            featureMap.clear();
            for (FeatureItem<D> feature : allFeatures)
            {
                if(feature.isAvailable(device))
                   if ( ! ((device.isSmbPrinterType() && (feature instanceof ColorFeature || feature instanceof DuplexFeature))))
                      featureMap.put(feature.feature, feature);

            }
        }

        protected void clearFeatures()
        {
            featureMap.clear();
        }

        /**
         * Rebuilds visibleFeatures from the map, updates the badges, then animates the list to its
         * new height.
         */
        protected void refreshList()
        {
            // current height, the start of the collapse animation
            int height = listView.getHeight();

            visibleFeatures.clear();
            for (FeatureItem<D> feature : featureMap.values())
            {
                visibleFeatures.add(feature);
            }
            bindFeatures();

            Animation anim;
            float deltaHeight;

            deltaHeight = activity.getResources().getDimensionPixelSize(R.dimen.rowheight_item_feature);

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // Target height when expanded: one item row per visible feature, for example 3
            // features at 48 px give 144 px.
            int expandedHeight = (int) deltaHeight * visibleFeatures.size();
            // Reapplying the unchanged params requests a new layout of the list.
            listView.setLayoutParams(params);

            if (isExpanded())
            {
                // Expanding grows the list from 0 to expandedHeight; collapsing shrinks it by its
                // captured height, for example from 144 by -144 down to 0.
                anim = new HeightAnimation(listView, expandedHeight, 0);
            }
            else
            {
                anim = new HeightAnimation(listView, -height, height);
            }
            anim.setDuration(300);
            // Any running animation is dropped first so a quick second toggle starts from the
            // height captured above.
            listView.clearAnimation();
            listView.startAnimation(anim);

            notifyDataSetChanged();
        }





    }

    /**
     * On each frame sets the target's layout height to startHeight + heightDelta *
     * interpolatedTime and requests a layout; willChangeBounds reports that the animation resizes
     * the view.
     */
    public static class HeightAnimation extends Animation
    {
        final int heightDelta;
        int startHeight;
        View target;

        public HeightAnimation(View target, int heightDelta, int startHeight)
        {
            this.target = target;
            this.heightDelta = heightDelta;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            int newHeight;

            //note: heightDelta can be negative when shrinking height
            newHeight = (int) (startHeight + heightDelta * interpolatedTime);
            // The layout params are changed directly, so the view keeps the final height, for
            // example 0 after a collapse, once the animation ends.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds()
        {
            return true;
        }
    }

    /**
     * Print rows share the static printFeatures list but get their own visible list per adapter.
     */
    public static class PrintDeviceAdapter extends DeviceAdapter<PrintDevice>
    {

        public PrintDeviceAdapter(
                DiscoveryButtonActivity activity,
                View rowView,
                ListView listView,
                TextView titleView,
                ImageButton toggleButton,
                PrintDevice device)
        {
            super(activity, rowView, listView, titleView, toggleButton, device, printFeatures, new ArrayList<FeatureItem<PrintDevice>>());
        }

        /**
         * Accepts null or a PrintDevice; any other device type throws AssertionError.
         */
        @Override
        public void setDevice(MFPDevice device)
        {
            PrintDevice printDevice;
            if (device == null)
            {
                printDevice = null;
            }
            else if (device instanceof PrintDevice)
            {
                printDevice = (PrintDevice) device;
            }
            else
            {
                throw new AssertionError("WRONG Device Type: Device is not PrintDevice");
            }
            changeDevice(printDevice);
        }

    }

    /**
     * Scan rows share scanFeatures and, like print rows, accept only null or their own device type
     * in setDevice.
     */
    public static class ScanDeviceAdapter extends DeviceAdapter<ScanDevice>
    {

        public ScanDeviceAdapter(
                DiscoveryButtonActivity activity,
                View rowView,
                ListView listView,
                TextView titleView,
                ImageButton toggleButton,
                ScanDevice device)
        {
            super(activity, rowView, listView, titleView, toggleButton, device, scanFeatures, new ArrayList<FeatureItem<ScanDevice>>());
        }

        @Override
        public void setDevice(MFPDevice device)
        {
            ScanDevice scanDevice;
            if (device == null)
            {
                scanDevice = null;
            }
            else if (device instanceof ScanDevice)
            {
                scanDevice = (ScanDevice) device;
            }
            else
            {
                throw new AssertionError("WRONG Device Type: Device is not ScanDevice");
            }
            changeDevice(scanDevice);
        }

    }

    public static class StaplerFeature extends FeatureItem<PrintDevice>
    {

        protected StaplerFeature()
        {
            super(FeatureField.STAPLER);
        }

        @Override
        public void renderItem(Context context, PrintDevice device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);
            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);

            featureIconView.setImageResource(R.drawable.fw_stapled);
            featureTextView.setText(context.getString(R.string.stapled_caption));
        }

        @Override
        public void updateBadge(Context context, PrintDevice device, View rowView)
        {
            ImageView featureBadge = (ImageView) rowView.findViewById(R.id.stapler_badge);
            featureBadge.setVisibility(isAvailable(device) ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Needs capabilities reporting an installed stapler and a manufacturer, detected from the
         * manufacturer and model strings, equal to one of the two accepted MFPManufacturer values;
         * anything else is unavailable.
         */
        @Override
        public boolean isAvailable(PrintDevice device)
        {
            if (device != null)
            {
                PrintCapabilities capabilities = device.getPrintCapabilities();
                if (capabilities != null && capabilities.isStaplerInstalled())
                {
                    MFPDetail.MFPManufacturer mfm = MFPDetail.detectManufacturer(device.getManufacturer(), device.getModel());
                    if (mfm == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA || mfm == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM)
                        return true;
                }
            }
            return false;
        }

    }

    public static class PdfFeature extends FeatureItem<PrintDevice>
    {

        protected PdfFeature()
        {
            super(FeatureField.PDF);
        }

        @Override
        public void renderItem(Context context, PrintDevice device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);
            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);

            featureIconView.setImageResource(R.drawable.pdf_transparent);
            featureTextView.setText(context.getString(R.string.VXResult_PDF));
        }

        @Override
        public void updateBadge(Context context, PrintDevice device, View rowView)
        {
            ImageView featureBadge = (ImageView) rowView.findViewById(R.id.pdf_badge);
            featureBadge.setVisibility(isAvailable(device) ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Decided entirely by the device's IsOnlySupportedImage check; a null device has no PDF
         * feature.
         */
        @Override
        public boolean isAvailable(PrintDevice device)
        {
            if (device != null)
            {
                return device.IsOnlySupportedImage(device);
            }
            return false;
        }

    }

    /**
     * Shared by print and scan rows; it has no header badge, so updateBadge does nothing.
     */
    public static class UrlFeature<D extends MFPDevice> extends FeatureItem<D>
    {

        protected UrlFeature()
        {
            super(FeatureField.URL);
        }

        @Override
        public void renderItem(Context context, D device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);
            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);
            featureIconView.setImageResource(R.drawable.url_image);
            // SMB printer types show their endpoint, other devices their base URL.
            String url = device.isSmbPrinterType() ? device.getEndpoint() : device.getBaseUrl();
            featureTextView.setText(url);
        }

        @Override
        public void updateBadge(Context context, D device, View rowView)
        {
        }

        @Override
        public boolean isAvailable(D device)
        {

            // Any non-null device gets an address line.
            if (device != null)
            {
                return true;
            }
            return false;
        }

    }

    public static class DuplexFeature extends FeatureItem<PrintDevice>
    {

        protected DuplexFeature()
        {
            super(FeatureField.DUPLEX);
        }

        @Override
        public void renderItem(Context context, PrintDevice device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);
            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);
            if (isAvailable(device))
            {
                // Duplex is shown only with an installed duplexer on a model that neither
                // isPhoenix2Model nor isPhoenix3Model matches and for which IsOnlySupportedImage
                // is false; every other case is shown as single-sided.
                if (device.getPrintCapabilities().isDuplexerInstalled() && !MfpDeviceFinder.isPhoenix2Model(device.getModel())
                        && !MfpDeviceFinder.isPhoenix3Model(device.getModel()) && !device.IsOnlySupportedImage(device))
                {
                    featureIconView.setImageResource(R.drawable.fw_duplex);
                    featureTextView.setText(context.getString(R.string.duplex_caption));
                }
                else
                {
                    featureIconView.setImageResource(R.drawable.fw_single);
                    featureTextView.setText(context.getString(R.string.simplex_caption));
                }
                featureIconView.setVisibility(View.VISIBLE);
            }
            else
            {
                featureIconView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void updateBadge(Context context, PrintDevice device, View rowView)
        {
            ImageView featureBadge = (ImageView) rowView.findViewById(R.id.duplex_badge);
            if (isAvailable(device))
            {
                featureBadge.setVisibility(View.VISIBLE);
                // Uses the same duplex-or-single test as renderItem, so the badge and the list
                // line agree.
                featureBadge.setImageResource(device.getPrintCapabilities().isDuplexerInstalled()
                        && !MfpDeviceFinder.isPhoenix2Model(device.getModel())
                        && !MfpDeviceFinder.isPhoenix3Model(device.getModel())
                        && !device.IsOnlySupportedImage(device) ? R.drawable.fw_duplex : R.drawable.fw_single);

                // For SMB printer types execution reaches the line below, so the badge ends
                // hidden; for other devices it stays visible.
                if(!device.isSmbPrinterType())
                return;
            }
            featureBadge.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean isAvailable(PrintDevice device)
        {
            // Available whenever capabilities are known, whether or not a duplexer is installed;
            // the render methods then choose duplex or single.
            return device != null && device.getPrintCapabilities() != null;
        }

    }

    public static class ColorFeature extends FeatureItem<PrintDevice>
    {

        protected ColorFeature()
        {
            super(FeatureField.COLOR);
        }

        @Override
        public void renderItem(Context context, PrintDevice device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);

            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);
            // Only reached for listed items, and the colour item is listed only after isAvailable
            // has confirmed non-null capabilities.
            PrintCapabilities capabilities = device.getPrintCapabilities();

            featureIconView.setVisibility(View.VISIBLE);

            if (capabilities.isColorSupported())
            {
                featureIconView.setImageResource(R.drawable.fw_color);
                featureTextView.setText(context.getString(R.string.color_caption));
            }
            else
            {
                featureIconView.setImageResource(R.drawable.fw_monochrome);
                featureTextView.setText(context.getString(R.string.monochrome_caption));
            }
        }

        @Override
        public void updateBadge(Context context, PrintDevice device, View rowView)
        {
            ImageView featureBadge = (ImageView) rowView.findViewById(R.id.color_badge);

            if (device != null && isAvailable(device) )
            {
                PrintCapabilities capabilities = device.getPrintCapabilities();
                featureBadge.setImageResource(capabilities.isColorSupported() ? R.drawable.fw_color : R.drawable.fw_monochrome);
                featureBadge.setVisibility(View.VISIBLE);

                // As with duplex, SMB printer types fall through to the hide below, so the badge
                // stays visible only for other devices.
                if(!device.isSmbPrinterType())
                return;
            }
            featureBadge.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean isAvailable(PrintDevice device)
        {
            // Eco-friendly devices hide colour unless blue toner is supported: not eco gives true,
            // eco with blue toner gives true, eco without blue toner gives false.
            if (device != null)
            {
                PrintCapabilities capabilities = device.getPrintCapabilities();
                // if Blue Toner and Eco Friendly, leave color enabled.
                if (capabilities != null && (!capabilities.isEcoFriendlySupported() || capabilities.isBlueTonerSupported()))
                {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Any selected scan device shows the colour icon and line; no capability is checked.
     */
    public static class ScanColorFeature extends FeatureItem<ScanDevice>
    {

        protected ScanColorFeature()
        {
            super(FeatureField.COLOR);
        }

        @Override
        public void renderItem(Context context, ScanDevice device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);
            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);

            featureIconView.setImageResource(R.drawable.fw_color);
            featureTextView.setText(context.getString(R.string.color_caption));
        }

        @Override
        public void updateBadge(Context context, ScanDevice device, View rowView)
        {
            ImageView featureBadge = (ImageView) rowView.findViewById(R.id.color_badge);
            int visibility = View.INVISIBLE;

            if (device != null)
            {
                featureBadge.setImageResource(R.drawable.fw_color);
                visibility = View.VISIBLE;
            }
            featureBadge.setVisibility(visibility);
        }

        @Override
        public boolean isAvailable(ScanDevice device)
        {
            return device != null;
        }

    }

    public static class EcoFeature extends FeatureItem<PrintDevice>
    {

        protected EcoFeature()
        {
            super(FeatureField.ECO);
        }

        @Override
        public void renderItem(Context context, PrintDevice device, View rowView)
        {
            ImageView featureIconView = (ImageView) rowView.findViewById(R.id.feature_icon);
            TextView featureTextView = (TextView) rowView.findViewById(R.id.feature_text);
            featureIconView.setImageResource(R.drawable.fw_eco);
            featureTextView.setText(context.getString(R.string.eco_caption));
        }

        @Override
        public void updateBadge(Context context, PrintDevice device, View rowView)
        {
            ImageView featureBadge = (ImageView) rowView.findViewById(R.id.eco_badge);
            featureBadge.setVisibility(isAvailable(device) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean isAvailable(PrintDevice device)
        {
            // Follows isEcoFriendlySupported; missing capabilities count as unsupported.
            if (device != null)
            {
                PrintCapabilities capabilities = device.getPrintCapabilities();
                if (capabilities != null)
                {
                    return capabilities.isEcoFriendlySupported();
                }
            }
            return false;
        }
    }

    /**
     * Draws the row header: device icon, friendly name, state text and the unselected label. It is
     * never available, so it never reaches the expanded list and getView never calls its
     * renderItem.
     */
    public static class DeviceItemFeature<D extends MFPDevice> extends FeatureItem<D>
    {

        protected DeviceItemFeature()
        {
            super(FeatureField.DEVICE);
        }

        @Override
        public void renderItem(Context context, D device, View rowView)
        {
            throw new AssertionError("Device feature is not applicable to items");
        }

        @Override
        public void updateBadge(Context context, D device, View rowView)
        {
            ImageView featureDeviceIcon = (ImageView) rowView.findViewById(R.id.device_icon);
            TextView featureDeviceFriendlyName = (TextView) rowView.findViewById(R.id.device_friendly_name);
            TextView featureDeviceState = (TextView) rowView.findViewById(R.id.device_state);
            TextView featureDeviceUnselected = (TextView) rowView.findViewById(R.id.device_unselected);
            ImageView featureDragonLnic = (ImageView) rowView.findViewById(R.id.dragon_lnic_icon);

            // Reads the static configuration saved in onCreate, so the night mode is the one seen
            // when an activity was last created.
            int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (device != null)
            {
                int resourceId = R.drawable.ic_devicelist_color;
                switch (currentNightMode)
                {
                    // The empty NIGHT_NO block falls through to the UNDEFINED case, so both use
                    // the light icon.
                    case Configuration.UI_MODE_NIGHT_NO:{}
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    {
                        resourceId = R.drawable.ic_devicelist_color;
                        break;
                    }
                    case Configuration.UI_MODE_NIGHT_YES:
                    {
                        resourceId = R.drawable.ic_devicelist_color_dark;
                        break;
                    }
                }
                DeviceStatus status = device.getDeviceStatus();

                Constants.DPWSState dpwsState = status.getDPWSState();

                // An isGoogleEvlaTraDevice device throws here, so such a device must never be
                // drawn in a row.
                if (device.isGoogleEvlaTraDevice())
                {
                    throw new AssertionError("Google Cloud Printing is deprecated and not supported");
                }
                else
                {
                    // Icon precedence: a print device whose primary state reason is MediaJam gets
                    // the warning icon and a YELLOW state colour; a non-print device with MediaJam
                    // among its reasons gets the error icon and RED; otherwise RED and YELLOW
                    // colour states pick the error and warning icons, and any other state keeps
                    // the plain icon. The jam branches change the device's DPWSState colour as a
                    // side effect.
                    if (device instanceof PrintDevice && status.getPrimaryStateReason().equalsIgnoreCase(Constants.DPWSState.MediaJam.toString()))
                    {
                        status.getDPWSState().setColor(Constants.ColorState.YELLOW);
                        // These switches have no UNDEFINED case, so in that mode the plain light
                        // icon chosen above stays.
                        switch (currentNightMode)
                        {
                            case Configuration.UI_MODE_NIGHT_NO:
                            {
                                resourceId = R.drawable.ic_devicelist_color_warning;
                                break;
                            }
                            case Configuration.UI_MODE_NIGHT_YES:
                            {
                                resourceId = R.drawable.ic_devicelist_color_dark_warning;
                                break;
                            }
                        }
                    }
                    else if (!(device instanceof PrintDevice) && status.getStateReasons().contains(Constants.DPWSState.MediaJam.toString()))
                    {
                        status.getDPWSState().setColor(Constants.ColorState.RED);
                        switch (currentNightMode)
                        {
                            case Configuration.UI_MODE_NIGHT_NO:
                            {
                                resourceId = R.drawable.ic_devicelist_color_error;
                                break;
                            }
                            case Configuration.UI_MODE_NIGHT_YES:
                            {
                                resourceId = R.drawable.ic_devicelist_color_dark_error;
                                break;
                            }
                        }
                    }
                    else if (dpwsState.getColorState() == Constants.ColorState.RED)
                    {
                        switch (currentNightMode)
                        {
                            case Configuration.UI_MODE_NIGHT_NO:
                            {
                                resourceId = R.drawable.ic_devicelist_color_error;
                                break;
                            }
                            case Configuration.UI_MODE_NIGHT_YES:
                            {
                                resourceId = R.drawable.ic_devicelist_color_dark_error;
                                break;
                            }
                        }
                    }
                    else if (dpwsState.getColorState() == Constants.ColorState.YELLOW)
                    {
                        switch (currentNightMode)
                        {
                            case Configuration.UI_MODE_NIGHT_NO:
                            {
                                resourceId = R.drawable.ic_devicelist_color_warning;
                                break;
                            }
                            case Configuration.UI_MODE_NIGHT_YES:
                            {
                                resourceId = R.drawable.ic_devicelist_color_dark_warning;
                                break;
                            }
                        }
                    }
                }

                featureDeviceIcon.setImageResource(resourceId);
                featureDeviceIcon.setVisibility(View.VISIBLE);
                featureDeviceFriendlyName.setText(device.getFriendlyName());
                featureDeviceFriendlyName.setVisibility(View.VISIBLE);

                // The state text comes from the string resource attached to the DPWSState.
                featureDeviceState.setText(context.getString(dpwsState.getResourceId()));

                featureDeviceState.setVisibility(View.VISIBLE);
                featureDeviceUnselected.setVisibility(View.INVISIBLE);
                if(device.isDP3DragonLNIC())
                {
                    featureDragonLnic.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // With no device the unselected icon follows the night mode; an undefined mode
                // leaves the icon view unchanged.
                switch (currentNightMode)
                {
                    case Configuration.UI_MODE_NIGHT_NO:
                    {
                        featureDeviceIcon.setImageResource(R.drawable.ic_devicelist_unselected);
                        break;
                    }
                    case Configuration.UI_MODE_NIGHT_YES:
                    {
                        featureDeviceIcon.setImageResource(R.drawable.ic_devicelist_unselected_dark);
                        break;
                    }
                }
                featureDeviceFriendlyName.setText(context.getString(R.string.con_noselected_count));
                featureDeviceState.setText("");
                featureDeviceState.setVisibility(View.INVISIBLE);

                featureDeviceUnselected.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public boolean isAvailable(D device)
        {
            return false;
        }
    }

    /**
     * One feature shown two ways: as a badge in the row header through updateBadge and as a line
     * in the expanded list through renderItem, with isAvailable deciding the list entry. The
     * constructor and abstract methods are package-private, so subclasses must live in this
     * package.
     */
    public abstract static class FeatureItem<D extends MFPDevice>
    {

        /**
         * Key under which DeviceAdapter stores the feature in its EnumMap.
         */
        public final FeatureField feature;

        FeatureItem(FeatureField feature)
        {
            this.feature = feature;
        }

        abstract void renderItem(Context context, D device, View rowView);

        abstract void updateBadge(Context context, D device, View rowView);

        abstract boolean isAvailable(D device);
    }

    /**
     * Hides the badge view with the given id in rows where that feature is not offered; it is
     * never available, so renderItem is never reached through getView.
     */
    public static class IconOnlyFeature<D extends MFPDevice> extends FeatureItem<D>
    {

        private int iconId;

        protected IconOnlyFeature(FeatureField feature, int iconId)
        {
            super(feature);
            this.iconId = iconId;
        }

        @Override
        public void renderItem(Context context, D device, View rowView)
        {
            throw new AssertionError("Null device feature is not applicable to items");
        }

        @Override
        public void updateBadge(Context context, D device, View rowView)
        {
            ImageView featureIcon = (ImageView) rowView.findViewById(iconId);
            featureIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean isAvailable(D device)
        {
            return false;
        }
    }

    /**
     * Declaration order sets the order of lines in the expanded list.
     */
    public enum FeatureField
    {

        DEVICE,
        COLOR,
        ECO,
        DUPLEX,
        STAPLER,
        PDF,
        URL
    }

    /**
     * Implemented by DeviceAdapter; setDevice accepts null for the unselected state.
     */
    public interface RowController
    {

        void setDevice(MFPDevice device);

        void resetHighlight();

        View getRowView();
    }

    /**
     * Returned by getFeatureHost; getRowController may return null, and every caller here checks
     * for that.
     */
    public interface RowHostProvider
    {

        RowController getRowController();
    }
}
