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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import mfpstandin.MfpStandIn;

import org.robolectric.RuntimeEnvironment;

/** The print jobs' common part: the MFP stand-in selected as the print device, and the job's end. */
final class MfpJobs {
    /** The application of the running test (each test has its own). */
    static BaseActivity app() {
        return (BaseActivity) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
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
     * settings over mfp.properties, and selects it as the print device.
     */
    static MfpStandIn selectMfp(String... settings) throws Exception {
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.probePort = options.scanPort = options.discoveryPort = 0;
        options.snmpPort = 161;
        options.printPort = freePort();
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(options.config)) {
            config.load(in);
        }
        config.setProperty("outputManagementPort", "0");
        for (String setting : settings) {
            config.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        options.config = File.createTempFile("mfp", ".properties");
        try (OutputStream out = new FileOutputStream(options.config)) {
            config.store(out, null);
        }
        MfpStandIn mfp = null;
        // SNMP's port is fixed: wait while another stand-in (another test run) holds it
        for (int tries = 0; mfp == null; tries++) {
            try {
                mfp = MfpStandIn.start(options);
            } catch (BindException e) {
                if (tries == 60) throw e;
                Thread.sleep(2000);
            }
        }
        Constants.StoragePaths.initDirectories(app());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        app().setPrintDevice(new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:" + options.printPort + "/PrinterService"))
                .findPrintDevice("http://127.0.0.1", true), false, false);
        return mfp;
    }

    /** Runs the main looper until the activity's status line shows the end the MFP reported. */
    static void awaitJobEnd(Activity activity, int endState) throws InterruptedException {
        TextView status = activity.findViewById(ViewIds.printStatusText);
        String expected = app().getString(endState);
        long end = System.currentTimeMillis() + 20000;
        while (!expected.contentEquals(status.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(expected, status.getText().toString());
    }

    static void awaitJobEnd(Activity activity) throws InterruptedException {
        awaitJobEnd(activity, StringIds.jobStateCompleted);
    }

    /** The last document the stand-in received, PJL header included. */
    static String lastDocument(MfpStandIn mfp) throws IOException {
        List<File> received = mfp.getReceivedDocuments();
        String data = new String(Files.readAllBytes(received.get(received.size() - 1).toPath()), StandardCharsets.ISO_8859_1);
        return data;
    }

    /** The print button of the preview screen. */
    static void print(Activity activity) {
        activity.findViewById(ViewIds.printButton).performClick();
    }
}
