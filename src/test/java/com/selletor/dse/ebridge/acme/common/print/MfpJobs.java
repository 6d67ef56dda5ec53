package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import app.fetch.MfpDeviceFinder;
import app.res.StringIds;
import app.res.ViewIds;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.printservice.StandInMfp;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import mfpstandin.MfpStandIn;

import org.robolectric.RuntimeEnvironment;

/** The print jobs' common part: the MFP stand-in selected as the print device, and the job's end. */
final class MfpJobs {
    /** The application of the running test (each test has its own). */
    static BaseActivity app() {
        return (BaseActivity) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Tests set and check the app's settings in this file.
        return app().getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
    }

    private MfpJobs() {
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Starts the stand-in on free ports and SNMP on 161 (where the app asks it), with the given
     * pairs of key and value over mfp.properties, and selects it as the print device.
     */
    static MfpStandIn selectMfp(String... changes) throws Exception {
        MfpStandIn.Options options = new MfpStandIn.Options();
        // 0 lets each of these listeners take a free port.
        options.probePort = options.scanPort = options.discoveryPort = 0;
        options.snmpPort = 161;
        options.printPort = freePort();
        // The caller's pairs come first, in key, value order; outputManagementPort 0 is added
        // after them on every start.
        String[] all = Arrays.copyOf(changes, changes.length + 2);
        all[changes.length] = "outputManagementPort";
        all[changes.length + 1] = "0";
        MfpStandIn mfp = StandInMfp.start(options, all);
        Constants.StoragePaths.initDirectories(app());
        // Granted up front so jobs that read images get no permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        app().setPrintDevice(new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:" + options.printPort + "/PrinterService"))
                .findPrintDevice("http://127.0.0.1", true), false, false);
        return mfp;
    }

    /** Runs the main looper until the activity's status line shows the end the MFP reported. */
    static void awaitJobEnd(Activity activity, int endState) throws InterruptedException {
        TextView status = activity.findViewById(ViewIds.printStatusText);
        String expected = app().getString(endState);
        // 20 s deadline, checked every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!expected.contentEquals(status.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // On timeout this fails showing the last status text.
        assertEquals(expected, status.getText().toString());
    }

    /**
     * The default end is a completed job.
     */
    static void awaitJobEnd(Activity activity) throws InterruptedException {
        awaitJobEnd(activity, StringIds.jobStateCompleted);
    }

    /** The print button of the preview screen. */
    static void print(Activity activity) {
        activity.findViewById(ViewIds.printButton).performClick();
    }
}
