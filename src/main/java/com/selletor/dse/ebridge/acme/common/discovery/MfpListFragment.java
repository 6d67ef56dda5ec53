/*
 * Shows the recently used devices for print or scan mode in a ListView backed by MfpDeviceAdapter.
 * When the view is created, names renamed in one of the application's two device caches are copied
 * into the other, and the cache matching printMode becomes the registry. Tapping a row makes that
 * device the application's selected device and opens the device dialog. That dialog is dismissed
 * in onSaveInstanceState and shown again after recreation or on resume. Each resume also refreshes
 * every listed device on a background thread, writes the results back to the registry and redraws
 * the list.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.evlatra.AppUtils;
import app.discovery.PersistentDeviceCache;
import app.fetch.MfpDeviceFinder;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MfpListFragment extends BaseDiscoveryFragment {

    private MfpDeviceAdapter deviceAdapter;
    private PersistentDeviceCache registry;
    private final String stateKey = "mfpDialog";
    /**
     * Per-instance flag for the same fragment resuming after state saving; after recreation
     * onCreate resets it, and the saved Bundle restores the dialog instead.
     */
    private Boolean dialogWasShowing;
    private ListView listView;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = AppUtils.getGlobalState(this.activity);
        this.app = (BaseActivity) this.activity.getApplication();
        this.dialogWasShowing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentMfpList, container, false);


        // Updating multiple copies of same device in discovery areas
        final PersistentDeviceCache tempRup= ((BaseActivity) this.activity.getApplication()).getRupQueue();
        final PersistentDeviceCache tempRus = ((BaseActivity) this.activity.getApplication()).getRusQueue();

        // Update RUP Devices
        if(this.printMode) {
            for(MFPDevice flag:tempRus.getDeviceList()) {
                if(flag.isMfpRenamed()) {
                    MFPDevice d;
                    for(Iterator<MFPDevice> it = tempRup.getDeviceList().iterator(); it.hasNext();) {
                        d = it.next();
                        if(d.getBaseUrl().equals(flag.getBaseUrl())) {
                            d.setFriendlyName(flag.getFriendlyName());
                            tempRup.saveAsync();
                            break;
                        }
                    }
                }
            }
            this.registry = tempRup;
        } else  {
            // Update RUS Devices
                for(MFPDevice flag:tempRup.getDeviceList()) {
                    if(flag.isMfpRenamed()) {
                        MFPDevice d;
                        for(Iterator<MFPDevice> it = tempRus.getDeviceList().iterator(); it.hasNext();) {
                            d = it.next();
                            if(d.getBaseUrl().equals(flag.getBaseUrl())) {
                                d.setFriendlyName(flag.getFriendlyName());
                                tempRus.saveAsync();
                                break;
                            }
                        }
                    }
            }
            this.registry = tempRus;
        }
        // getDeviceList returns a fresh copy, so this reverse leaves the cache and the shown order
        // as they are.
        Collections.reverse(registry.getDeviceList());
        this.deviceAdapter = new MfpDeviceAdapter(this.activity, LayoutIds.deviceListItem, this.registry);
        this.listView = (ListView) view.findViewById(ViewIds.deviceList);
        this.listView.setAdapter(this.deviceAdapter);
        this.listView.setItemsCanFocus(false);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // i is used as an index into getDevices(), the list the adapter draws from.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MfpListFragment.this.app.setSelectedDevice(MfpListFragment.this.deviceAdapter.getDevices().get(i));
                MfpListFragment.this.showDeviceDialog(MfpListFragment.this.app.getSelectedDevice());
            }
        });
        // Restores the device dialog after recreation, using the flag written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean(this.stateKey, false)) {
            showDeviceDialog(app.getSelectedDevice());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.tracker.setScreenName("discover_recent");
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Bundle bundle = new Bundle();
        bundle.putString("discover_recent", "discover_recent");
        if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(activity)) {
            BaseActivity.analytics.logEvent("action", bundle);
        }

        // dialogWasShowing is set by onSaveInstanceState when the dialog was dismissed for state saving.
        if (deviceDialog != null && dialogWasShowing) {
            deviceDialog.show();
        }

        // Refresh state on background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MFPDevice> deviceList = registry.getDeviceList();
                DPWSRequester requester = new DPWSRequester();
                MfpDeviceFinder deviceFinder = new MfpDeviceFinder(requester);

                for (int i = 0; i < deviceList.size(); i++) {

                    deviceList.set(i, AppUtils.refreshDevice(requester, deviceFinder, deviceList.get(i)));
                    registry.updateIfPresent(deviceList.get(i).getEndpoint(), deviceList.get(i));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
                registry.saveAsync();
            }
        }).start();
        // Checks the row whose endpoint equals the application's current print or scan device and
        // unchecks the rest; with no current device, the checks stay as they were.
        MFPDevice cached = this.printMode ? this.app.getPrintDevice() : this.app.getScanDevice();

        if (cached != null) {
            for (int i = 0; i < this.deviceAdapter.getDevices().size(); i++) {
                if (this.deviceAdapter.getDevices().get(i).getEndpoint().equals(cached.getEndpoint())) {
                    this.listView.setItemChecked(i, true);
                } else {
                    this.listView.setItemChecked(i, false);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag goes into the Bundle for a recreated fragment and into dialogWasShowing for
        // this instance; the dialog is then dismissed, and onCreateView or onResume shows it
        // again.
        if (this.deviceDialog != null && this.deviceDialog.isShowing()) {
            outState.putBoolean(this.stateKey, true);
            this.dialogWasShowing = true;
            this.deviceDialog.dismiss();
        } else {
            this.dialogWasShowing = false;
        }
    }

    @Override
    public int getDiscoveryType() {
        return 0;
    }
}
