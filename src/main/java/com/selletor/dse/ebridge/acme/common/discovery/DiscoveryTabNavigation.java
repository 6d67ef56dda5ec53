/*
 * Hosts the device-discovery screen: a ViewPager2 with three tabs, or four when the device has NFC
 * with host card emulation, tied to a TabLayout, plus NFC handover and Wi-Fi Direct tracking. The
 * adapter creates each page fragment and keeps it by position. The activity reaches pages through
 * getFragmentAt to save the last used tab in onPause, restore it in initPager and hand devices
 * found by NFC to the visible page. onNdefMessage runs a HandoverConnectTask on a worker thread
 * behind a progress dialog. onResume registers a receiver that mirrors the Wi-Fi P2P connection
 * into shared preferences, and onPause unregisters it. onCreate must read the intent extras before
 * initTabs, because initPager depends on printWorkflow.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import app.evlatra.AppUtils;
import hce.HceFragment;
import logging.Logger;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;
import ui.LoadingDialog;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.nfc.HandoverConnectTask;
import com.selletor.dse.ebridge.acme.common.nfc.NdefReceiver;
import com.selletor.dse.ebridge.acme.common.nfc.NfcActivity;

import java.net.InetAddress;

/**
 * Activity that hosts the discovery tabs and handles NFC handover.
 */
public class DiscoveryTabNavigation extends NfcActivity implements NdefReceiver {

    /**
     * Sizes the adapter's fragment array; position 3, the card-emulation tab, is the highest index
     * the adapter fills.
     */
    private static final int MAX_TABS = 4;

    /**
     * Read from the "PrintWorkflow" extra in onCreate; it picks PRINTER or SCANNER for handover
     * and which global-state device must exist before the last tab is restored or saved.
     */
    private boolean printWorkflow;
    private boolean wifiDirectOverride;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     */
    private WifiP2pReceiver connectivityReceiver;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel wifiP2pChannel;
    /**
     * Null until setDiscoveryListener is called; onRequestPermissionsResult calls startScan on it
     * after request 100 is granted.
     */
    private SmbPrintDiscoveryFragment discoveryListener;

    /**
     * Null until onCreateOptionsMenu runs, so code that touches it before then must check or
     * catch.
     */
    public MenuItem refreshMenuItem;

    private ViewPager2 viewPager;
    private TabPagerAdapter pagerAdapter;
    private Dialog progressDialog;

