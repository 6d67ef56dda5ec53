package com.selletor.dse.ebridge.acme.common.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.discovery.WifiDiscoverer;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.discovery.subnet.SubnetSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import res.Ids;

/**
 * The Wi-Fi tab (discovery type 1). It lists the devices that answer the WS-Discovery probe of
 * WifiDiscoverer and, while the subnet range saved by SubnetSettingsActivity is on, those that
 * answer a DeviceProbeTask at each address of that range. The search runs while the tab is
 * resumed and again on the refresh menu item; a tapped row opens the device dialog.
 */
public class WifiDiscoveryFragment extends BaseDiscoveryFragment implements WifiDiscoverer.DeviceListener
{
    private final ArrayList<MFPDevice> devices = new ArrayList<>();
    private DeviceListAdapter adapter;
    private WifiDiscoverer discoverer;
    private ExecutorService subnetProbes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The row click handler reads app, so it is set before any view exists.
        app = (BaseActivity) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragmentMfpList, container, false);
        adapter = new DeviceListAdapter(activity, LayoutIds.deviceListRow, devices);
        ListView listView = (ListView) view.findViewById(ViewIds.deviceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            app.setSelectedDevice(adapter.getItem(position));
            showDeviceDialog(app.getSelectedDevice());
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume starts a fresh search; onPause stops it.
        search();
    }

    @Override
    public void onPause()
    {
        stopSearch();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == Ids.actionRefresh)
        {
            // Stopped first so that the previous discoverer and probe pool end before search
            // replaces them.
            stopSearch();
            search();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The subnet range is stored as a full start address and a full end address with the same
     * prefix; every last octet from the start's to the end's is probed.
     */
    private void search()
    {
        // Cleared before the discoverer starts, so rows of the last search are not mixed with this
        // one.
        devices.clear();
        adapter.notifyDataSetChanged();
        discoverer = new WifiDiscoverer(printMode, this);
        discoverer.start();

        if (SubnetSettingsActivity.isSubnetDiscoveryEnabled(activity))
        {
            String start = getPreferenceString(StringIds.subnetStartAddressKey);
            String end = getPreferenceString(StringIds.subnetEndAddressKey);
            String prefix = start.substring(0, start.lastIndexOf('.') + 1);
            int first = Integer.parseInt(start.substring(prefix.length()));
            int last = Integer.parseInt(end.substring(end.lastIndexOf('.') + 1));
            MFPDevice.Type type = printMode ? MFPDevice.Type.PRINTER : MFPDevice.Type.SCANNER;

            // At most eight probes run at a time. shutdown() below lets queued probes run but
            // takes no more; stopSearch's shutdownNow drops those still queued.
            subnetProbes = Executors.newFixedThreadPool(8);
            for (int octet = first; octet <= last; octet++)
            {
                // Built per address here so that each lambda captures its own final probe.
                final DeviceProbeTask probe = new DeviceProbeTask(prefix + octet, type);
                subnetProbes.execute(() -> {
                    MFPDevice device = probe.call();
                    if (device != null)
                    {
                        onDeviceFound(device);
                    }
                });
            }
            subnetProbes.shutdown();
        }
    }

    private void stopSearch()
    {
        if (discoverer != null)
        {
            discoverer.stop();
        }
        if (subnetProbes != null)
        {
            subnetProbes.shutdownNow();
        }
    }

    /**
     * Called from the discovery threads; a device found twice keeps one row (same endpoint).
     */
    @Override
    public void onDeviceFound(final MFPDevice device)
    {
        // Posted to the UI thread because probes and the discoverer report from their own threads,
        // and the adapter is changed only on the UI thread.
        activity.runOnUiThread(() -> {
            adapter.add(device);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public int getDiscoveryType()
    {
        return 1;
    }
}
