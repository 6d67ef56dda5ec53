package com.selletor.dse.ebridge.acme.common.capture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.evlatra.AppUtils;
import app.fetch.MfpDeviceFinder;
import app.res.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.MainActivity;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.printservice.StandInMfp;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mfpstandin.MfpStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The scan jobs' common part: the MFP stand-in selected as the scanner, and the scan screen opened from the start. */
final class ScanJobs {
    static BaseActivity app() {
        return (BaseActivity) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
    }

    private ScanJobs() {
    }

    /** Starts the stand-in (SNMP on 161) with the given pairs of key and value over mfp.properties and selects it as the scanner. */
    static MfpStandIn selectScanner(String... changes) throws Exception {
        MfpStandIn.Options options = new MfpStandIn.Options();
        // Only the scan service gets a real port. Every other port is set to 0.
        options.probePort = options.printPort = options.discoveryPort = 0;
        // A free port is found by binding port 0. It is needed before start, because the scanner
        // URL below is built from it.
        try (ServerSocket socket = new ServerSocket(0)) {
            options.scanPort = socket.getLocalPort();
        }
        // outputManagementPort is appended after the caller's pairs, so the array stays key,
        // value, key, value.
        String[] all = Arrays.copyOf(changes, changes.length + 2);
        all[changes.length] = "outputManagementPort";
        all[changes.length + 1] = "0";
        MfpStandIn mfp = StandInMfp.start(options, all);
        BaseActivity app = app();
        // the paths, like FileProvider's roots, are kept per process: cleared to follow this test's storage
        Constants.StoragePaths.externalDir = null;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Constants.StoragePaths.initDirectories(app);
        // Both the newer media permission and the older storage permission are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The agreement keys include the version code, so they must be built from the installed
        // code to count as accepted.
        int version = AppUtils.getVersionCode(app);
        prefs().edit().putBoolean("EULA" + version, true).putBoolean("PrivacyPolicyEULA" + version, true)
                .putBoolean("GAEULA" + version, true).commit();
        app.setScanDevice(new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:" + options.scanPort + "/ScannerService"))
                .findScanDevice("http://127.0.0.1", true), false, false);
        return mfp;
    }

    /**
     * The selected scanner as a model in department-code mode (discovery reads that mode only for
     * the other models, so the device is built as discovery would keep it).
     */
    static void selectAsDepartmentCodeModel(String model) {
        ScanDevice d = app().getScanDevice();
        app().setScanDevice(new ScanDevice(d.getName(), d.getEndpoint(), d.getBaseUrl(), "TOSHIBA", model, true, false,
                d.getAuthType(), false, d.getDeviceStatus(), d.getScanCapabilities(), null, null, "", "", false,
                d.isADFSupported()), false, false);
    }

    /** The main screen's scan tab, its Scan button, and the scan screen that it opens. */
    static ScanSettingsActivity openScanScreen() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(ViewIds.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(ViewIds.scanSettingsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ScanSettingsActivity scan = Robolectric.buildActivity(ScanSettingsActivity.class, intent).setup().get();
        // The Scan button is enabled only once the screen is ready for the selected scanner, which
        // happens off the main thread.
        waitFor(() -> scan.findViewById(ViewIds.scanButton).isEnabled());
        return scan;
    }

    /** Taps a settings row and picks the option shown with the given label. */
    static void pick(ScanSettingsActivity scan, int row, String label) {
        scan.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every row with the label is clicked, not only the first. If no row matches, nothing is
        // picked and nothing fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label))
                list.performItemClick(list.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preview that the scan opens (request 1234). */
    static Intent scanAndWaitForPreview(ScanSettingsActivity scan) throws InterruptedException {
        Intent[] preview = new Intent[1];
        scan.findViewById(ViewIds.scanButton).performClick();
        waitFor(() -> (preview[0] = shadowOf(scan).getNextStartedActivity()) != null);
        return preview[0];
    }

    /**
     * Held statically so closePreview can tear down the last preview built by scannedPreview. Only
     * one is tracked.
     */
    private static ActivityController<ScanPreviewActivity> preview;

    /** A two-page image scan from the start, shown in its preview. */
    static ScanPreviewActivity scannedPreview() throws Exception {
        selectScanner();
        ScanSettingsActivity scan = openScanScreen();
        pick(scan, ViewIds.fileTypeRow, app().getString(app.res.StringIds.imageFormatId));
        preview = Robolectric.buildActivity(ScanPreviewActivity.class, scanAndWaitForPreview(scan)).setup();
        return preview.get();
    }

    /** Leaves the preview, so that a save or upload that ends after the test finds it closed, as the app drops it then. */
    static void closePreview() {
        if (preview != null)
            preview.pause().stop().destroy();
        preview = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // The condition is checked before each wait, and the main looper is idled each round so
        // posted work runs. 600 rounds of 50 ms allow about 30 s plus idle time.
        for (int i = 0; i < 600 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", met);
    }
}
