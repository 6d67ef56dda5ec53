package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.dalvofen.PrintSettings;
import app.evlatra.PlistSettingsParser;
import app.fetch.MfpDeviceFinder;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import mfpstandin.MfpStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Printing an image through PrintTask leaves it in the MFP stand-in with the chosen copies and colour. */
@RunWith(RobolectricTestRunner.class)
public class PrintImageJobTest {
    private static final String PLIST = "<plist><dict>"
            + "<key>AllColors</key><dict><key>color_auto</key><string>AUTO</string></dict>"
            + "<key>AllPrintModesPJL</key><dict><key>setting_normal_print</key><string>NORMAL</string></dict>"
            + "</dict></plist>";

    @After
    public void stopMfp() {
        MfpStandIn.stop();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void anImageArrivesWithTheChosenCopiesAndColour() throws Exception {
        // free ports, so that another stand-in running at the same time does not clash
        MfpStandIn.Options options = new MfpStandIn.Options();
        options.probePort = options.scanPort = options.discoveryPort = options.snmpPort = 0;
        options.printPort = freePort();
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(options.config)) {
            config.load(in);
        }
        config.setProperty("outputManagementPort", Integer.toString(freePort()));
        options.config = File.createTempFile("mfp", ".properties");
        try (OutputStream out = new FileOutputStream(options.config)) {
            config.store(out, null);
        }
        MfpStandIn mfp = MfpStandIn.start(options);
        BaseActivity app = (BaseActivity) RuntimeEnvironment.getApplication();
        app.setPrintDevice(new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:" + options.printPort + "/PrinterService"))
                .findPrintDevice("http://127.0.0.1", true), false, false);
        app.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE).edit()
                .putInt("Copies", 3).putString("Color_Mode", "color_auto")
                .putString("Print_Mode", "setting_normal_print").commit();
        File image = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);

        BasePrintActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class).get();
        PrintTask task = new PrintTask(new Handler(Looper.getMainLooper()), Collections.singletonList(image), activity,
                1, "iso_a4_210x297mm", new PrintSettings("app", new PlistSettingsParser(new ByteArrayInputStream(PLIST.getBytes()))));

        assertTrue(task.errorMessage, task.doInBackground(mfp.get("name")));
        List<File> received = mfp.getReceivedDocuments();
        String data = new String(Files.readAllBytes(received.get(received.size() - 1).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(data.contains("@PJL JOB NAME=\"" + image.getName() + "\"\n"));
        assertTrue(data.contains("@PJL SET COPIES=3\n"));
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT RENDERMODE=AUTO\n"));
    }
}
