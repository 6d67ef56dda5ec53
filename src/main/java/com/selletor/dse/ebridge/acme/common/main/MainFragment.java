/*
 * The scan page of the main pager. Two buttons open the scan settings screen or the photo document
 * screen once a permission is granted, and a discovery row lists scanners. setupDiscovery acts
 * only when the host is MainActivity: it registers this fragment as the scan workflow, builds the
 * row controller from this layout's views and asks the host to refresh devices. Clicks are ignored
 * unless the host pager shows page 1, and the clicked id is saved to preferences before the
 * permission check.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.capture.PhotoDocumentActivity;
import com.selletor.dse.ebridge.acme.common.capture.ScanSettingsActivity;
import com.selletor.dse.ebridge.acme.common.discovery.DiscoveryButtonActivity;

public class MainFragment extends Fragment implements View.OnClickListener, DiscoveryButtonActivity.RowHostProvider {
    private static final String LOG_TAG = MainScreenFragment.class.getSimpleName();

    /**
     * Inflated in onCreateView. setupDiscovery and bindButtons look up views in it, so they must
     * run after inflation.
     */
    private View rootView;
    /**
     * Built by setupDiscovery. onStart and onResume rebuild it while it is still null.
     */
    private DiscoveryButtonActivity.RowController discoveryButton;
    private ViewPager2 viewPager;
    /**
     * Opened in onCreateView. onClick writes the CheckPermissionButtonId key to it.
     */
    private SharedPreferences prefs; //sharedPrefPermissionRequest

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutIds.fragmentMainScan, container, false);

        // getActivity() is the host activity; the pager belongs to it, not to this fragment's view.
        this.viewPager = (ViewPager2) getActivity().findViewById(ViewIds.mainPager);
        // Runs after rootView is inflated, because it looks up the scanner row views in it.
        setupDiscovery();    // discovery button Setup for Scanner
        bindButtons();
        prefs = getActivity().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (discoveryButton == null)
            setupDiscovery();    // discovery button Setup for Scanner
        // The device row is re-enabled each time the fragment resumes.
        View rowView = discoveryButton.getRowView();
        if (rowView != null)
            rowView.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (discoveryButton == null)
            setupDiscovery();    // discovery button Setup for Scanner
    }

    private void bindButtons() {
        Button scan = (Button) rootView.findViewById(ViewIds.photoDocumentButton);
        scan.setOnClickListener(this);

        Button fileScan = (Button) rootView.findViewById(ViewIds.scanSettingsButton);
        fileScan.setOnClickListener(this);
    }

    private void setupDiscovery() {
        FragmentActivity activity = this.getActivity();
        // With any other host nothing is registered and the controller stays null.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setScanWorkflow(this);
            View baseRow = rootView.findViewById(ViewIds.scannerRow);
            ListView deviceListView = (ListView) rootView.findViewById(ViewIds.scannerList);
            TextView deviceTitle = (TextView) rootView.findViewById(ViewIds.scannerTitle);
            ImageButton settingsButton = (ImageButton) rootView.findViewById(ViewIds.scannerSettingsButton);
            // The host is also cast to DiscoveryButtonActivity, so MainActivity must be one. The
            // controller gets this layout's scanner row, list, title and settings button, and null
            // as its last argument.
            discoveryButton = new DiscoveryButtonActivity.ScanDeviceAdapter((DiscoveryButtonActivity) activity,
                    baseRow, deviceListView, deviceTitle, settingsButton, null);
            ((MainActivity) activity).refreshDevice();
        }
    }

    @Override
    public DiscoveryButtonActivity.RowController getRowController() {
        // Gives the host access to the row controller, which is null until setupDiscovery has
        // built it.
        return this.discoveryButton;
    }

    @Override
    public void onClick(View v) {
        // only react while the scan page is shown
        if (viewPager.getCurrentItem() != 1) {
            // Pages other than index 1 return before anything is saved or requested.
            return;
        }
        int id = v.getId();
        // updating check permission click id in shared preference
        prefs.edit().putInt("CheckPermissionButtonId", id).apply();

        // The id was stored above whether or not the permission is granted.
        FileUtils.logWithCaller("Main screen scan item click id = " + id);
        // request permission
        int permissionType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 23 : 24;
        // With the permission, each button starts its screen and returns. Without it, control
        // falls through to requestPermission for the same type. Any other id returns without a
        // request.
        if (id == ViewIds.scanSettingsButton) {
            if (AppUtils.hasPermission(getContext(), permissionType)) {
                Intent intent = new Intent(getContext(), ScanSettingsActivity.class);
                startActivity(intent);
                return;
            }
        } else if (id == ViewIds.photoDocumentButton) {
            if (AppUtils.hasPermission(getContext(), permissionType)) {
                Intent intent = new Intent(getContext(), PhotoDocumentActivity.class);
                startActivity(intent);
                return;
            }
        } else {
            return;
        }
        // Reached only for the two known buttons when the permission is missing.
        AppUtils.requestPermission(getActivity(), permissionType);
    }
}
