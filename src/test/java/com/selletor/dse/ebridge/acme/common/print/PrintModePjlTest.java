/*
 * Builds PJL headers with PJLHelper.createPjl from PrintSettings whose option tables come from a
 * small plist read by PlistSettingsParser. pjl() fills a fixed job, photo.jpg with two copies in
 * color_auto, and varies only the print mode and the PIN. The tests then check which PJL lines
 * appear for private, hold and normal print. A second test sets full colour for another maker and
 * checks the colour lines. A third expects a 64-character PIN to be refused with
 * StringLengthException.
 */
package com.selletor.dse.ebridge.acme.common.print;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.dalvofen.PrintSettings;
import app.evlatra.PlistSettingsParser;

import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PJLHelper;
import com.selletor.dse.ebridge.acme.common.mfp.StringLengthException;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

/**
 * The PJL header for each print mode, with the settings in the PrintSettings slots that
 * PrintTask.getPrintSettings fills (the print mode goes in the "locale" slot, the PIN in the
 * "printer URL" slot).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrintModePjlTest {
    /**
     * Each dict maps a setting key that the app stores to the value written into PJL, for example
     * setting_private_print to PRIVATE. Only the entries these tests use are present.
     */
    private static final String PLIST = "<plist><dict>"
            + "<key>AllColors</key><dict><key>color_auto</key><string>AUTO</string>"
            + "<key>color_full</key><string>FULLCOLOR</string></dict>"
            + "<key>AllDuplexesPJL</key><dict><key>OneSided</key><string>0</string></dict>"
            + "<key>AllPrintModesPJL</key><dict>"
            + "<key>setting_normal_print</key><string>NORMAL</string>"
            + "<key>setting_private_print</key><string>PRIVATE</string>"
            + "<key>setting_hold_print</key><string>HOLD</string></dict>"
            + "</dict></plist>";

    private String pjl(String printMode, String pin) throws StringLengthException {
        PrintSettings s = new PrintSettings("app", new PlistSettingsParser(new ByteArrayInputStream(PLIST.getBytes())));
        s.setJobTitle("photo.jpg");
        s.setCopies(2);
        s.setColorMode("color_auto");
        s.setLocale(printMode);
        // The PIN is passed as the first argument of configure. The other strings are empty and
        // authentication is NONE.
        s.configure(pin, "", "", "", MFPDevice.UserAuthenticationType.NONE, "", true, false);
        s.setManufacturer(MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA);
        return PJLHelper.createPjl(s);
    }

    @Test
    public void privatePrintCarriesThePinAndOtherModesDoNot() throws Exception {
        // All three calls pass the same PIN 5678, but only the private mode is expected to carry
        // the PRIVPRINT line.
        String privateJob = pjl("setting_private_print", "5678");
        assertTrue(privateJob.contains("@PJL COMMENT DSSC PRINT PRINTMODE=PRIVATE\n"));
        assertTrue(privateJob.contains("@PJL COMMENT DSSC PRINT PRIVPRINT=5678\n"));
        assertTrue(privateJob.contains("@PJL SET COPIES=2\n"));

        String holdJob = pjl("setting_hold_print", "5678");
        assertTrue(holdJob.contains("@PJL COMMENT DSSC PRINT PRINTMODE=HOLD\n"));
        assertFalse(holdJob.contains("PRIVPRINT"));

        String normalJob = pjl("setting_normal_print", "5678");
        assertTrue(normalJob.contains("@PJL COMMENT DSSC PRINT PRINTMODE=NORMAL\n"));
        assertFalse(normalJob.contains("PRIVPRINT"));
    }

    @Test
    public void aFullColorJobForAnotherMakerIsRenderedInColor() throws Exception {
        PrintSettings s = new PrintSettings("app", new PlistSettingsParser(new ByteArrayInputStream(PLIST.getBytes())));
        s.setJobTitle("photo.jpg");
        s.setColorMode("color_full");
        s.setLocale("setting_normal_print");
        // OneSided, a key from AllDuplexesPJL, is passed in through setDeptCode.
        s.setDeptCode("OneSided");
        s.configure("", "", "", "", MFPDevice.UserAuthenticationType.NONE, "", true, false);
        s.setManufacturer(MFPDetail.MFPManufacturer.MANUFACTURER_LEXMARK);
        String job = PJLHelper.createPjl(s);
        // For this maker, color_full is expected to give both the CMYK colour model line and the
        // COLOR render mode line.
        assertTrue(job.contains("@PJL SET LCOLORMODEL=CMYK\n"));
        assertTrue(job.contains("@PJL SET RENDERMODE=COLOR\n"));
    }

    @Test(expected = StringLengthException.class)
    public void aPinLongerThan63CharactersIsRefused() throws Exception {
        // 64 ones are one character over the 63-character limit, so building the header throws
        // instead of returning PJL.
        pjl("setting_private_print", new String(new char[64]).replace('\0', '1'));
    }
}