    /**
     * viewPager must be found before initPager sets its adapter. Attaching the mediator creates
     * one tab per adapter item, so the custom-view loop below runs only after attach.
     */
    private void initTabs() {
        viewPager = findViewById(Ids.viewPager);

        DiscoveryTabNavigation navigation = this;
        TabLayout discoveryTabs = findViewById(Ids.discoveryTabs);
        initPager(discoveryTabs);
        new TabLayoutMediator(discoveryTabs, viewPager, (tab, position) -> {
            navigation.setTabText(tab, position);
        }).attach();
        discoveryTabs.setVisibility(View.VISIBLE);
        // The tab count equals getItemCount at attach time, which is 3 or 4.
        for (int i = 0; i < discoveryTabs.getTabCount(); i++) {
            TextView tab = (TextView) LayoutInflater.from(this).inflate(Layouts.tabItemLayout, null);
            discoveryTabs.getTabAt(i).setCustomView(tab);
        }

        discoveryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppUtils.hideKeyboardForActivity(DiscoveryTabNavigation.this);
                viewPager.setCurrentItem(tab.getPosition());
                // Page 1 is the DiscoveryTabFragment. WIFI_FRAGMENT records whether that page is
                // showing. WIFI_REFRESH, which defaults to true, picks the refresh item's
                // visibility and the inner tab. If the menu item is still null or the page can't
                // be found, the exception ends the handler and the inner tab stays as it was.
                if (tab.getPosition() == 1) {
                    m_AppPrefs.edit().putBoolean("WIFI_FRAGMENT", true).apply();
                    DiscoveryTabFragment discoveryTabFragment = (DiscoveryTabFragment) pagerAdapter.getFragmentAt(1);
                    if (m_AppPrefs.getBoolean("WIFI_REFRESH", true)) {
                        try {
                            refreshMenuItem.setVisible(true);
                            discoveryTabFragment.selectTab(Ids.refreshTab);
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        try {
                            refreshMenuItem.setVisible(false);
                            discoveryTabFragment.selectTab(Ids.noRefreshTab);
                        } catch (Exception e) {
                            return;
                        }
                    }
                } else {
                    // Before the options menu is created there is no item to hide yet;
                    // onCreateOptionsMenu sets its visibility from the current tab.
                    if (refreshMenuItem != null) refreshMenuItem.setVisible(false);
                    m_AppPrefs.edit().putBoolean("WIFI_FRAGMENT", false).apply();
                }
            }
        });
    }

    /**
     * Positions 0 to 2 get their own titles; any other position, in practice the card-emulation
     * tab at 3, gets the fourth title.
     */
    private void setTabText(TabLayout.Tab tab, int position) {
        String title;

        switch (position) {
            case 0:
                title = getString(Strings.tabTitleFirst);
                break;
            case 1:
                title = getString(Strings.tabTitleSecond);
                break;
            case 2:
                title = getString(Strings.tabTitleThird);
                break;
            default:
                title = getString(Strings.tabTitleFourth);
        }

        tab.setText(title);
    }

    private void initPager(TabLayout discoveryTabs) {
        pagerAdapter = new TabPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With at most four pages, a limit of 4 keeps every page alive, so getFragmentAt can reach
        // any of them.
        viewPager.setOffscreenPageLimit(4);

        // Without a device for the current workflow, the restore is skipped and the pager stays on
        // page 0.
        if (printWorkflow) {
            if (mGlobalState.getPrintDevice() == null) {
                return;
            }
        } else {
            if (mGlobalState.getScanDevice() == null) {
                return;
            }
        }

        // Maps the stored discovery type to the tab that shows it.
        int lastUsedPref = m_AppPrefs.getInt("last used tab pref key", 0);
        // The stored value is what onPause saved. Values 1 and 2 both land on page 1, 3 lands on
        // page 2 and 4 on page 3; for example, a stored 2 opens page 1. Any unknown value leaves
        // page 0.
        switch (lastUsedPref) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(1);
                break;
            case 3:
                viewPager.setCurrentItem(2);
                break;
            case 4:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }
    /**
     * Keeps each fragment it creates in an array by position, so the activity can call into the
     * live pages.
     */
    private class TabPagerAdapter extends FragmentStateAdapter {
        /**
         * A starting value only; getItemCount recomputes it on every call.
         */
        private int itemCount = 3;
        private Fragment[] fragments = new Fragment[MAX_TABS];

        public TabPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    fragments[position] = new MfpListFragment();
                    break;
                case 1:
                    fragments[position] = new DiscoveryTabFragment();
                    break;
                case 2:
                    fragments[position] = new SmbPrintDiscoveryFragment();
                    break;
                // Position 3 gets the card-emulation fragment only when both NFC checks pass.
                // Otherwise the count drops to 3 and the page-0 entry is returned; getItemCount
                // already reports 3 in that case, so position 3 is normally never requested.
                default:
                    if (AppUtils.hasNfcService(getApplicationContext())
                            && AppUtils.hasNfcHceFeature(getApplicationContext())) {
                        fragments[position] = new HceFragment();
                        itemCount = 4;
                    } else {
                        itemCount = 3;
                        return fragments[0];
                    }
                    break;

            }

            return fragments[position];
        }

        /**
         * Returns null when the page was neither created in this instance nor restored. A position
         * outside 0 to 3 throws from the array access.
         */
        public Fragment getFragmentAt(int position) {
            // After the activity is rebuilt the adapter restores its pages without createFragment;
            // those are found under the tag the adapter gives them.
            return fragments[position] != null ? fragments[position]
                    : getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
        }

        /**
         * Recomputed on every call, so the page count follows the current NFC and card-emulation
         * checks: 4 when both pass, otherwise 3.
         */
        @Override
        public int getItemCount() {
            itemCount =
                    AppUtils.hasNfcService(getApplicationContext())
                            && AppUtils.hasNfcHceFeature(getApplicationContext())
                            ? 4
                            : 3;
            return itemCount;
        }
    }

    /**
     * One LoadingDialog is created lazily and reused for every handover.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }

        progressDialog.show();
    }

    /**
     * Clears the three keys that WifiP2pReceiver writes, so readers see no P2P link and no
     * group-owner address.
     */
    private void resetWifiP2pPrefs() {
        m_AppPrefs.edit().putBoolean("WifiP2p", false).apply();
        m_AppPrefs.edit().putString("WifiP2pAddress", "").apply();
        m_AppPrefs.edit().putBoolean("groupOwnerAddress", false).apply();
    }

    /**
     * Only valid after showProgressDialog has created the dialog; onNdefMessage shows it before
     * any callback can run.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    public void setDiscoveryListener(SmbPrintDiscoveryFragment listener) {
        discoveryListener = listener;
    }

    /**
     * Builds the inputs for the handover task, shows the progress dialog and starts the task on
     * its own thread. Results come back through the callback, which dismisses the dialog and
     * either reports the error or passes the device to the current page.
     */
    @Override
    public void onNdefMessage(byte[] ndefMessage) {

        boolean wifiDirectOff = AppUtils.getBooleanPreference(this, Strings.prefKeyWifiDirect);

        // The intent override allows Wi-Fi Direct regardless of the preference.
        if (wifiDirectOverride) {
            wifiDirectOff = false;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // The SSID saved by an earlier Wi-Fi Direct handover is passed to the task. The
        // "Disconnecting from WiFiDirect" marker is cleared from preferences and sent as an empty
        // string.
        String previousWifiDirect = m_AppPrefs.getString("wifi_direct_ssid", "");
        if (previousWifiDirect.equals("Disconnecting from WiFiDirect"))
        {
            m_AppPrefs.edit().putString("wifi_direct_ssid", "").apply();
            previousWifiDirect = "";
        }
        HandoverConnectTask.HandoverCallback callback = new HandoverConnectTask.HandoverCallback() {
            @Override
            public void onFailure(String message) {
                Logger.logError("Failed to connect: " + message);
                dismissProgressDialog();
                String errorMessage = AppUtils.getErrorMessage(DiscoveryTabNavigation.this,
                        message);

                // The error toast is suppressed only when the message equals "WiFi Direct network
                // not available", ignoring case, and the Wi-Fi Direct preference is false.
                if (!message.equalsIgnoreCase("WiFi Direct network not available") || AppUtils.getBooleanPreference(getApplicationContext(), Strings.prefKeyWifiDirect))
                    AppUtils.showToastOnUiThread(DiscoveryTabNavigation.this, errorMessage);
            }

            @Override
            public void onSuccess(MFPDevice device, boolean wifiDirect) {
                // The work is posted to the UI thread because it touches the pager, the dialog and
                // fragment views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        int currentTab = viewPager.getCurrentItem();
                        BaseDiscoveryFragment fragment;
                        // Saving the SSID here lets the next handover send it as
                        // previousWifiDirect.
                        if (wifiDirect) m_AppPrefs.edit().putString("wifi_direct_ssid", wifiManager.getConnectionInfo().getSSID()).apply();
                        // Pages 0 and 2 cast directly. Page 1 is a DiscoveryTabFragment, so the
                        // cast fails and the fallback uses its currently shown inner fragment.
                        try {
                            fragment = (BaseDiscoveryFragment) pagerAdapter.getFragmentAt(currentTab);
                        } catch (Exception ignore) {
                            fragment = (BaseDiscoveryFragment) ((DiscoveryTabFragment) pagerAdapter.getFragmentAt(currentTab)).getCurrentFragment();
                        }

                        boolean authRequired = AppUtils.getBooleanPreference(
                                DiscoveryTabNavigation.this, Strings.prefKeyAuthRequired);

                        // The NFC flag mirrors the wifiDirect result, so a device reached without
                        // Wi-Fi Direct is not marked as added through NFC.
                        device.setAddedThroughNFC(wifiDirect);

                        fragment.onDeviceSelected(device, authRequired, wifiDirect);
                    }
                });
            }
        };

        MFPDevice.Type type = printWorkflow
                ? MFPDevice.Type.PRINTER
                : MFPDevice.Type.SCANNER;

        // The dialog is shown before the thread starts, so either callback always has a dialog to
        // dismiss.
        showProgressDialog();

        Thread handoverThread = new Thread(new HandoverConnectTask(
                ndefMessage,
                wifiManager,
                connectivityManager,
                wifiDirectOff,
                type,
                previousWifiDirect,
                callback));
        handoverThread.start();
    }

    /**
     * The intent extras are read before initTabs because initPager decides which global-state
     * device to check from printWorkflow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.discoveryLayout);
        initialToolBar(Constants.ActionBarWorkflow.DISCOVERY);

        Intent intent = getIntent();
        if (intent != null) {
            printWorkflow =
                    intent.getBooleanExtra("PrintWorkflow", false);
            wifiDirectOverride =
                    getIntent().getBooleanExtra("intent_override_wifiDirectPref", false);
        }
        initTabs();
    }

    /**
     * Uses the same rule as onTabSelected: the item is visible only on page 1 while WIFI_REFRESH
     * is true, which covers a menu created after the tab was already selected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.discoveryMenu, menu);
        refreshMenuItem = menu.findItem(Ids.actionRefresh);
        refreshMenuItem.setVisible(viewPager.getCurrentItem() == 1 && m_AppPrefs.getBoolean("WIFI_REFRESH", true));
        return true;
    }

    /**
     * Replacing the intent only changes what getIntent returns; printWorkflow and
     * wifiDirectOverride keep the values set in onCreate.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
    }

    /**
     * Pairs with onResume: unregisters the receiver, saves the tab to restore, then stops NFC
     * foreground dispatch.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        DiscoveryTabFragment discoveryTabFragment;
        BaseDiscoveryFragment baseDiscoveryFragment;
        int currentTab = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getFragmentAt(currentTab);
        // The saved value depends on the page type: a plain discovery page saves its discovery
        // type, the tabbed page saves its selected inner tab, and any other page saves nothing.
        // Saving needs the same global-state device that initPager requires for restoring.
        if (hasGlobalState() && fragment instanceof BaseDiscoveryFragment) {

            baseDiscoveryFragment = (BaseDiscoveryFragment) pagerAdapter.getFragmentAt(currentTab);
            m_AppPrefs.edit().putInt("last used tab pref key",
                    baseDiscoveryFragment.getDiscoveryType()).apply();

        } else if (hasGlobalState() && fragment instanceof DiscoveryTabFragment) {
            discoveryTabFragment = (DiscoveryTabFragment) pagerAdapter.getFragmentAt(currentTab);
            m_AppPrefs.edit().putInt("last used tab pref key", discoveryTabFragment.getSelectedTab()).apply();
        }

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);

        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
    }


    /**
     * A grant for request 100 starts the listener's scan. Any denial or empty result shows a
     * camera message, whatever the request code was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 100) {
                discoveryListener.startScan();
            }
        } else {
            String message;
            // True when the user denied but can still be asked again, which gives the rationale
            // text; otherwise the permanently denied text is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA)) {
                message = getString(Strings.cameraPermissionRationale);
            } else {
                message = getString(Strings.cameraPermissionDenied);
            }

            // Display message.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        setNfcMode(1);
        super.onResume();

        // One receiver handles both general connectivity changes and Wi-Fi P2P state changes.
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        networkFilter.addCategory(Intent.CATEGORY_DEFAULT);

        Context context;

        wifiP2pManager =
                (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);

        // A null manager means no Wi-Fi Direct service; the receiver then skips its P2P branch and
        // only runs the no-network check.
        if (wifiP2pManager != null) {
            context = this;

            wifiP2pChannel = wifiP2pManager.initialize(
                    context, getMainLooper(), null);
        }

        connectivityReceiver = new WifiP2pReceiver();

        // From API 34, a receiver registered at runtime must state whether it is exported.
        if (Build.VERSION.SDK_INT >= 34) {
            this.registerReceiver(connectivityReceiver, networkFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(connectivityReceiver, networkFilter);
        }
    }

    /**
     * True when the device for the current workflow, the print device or the scan device, is set
     * in the global state.
     */
    boolean hasGlobalState() {
        if (printWorkflow) {
            if (mGlobalState.getPrintDevice() == null) {
                return false;
            }
        } else {
            if (mGlobalState.getScanDevice() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the preferences WifiP2p, WifiP2pAddress and groupOwnerAddress in step with the Wi-Fi
     * Direct group, and warns when only mobile data or no network is active.
     */
    protected class WifiP2pReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if ((wifiP2pManager != null)) {
                String action = intent.getAction();

                if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                    // A missing extra gives -1, which counts as not enabled and resets the stored
                    // P2P values.
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        // The callback arrives later on the main looper the channel was created
                        // with, not during this onReceive call.
                        wifiP2pManager.requestConnectionInfo(wifiP2pChannel,
                                new WifiP2pManager.ConnectionInfoListener() {
                                    @Override
                                    public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                        String groupOwnerAddress = null;
                                        String shortGroupOwnerAddress = null;
                                        InetAddress address = info.groupOwnerAddress;

                                        if (address != null) {
                                            groupOwnerAddress = address.toString();

                                            shortGroupOwnerAddress = groupOwnerAddress;
                                            if (groupOwnerAddress.contains("/")) {
                                                shortGroupOwnerAddress = groupOwnerAddress
                                                        .substring(1, groupOwnerAddress.length());
                                            }

                                            m_AppPrefs.edit().putBoolean("WifiP2p", true).apply();

                                            m_AppPrefs.edit().putString("WifiP2pAddress", shortGroupOwnerAddress).apply();

                                            // Stores whether this device is the group owner, as
                                            // opposed to the peer.
                                            m_AppPrefs.edit().putBoolean("groupOwnerAddress", info.isGroupOwner).apply();
                                        } else {
                                            resetWifiP2pPrefs();
                                        }
                                    }
                                });
                    } else {
                        resetWifiP2pPrefs();
                    }
                }
            }

            // Shows the toast when there is no active network or the active one is mobile, unless
            // a P2P link is flagged. It reads the flag as it stands now, so a value set by the
            // pending connection-info callback only counts on a later broadcast.
            if ((networkInfo == null && !m_AppPrefs.getBoolean("WifiP2p", false) || (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !m_AppPrefs.getBoolean("WifiP2p", false)))) {
                Toast.makeText(
                        DiscoveryTabNavigation.this,
                        Strings.wifiDisconnectedToast,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
