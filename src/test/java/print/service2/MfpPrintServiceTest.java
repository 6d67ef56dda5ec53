package print.service2;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrintJobInfo;

import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.printservice.StandInMfp;
import com.selletor.dse.printservice.authentication.AuthenticationType;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;

import app.evlatra.AppUtils;
import app.evlatra.PlistSettingsParser;
import k7.PrintSettings;
import mfpstandin.MfpStandIn;
import print.service.PrintJobParams;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MfpPrintServiceTest {

    private static MfpStandIn mfp;

    @BeforeClass
    public static void startMfp() throws Exception {
        mfp = StandInMfp.start();
    }

    @AfterClass
    public static void stopMfp() {
        MfpStandIn.stop();
    }

    /** Copies, duplex, staple, print mode with its PIN and paper of the job arrive in the WS job's PJL. */
    @Test
    public void jobOptionsAreMappedIntoTheWsJob() throws IOException {
        PlistSettingsParser settings = AppUtils.openKeyStore(RuntimeEnvironment.getApplication());
        MfpPrintService service = new MfpPrintService();
        service.setConfig(settings);
        PrintJobParams job = job("http://127.0.0.1:50082/", 5, PrintAttributes.DUPLEX_MODE_LONG_EDGE,
                IPPPrinterAttribute.PrintMode.PRIVATE_ONLY, IPPPrinterAttribute.Staple.STAPLE_TOP_LEFT);

        assertEquals(0, service.countPages(job));

        String document = StandInMfp.lastDocument(mfp);
        // the device's maximum of 3 caps the 5 copies asked for
        assertThat(document, containsString("@PJL SET COPIES=3\n"));
        assertThat(document, containsString("DUPLEX=" + settings.getAllDuplexesPJL().get("TwoSidedLongEdge") + "\n"));
        assertThat(document, containsString("STAPLE=" + settings.getAllStaplesPJL().get("TopLeft") + "\n"));
        assertThat(document, containsString("PRINTMODE=" + settings.getAllPrintModesPJL().get("setting_private_print") + "\n"));
        assertThat(document, containsString("PRIVPRINT=2468\n"));
        assertThat(document, containsString("@PJL SET PAPER=A4\n"));
        assertThat(document, containsString("%PDF"));
    }

    /** A job without a page range is sent from its first page to its last. */
    @Test
    public void aJobWithoutAPageRangeIsSentWhole() throws IOException {
        MfpPrintService service = new MfpPrintService();
        service.setConfig(AppUtils.openKeyStore(RuntimeEnvironment.getApplication()));

        assertEquals(0, service.countPages(job("http://127.0.0.1:50082/", 1, PrintAttributes.DUPLEX_MODE_NONE,
                IPPPrinterAttribute.PrintMode.NORMAL, IPPPrinterAttribute.Staple.STAPLE_NOT_RECOGNIZED, 3)));
        assertThat(StandInMfp.lastDocument(mfp), containsString("@PJL JOB START=1 END=3\n"));
    }

    private static PrintJobParams job(String endpoint, int copies, int duplex, IPPPrinterAttribute.PrintMode mode,
                                      IPPPrinterAttribute.Staple staple) throws IOException {
        return job(endpoint, copies, duplex, mode, staple, 1);
    }

    private static PrintJobParams job(String endpoint, int copies, int duplex, IPPPrinterAttribute.PrintMode mode,
                                      IPPPrinterAttribute.Staple staple, int pages) throws IOException {
        PrintJobInfo info = new PrintJobInfo();
        info.setCopies(copies);
        info.setAttributes(new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).setDuplexMode(duplex).build());
        PrintDocumentInfo document = new PrintDocumentInfo.Builder("job.pdf").setPageCount(pages).build();
        return new PrintJobParams("http://127.0.0.1", 50082, endpoint, "", new PrintSettings.PrintSettingsStore().build(),
                document, info, pdf(pages), AuthenticationType.NONE, false, false, "",
                MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA, "e-STUDIO2515AC", "AndroidUser", "", "", "", "2468",
                mode, duplex, staple, IPPPrinterAttribute.TonerMode.NORMAL, "127.0.0.1", "Print Service 1.0",
                300, 300, "3");
    }

    private static ParcelFileDescriptor pdf(int pages) throws IOException {
        File file = File.createTempFile("job", ".pdf");
        file.deleteOnExit();
        try (PDDocument pdf = new PDDocument(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < pages; i++)
                pdf.addPage(new PDPage());
            pdf.save(out);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
