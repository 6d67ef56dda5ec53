package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.ebridge.acme.common.mfp.ScanDevice;
import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dalvofen.PrintSettings;
import app.dalvofen.ScanParameters;
import app.discovery.WifiDiscoverer;
import app.evlatra.PlistSettingsParser;
import mfpstandin.MfpStandIn;

/**
 * The MFP jobs through the app's own classes against the MFP stand-in on 127.0.0.1: discovery,
 * printing, scanning, SNMP, and an address where nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MfpJobsTest {
    /**
     * Maps only the two keys the print test selects to their PJL values. The RENDERMODE=AUTO
     * asserted in the header comes from the color_auto entry here.
     */
    private static final String PLIST = "<plist><dict>"
            + "<key>AllColors</key><dict><key>color_auto</key><string>AUTO</string></dict>"
            + "<key>AllPrintModesPJL</key><dict><key>setting_normal_print</key><string>NORMAL</string></dict>"
            + "</dict></plist>";
    /**
     * Shared by every test in the class. It is set in startMfp and read for expected values.
     */
    private static MfpStandIn mfp;

    @BeforeClass
    public static void startMfp() throws Exception {
        mfp = MfpStandIn.start(new MfpStandIn.Options());
        System.setProperty(WifiDiscoverer.PROBE_ADDRESS_SETTING, "127.0.0.1");
    }

    @AfterClass
    public static void stopMfp() {
        MfpStandIn.stop();
        System.clearProperty(WifiDiscoverer.PROBE_ADDRESS_SETTING);
    }

    private static List<String> values(List<FeatureOption> options) {
        List<String> values = new ArrayList<>();
        for (FeatureOption option : options)
            values.add(option.getValue());
        return values;
    }

    @Test
    public void discoveryTurnsTheMfpIntoAPrintAndAScanDevice() throws Exception {
        List<MFPDevice> found = new CopyOnWriteArrayList<>();
        // Two discoverers, one built with true and one with false, report into the same list.
        // CopyOnWriteArrayList lets their callbacks add while the test thread reads the size.
        new WifiDiscoverer(true, found::add).start();
        new WifiDiscoverer(false, found::add).start();
        // Polls at most 300 times at 100 ms, about 30 seconds, and stops as soon as two devices
        // are in.
        for (int i = 0; i < 300 && found.size() < 2; i++)
            Thread.sleep(100);

        assertEquals(2, found.size());
        // The two devices may arrive in either order, so each one is picked by its type instead of
        // by its position.
        PrintDevice printer = (PrintDevice) (found.get(0) instanceof PrintDevice ? found.get(0) : found.get(1));
        ScanDevice scanner = (ScanDevice) (found.get(0) instanceof ScanDevice ? found.get(0) : found.get(1));
        assertEquals(mfp.get("model"), printer.getModel());
        assertEquals(mfp.get("name"), printer.getFriendlyName());
        assertEquals(mfp.get("firmware"), printer.getFirmware());
        assertTrue(printer.getPrintCapabilities().isStaplerInstalled());
        assertTrue(values(printer.getPrintCapabilities().getPaperSize().getOptions()).contains("iso_a3_297x420mm"));
        assertEquals(mfp.get("model"), scanner.getModel());
        assertTrue(scanner.isADFSupported());
        // the app offers 200, 300 and 400 dpi, of which the stand-in has 200 and 300
        assertEquals("200,300", String.join(",", values(scanner.getScanCapabilities().getResolution().getOptions())));
    }

    @Test
    public void aPrintedDocumentArrivesWithItsPjlHeader() throws Exception {
        PrintSettings settings = new PrintSettings("app", new PlistSettingsParser(new ByteArrayInputStream(PLIST.getBytes())));
        settings.setJobTitle("hello.pdf");
        settings.setCopies(2);
        settings.setColorMode("color_auto");
        settings.setLocale("setting_normal_print");
        settings.configure("", "", "", "", MFPDevice.UserAuthenticationType.NONE, "", true, false);
        settings.setManufacturer(MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA);
        File document = File.createTempFile("hello", ".pdf");
        Files.write(document.toPath(), "%PDF-1.4 hello\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));

        // Sends the one file to the print service port. The returned job id is what the server
        // puts into the received file's name.
        String jobId = new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:50082/PrinterService"))
                .sendFileList(settings, Collections.singletonList(document));

        List<File> received = mfp.getReceivedDocuments();
        // The newest received document is the one this job produced.
        File last = received.get(received.size() - 1);
        assertTrue(last.getName().startsWith("job" + jobId + "-doc1-"));
        // ISO-8859-1 maps every byte to one char, so the escape bytes and the PDF bytes compare
        // exactly.
        String data = new String(Files.readAllBytes(last.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(data.startsWith("\u001b%-12345X@PJL COMMENT"));
        assertTrue(data.contains("@PJL JOB NAME=\"hello.pdf\"\n"));
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT RENDERMODE=AUTO\n"));
        assertTrue(data.contains("@PJL SET COPIES=2\n"));
        // The DSSC end marker sits directly before the PDF bytes, and the universal exit sequence
        // follows them. The job then closes with EOJ and a second exit sequence.
        assertTrue(data.contains("@PJL COMMENT DSSC PRINT JOBENDPJL=1\n%PDF-1.4 hello\n%%EOF\n\u001b%-12345X"));
        assertTrue(data.endsWith("@PJL EOJ\n\u001b%-12345X"));
    }

    @Test
    public void aFeederScanYieldsOneImageFilePerPageAtTheRequestedSize() throws Exception {
        ScanParameters parameters = new ScanParameters("alice", "AndroidJob", false, false);
        parameters.setFormat("jpg");
        parameters.setResolution(100);
        parameters.setColorMode("Grayscale8");
        parameters.setInputSource("ADF");
        parameters.setPaperSize("iso_a6_105x148mm");
        File folder = Files.createTempDirectory("scan").toFile();

        // runScanJob needs a context and a Handler on the main looper, and writes its files into
        // the temporary folder.
        MfpDeviceFinder.ScanResult result = new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:50083/ScannerService"))
                .runScanJob(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), parameters,
                        folder.getPath(), "scan");

        assertNull(result.error);
        // The job must yield one file for each sheet the server's feeder holds.
        assertEquals(Integer.parseInt(mfp.get("adfSheets")), result.files.size());
        // Reading index 1 means the feeder must hold at least two sheets. A6 is 105 x 148 mm, so
        // at 100 dpi it gives 105/25.4*100 = 413.4 and 148/25.4*100 = 582.7, which is 413 by 583
        // pixels. Grayscale8 gives one band.
        BufferedImage page = ImageIO.read(result.files.get(1));
        assertEquals(413, page.getWidth());
        assertEquals(583, page.getHeight());
        assertEquals(1, page.getRaster().getNumBands());
    }

    @Test
    public void theDepartmentCodeSetOverSnmpIsKept() {
        String oid = "1.3.6.1.4.1.1129.2.3.50.1.3.21.4.1.3.1.1";
        // The value is set and then read back through getRaw. A second OID, read with get, must
        // give the manufacturer that the server reports.
        assertTrue(SNMPHelper.set("127.0.0.1", oid, "4711"));
        assertEquals("4711", SNMPHelper.getRaw("127.0.0.1", oid));
        assertEquals(mfp.get("manufacturer"), SNMPHelper.get("127.0.0.1", "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.7.1.1"));
    }

    @Test
    public void anEventServerOnAnAddressItCannotOpenFailsToStart() throws Exception {
        assertFalse(new HttpRequestServer(InetAddress.getByName("192.0.2.1")).start());
    }

    @Test
    public void anAddressWhereNothingAnswersGivesNoDevice() throws Exception {
        long start = System.currentTimeMillis();
        // No service answers on port 50099, so findPrintDevice must give null. The elapsed-time
        // check caps its waiting at 15 seconds.
        assertNull(new MfpDeviceFinder(new DPWSRequester("http://127.0.0.1:50099/PrinterService")).findPrintDevice("http://127.0.0.1", true));
        assertTrue(System.currentTimeMillis() - start < 15000);
    }
}
