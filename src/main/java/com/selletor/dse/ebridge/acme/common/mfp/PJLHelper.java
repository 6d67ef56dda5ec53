/*
 * Builds the PJL header text that goes in front of a print job sent to an MFP, taking its inputs
 * from a PrintSettings object. createPjl hands off to buildJobPjl, which writes one of two
 * layouts. When the override or device-locked flag is set, it writes a short job that ends in
 * ENTER LANGUAGE; otherwise it writes a full job ticket covering page range, media, render mode,
 * duplex, paper size, private print and authentication. Every line passes through appendLine, and
 * most option values pass through valueOrDefault, which falls back to the vendor-extension map
 * when the device-settings map has no entry. Manufacturer switches decide which PJL commands
 * express the same setting, and getCharset names UTF-8 as the encoding for the resulting text.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import android.annotation.SuppressLint;

import com.google.api.client.util.Charsets;
import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.evlatra.FileUtils;
import app.evlatra.InputUtils;

import app.dalvofen.PrintSettings;

/**
 * Holds only static helpers and keeps no state between calls, so each createPjl call starts from a
 * new, empty buffer.
 */
public class PJLHelper
{
    private static void appendLine(StringBuffer pjl, String ... text)
    {
        StringBuilder sb = new StringBuilder();
        for(String line : text)
            if(line != null && !line.isEmpty())
                sb.append(line);
        pjl.append(sb.toString());
        pjl.append("\n");
    }

    /**
     * Writes the user-login lines for the full job ticket, plus a domain or LDAP line for those
     * auth types. The domain starts as o.getPassword(), or "" when that is null, and a domain
     * found inside the user name replaces it.
     */
    private static void appendUserAuth(PrintSettings o, StringBuffer pjl, String username, MFPDevice.UserAuthenticationType authType) throws StringLengthException
    {
        String domain = o.getPassword();
        if(domain == null)
            domain = "";

        // A "user@domain" login is split into user name and domain
        if(authType != MFPDevice.UserAuthenticationType.LOCAL)
        {
            // Only the last "@" separates the domain, and the earlier parts are joined back with
            // "@": "a@b@corp" gives user "a@b" and domain "corp". With no "@", or with only a
            // trailing one such as "user@" (split drops trailing empty strings), the array has
            // length 1 and both values stay unchanged.
            String[] userName = username.split("@");
            if(userName.length > 1)
            {
                domain = userName[userName.length - 1];
                username = InputUtils.join(Arrays.copyOfRange(userName, 0, userName.length - 1), "@");
            }
        }

        // The limit counts code points, so a surrogate pair counts as one character. A
        // 129-code-point name throws before this method writes anything, and the exception leaves
        // buildJobPjl without returning its partial buffer.
        if(username.codePointCount(0, username.length()) > 128)
            throw new StringLengthException("User Name exceeds the maximum character limit (128)");

        // MANUFACTURER_TOSHIBAOEM and MANUFACTURER_WINSERVER get both the SET and the DSSC login
        // line, MANUFACTURER_TOSHIBA gets only the DSSC line, and every other manufacturer gets
        // only SET USERNAME.
        switch(o.getManufacturer())
        {
            case MANUFACTURER_TOSHIBAOEM:
            case MANUFACTURER_WINSERVER:
                appendLine(pjl, "@PJL SET USERNAME=", username);
                appendLine(pjl, "@PJL COMMENT DSSC PRINT USERLOGIN=", username);
                break;
            case MANUFACTURER_TOSHIBA:
                appendLine(pjl, "@PJL COMMENT DSSC PRINT USERLOGIN=", username);
                break;
            default:
                appendLine(pjl, "@PJL SET USERNAME=", username);
            	break;

        }
        // Only DOMAIN and LDAP write a line here, and only with a non-empty domain; any other auth
        // type adds nothing.
        switch(authType)
        {
            case DOMAIN:
                if(domain.length() > 0)
                    appendLine(pjl, "@PJL COMMENT DSSC PRINT DOMAINNAME=", domain);
                break;
            case LDAP:
                if(domain.length() > 0)
                    appendLine(pjl, "@PJL COMMENT DSSC PRINT LDAPNAME=", domain);
                break;
        }
    }
    
    /**
     * An enum of PJL Paper Types.
     */
    public  enum PJLPaperType
    {
        /**
         * AUTO is the one constant whose code differs from its name: it maps to "PLAIN".
         */
        AUTO("PLAIN"),
        RECYCLED("RECYCLED"),
        THICK("THICK"),
        THICK1("THICK1"),
        THICK2("THICK2"),
        THICK3("THICK3"),
        THICK4("THICK4"),
        THICK5("THICK5"),
        WATERPROOF1("WATERPROOF1"),
        WATERPROOF2("WATERPROOF2"),
        WATERPROOF3("WATERPROOF3"),
        TRANSPARENCY("TRANSPARENCY"),
        THIN("THIN"),
        /**
         * Used for custom paper sizes, both in PRINTPAPERSIZE and in the job-end PAGESIZE line.
         */
        USERCUSTOM("USERCUSTOM");

        /** The PJL paper code. */
        private String m_PaperCode;

        PJLPaperType(String val)
        {
            m_PaperCode = val;
        }

        /**
         * @return the PJL paper code
         */
        public String val()
        {
            return m_PaperCode;
        }
    }
    /**
     * An Enum of PJL Color Modes.
     */
    public enum PJLColorMode
    {
        AUTO("AUTO"),
        FULLCOLOR("FULLCOLOR"),
        COLOR("COLOR"),
        GRAYSCALE("GRAYSCALE"),
        /**
         * TWINCOLOR and the TWIN_ constants carry codes that differ from their names; the other
         * constants' codes equal their names.
         */
        TWINCOLOR("TWIN"),
        TWIN_RED("2KR"),
        TWIN_GREEN("2KG"),
        TWIN_BLUE("2KB"),
        TWIN_WHITE("2KW"),
        TWIN_CYAN("2KC"),
        TWIN_MAGENTA("2KM"),
        TWIN_YELLOW("2KY");

        /** The PJL color mode code. */
        private String m_ColorMode;

        PJLColorMode(String val)
        {
            m_ColorMode = val;
        }

        /**
         * @return the PJL color mode code
         */
        public String val()
        {
            return m_ColorMode;
        }
    }

    /**
     * Builds the whole header in one StringBuffer and returns it only at the end. Any
     * StringLengthException thrown partway through discards the lines already written. The lint
     * suppression covers the SimpleDateFormat created without an explicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    private static String buildJobPjl(PrintSettings o) throws StringLengthException
    {
        StringBuffer pjl = new StringBuffer();

        // override or automaticMode selects the short ENTER LANGUAGE layout. printFMJob selects
        // the SET PAPER forms and skips the staple line. bTwinColor picks the SET or the DSSC form
        // of duplex for MANUFACTURER_TOSHIBA.
        boolean override = o.getOverrideEnabled();
        boolean automaticMode = o.getDeviceLocked();
        boolean printFMJob = o.getUsbConnected();
        o.getOffline();
        o.getPrinterReachable();
        o.getStaplingEnabled();
        o.getTonerSave();
        o.getOmitBlanks();
        boolean bTwinColor = o.getDualSided();
        o.getWifiEnabled();

        // The first comment line differs between the two layouts so the header itself shows which
        // one follows.
        if (override || automaticMode)
            appendLine(pjl, "@PJL COMMENT TOSHIBA TEC Android Application with ENTER LANGUAGE");
        else
            appendLine(pjl, "@PJL COMMENT TOSHIBA TEC Android Application");

        // A null app info, OS version or device model still writes the prefix with an empty value,
        // since appendLine skips null fragments.
        appendLine(pjl, "@PJL COMMENT DSSC APPLICATION APPINFO=", o.getAppInfo());
        appendLine(pjl, "@PJL COMMENT DSSC APPLICATION APPPLATFORM=", o.getOsVersion());
        appendLine(pjl, "@PJL COMMENT DSSC APPLICATION APPDEVICE=", o.getDeviceModel());

        if (override || automaticMode)
        {
            // The job title is wrapped in double quotes; a null title yields NAME="" because the
            // null fragment is dropped.
            appendLine(pjl, "@PJL JOB NAME=", "\"", o.getJobTitle(),"\"");
            // Both orientation lines use the same code derived from getResolution, and the output
            // bin is fixed to UPPER whenever auto start is on.
            if (o.getAutoStart())
            {
                appendLine(pjl,"@PJL COMMENT DSSC PRINT PRINTORIENTATION=", toOrientationCode(o.getResolution()));
                appendLine(pjl,"@PJL COMMENT DSSC PRINT SHEETORIENTATION=", toOrientationCode(o.getResolution()));
                appendLine(pjl,"@PJL SET OUTBIN=UPPER");
            }
            // The duplex value is the device-settings entry keyed by getDeptCode, or the "duplex"
            // vendor extension when that entry is absent.
            appendLine(pjl, "@PJL COMMENT DSSC PRINT DUPLEX=",valueOrDefault(o.getDeviceSettings().get(o.getDeptCode()), "duplex", o));
            appendLine(pjl, "@PJL COMMENT DSSC PRINT USERLOGIN=", "Mobile User");
            // This limit counts UTF-16 chars with length(), unlike the code-point limit used for
            // user names.
            String accessCode = o.getUserName();
            if(accessCode != null && accessCode.length() > 0)
            {
                if(accessCode.length() > 63)
                    throw new StringLengthException("Department Code exceeds the maximum character limit (63)");

                appendLine(pjl, "@PJL COMMENT DSSC PRINT ACCESSCODE=", accessCode);
            }
            appendLine(pjl, "@PJL SET COPIES=", "" + o.getCopies());
            // The timestamp uses the device's default time zone and the pattern year/month/day
            // with 24-hour time, so it is different on every call.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            appendLine(pjl, "@PJL SET TIMESTAMP=", sdf.format(new Date()));
            appendLine(pjl, "@PJL COMMENT DSSC PRINT COLLATE=", "1");
            appendLine(pjl, "@PJL COMMENT DSSC PRINT ALTERNATION=","0");
            // With no friendly name, the language is the job title's extension in upper case, and
            // "JPG" in any case becomes "JPEG", so "photo.jpg" yields ENTER LANGUAGE=JPEG. This
            // line comes last because PJL ENTER LANGUAGE switches the printer to the data that
            // follows.
            String language = o.getFriendlyName();
            if(language == null)
            {
                language = FileUtils.getExtension(o.getJobTitle()).toUpperCase(Locale.ENGLISH);
            }

            if(language.equalsIgnoreCase("JPG"))
                language = "JPEG";

            appendLine(pjl, "@PJL ENTER LANGUAGE=", language);
        }
        else
        {
            appendLine(pjl, "@PJL JOB NAME=", "\"", o.getJobTitle(),"\"");
            if (o.getAutoStart())
            {
                appendLine(pjl,"@PJL COMMENT DSSC PRINT PRINTORIENTATION=", toOrientationCode(o.getResolution()));
                appendLine(pjl,"@PJL COMMENT DSSC PRINT SHEETORIENTATION=", toOrientationCode(o.getResolution()));
                appendLine(pjl,"@PJL SET OUTBIN=UPPER");
            }
            if (o.getAuthEnabled())
            {
                // The page range is written only when auth is enabled and both ends are positive.
                // The smaller value always becomes START: start 5 and end 2 give "START=2 END=5",
                // while a zero on either end writes no line.
                int startPage = o.getStartPage();
                int endPage = o.getEndPage();
                if (startPage > 0 && endPage > 0)
                    appendLine(pjl, startPage < endPage ? String.format(Locale.ENGLISH, "@PJL JOB START=%d END=%d", startPage, endPage) : String.format(Locale.ENGLISH, "@PJL JOB START=%d END=%d", endPage, startPage));
            }

            // When neither the device-settings entry nor the "mediaType" vendor extension exists,
            // no MEDIATYPE line is written.
            String paperType = valueOrDefault(o.getDeviceSettings().get(o.getPaperTypeName()), "mediaType", o);
            if (paperType != null)
                appendLine(pjl, "@PJL COMMENT DSSC PRINT MEDIATYPE=", paperType);

            // When the color-mode entry equals the TWINCOLOR key name, the print-mode entry
            // replaces it. After that, the "renderMode" vendor extension fills in a missing value.
            String printingMode = (String) o.getDeviceSettings().get(o.getColorMode());
            if (PrintSettingsKey.ColorMode.TWINCOLOR.toString().equals(printingMode))
                printingMode = (String) o.getDeviceSettings().get(o.getPrintMode());

            printingMode = valueOrDefault(printingMode, "renderMode", o);

            // colorModel is only filled in here; it is appended either inside the WINSERVER case
            // or in the shared block below.
            String colorModel = "";
            switch (o.getManufacturer())
            {
                case MANUFACTURER_TOSHIBA:
                {
                    // For MANUFACTURER_TOSHIBA, a null mode is looked up again by print mode.
                    // FULLCOLOR is written as COLOR, and every other mode is written as it stands.
                    // PJLColorMode.toString() is the constant name, which here equals its code.
                    if (printingMode == null)
                        printingMode = (String) o.getDeviceSettings().get(o.getPrintMode());
                    if (printingMode.equals(PJLColorMode.FULLCOLOR.toString()))
                        appendLine(pjl,"@PJL COMMENT DSSC PRINT RENDERMODE=", PJLColorMode.COLOR.toString());
                    else
                        appendLine(pjl,"@PJL COMMENT DSSC PRINT RENDERMODE=", printingMode);
                    break;
                }
                case MANUFACTURER_TOSHIBAOEM:
                case MANUFACTURER_LEXMARK:
                {
                    // GRAYSCALE, in any case, selects the BLACK model and everything else selects
                    // CMYK; the line itself is written by the shared block below.
                    if (printingMode.equalsIgnoreCase("GRAYSCALE"))
                        colorModel = "@PJL SET LCOLORMODEL=BLACK";
                    else
                        colorModel = "@PJL SET LCOLORMODEL=CMYK";
                    break;
                }
                case MANUFACTURER_HEWLETT:
                {
                    // Only GRAYSCALE and AUTO produce a GRAYSCALE line, so COLOR or FULLCOLOR
                    // leave the setting out. colorModel stays empty, so the shared block adds only
                    // RENDERMODE.
                    if(printingMode.equalsIgnoreCase("GRAYSCALE"))
                        appendLine(pjl, "@PJL SET GRAYSCALE=", "BLACKONLY");
                    else if(printingMode.equalsIgnoreCase("AUTO"))
                        appendLine(pjl, "@PJL SET GRAYSCALE=", "OFF");
                    break;
                }
                case MANUFACTURER_WINSERVER:
                {
                    // MANUFACTURER_WINSERVER writes its full color set here, with the SET and DSSC
                    // render modes and the color model, because the shared block below skips this
                    // manufacturer.
                    if(printingMode.equalsIgnoreCase("GRAYSCALE"))
                    {
                        appendLine(pjl, "@PJL SET GRAYSCALE=", "BLACKONLY");
                        colorModel = "@PJL SET LCOLORMODEL=BLACK";
                    }
                    else
                    {
                        appendLine(pjl, "@PJL SET GRAYSCALE=", "OFF");
                        colorModel = "@PJL SET LCOLORMODEL=CMYK";
                    }

                    appendLine(pjl,"@PJL SET RENDERMODE=", printingMode.equalsIgnoreCase("GRAYSCALE") ? "GRAYSCALE" : "COLOR");

                    appendLine(pjl, "@PJL COMMENT DSSC PRINT RENDERMODE=", printingMode);

                    if (!colorModel.isEmpty())
                        appendLine(pjl, colorModel);

                    break;
                }
            }

            // All other manufacturers get the render mode and color model here
            if(o.getManufacturer() != MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA && o.getManufacturer() != MFPDetail.MFPManufacturer.MANUFACTURER_WINSERVER)
            {
                // In this shared block "AUTO", "COLOR" and "FULLCOLOR" map to COLOR, and any other
                // mode maps to GRAYSCALE.
                appendLine(pjl,"@PJL SET RENDERMODE=", (printingMode.equals("AUTO") || printingMode.equals("COLOR") || printingMode.equals("FULLCOLOR")) ? "COLOR" : "GRAYSCALE");
                // colorModel is non-empty at this point only for MANUFACTURER_TOSHIBAOEM and
                // MANUFACTURER_LEXMARK.
                if (!colorModel.isEmpty())
                    appendLine(pjl, colorModel);
            }

            // ERASABLETONER is "1" only when the entry keyed by getPaperSize equals
            // "ERASABLE_BLUE" in any case; with no entry, no line is written.
            String paperSize = (String) o.getDeviceSettings().get(o.getPaperSize());
            if( paperSize != null)
                appendLine(pjl, "@PJL COMMENT DSSC PRINT ERASABLETONER=", (paperSize.equalsIgnoreCase("ERASABLE_BLUE") ? "1" : "0"));

            if (!printFMJob)
                appendLine(pjl,"@PJL COMMENT DSSC PRINT STAPLE=", valueOrDefault(o.getDeviceSettings().get(o.getPaperType()), "stapling", o));

            // A duplex value of "1" means long-edge binding and "2" means short-edge binding; any
            // other value turns duplex OFF with no BINDING line.
            String duplex = valueOrDefault(o.getDeviceSettings().get(o.getDeptCode()), "duplex", o);

            String bind_type = "";
            String duplex_type = "";
            switch (o.getManufacturer())
            {
                case MANUFACTURER_TOSHIBA:
                {
                    // MANUFACTURER_TOSHIBA passes the raw duplex value straight through instead of
                    // mapping it to BINDING and ON/OFF.
                    if (bTwinColor)
                        appendLine(pjl,"@PJL SET DUPLEX=", duplex);
                    else
                        appendLine(pjl, "@PJL COMMENT DSSC PRINT DUPLEX=", duplex);
                    break;
                }
                case MANUFACTURER_WINSERVER:
                {
                    if (duplex.equalsIgnoreCase("1"))
                    {
                        bind_type = "LONGEDGE";
                        duplex_type = "ON";
                    }
                    else if (duplex.equalsIgnoreCase("2"))
                    {
                        bind_type = "SHORTEDGE";
                        duplex_type = "ON";
                    }
                    else
                        duplex_type = "OFF";


                    // MANUFACTURER_WINSERVER writes the mapped BINDING and DUPLEX lines and then
                    // also the raw value as a DSSC comment.
                    if (!bind_type.isEmpty())
                        appendLine(pjl,"@PJL SET BINDING=", bind_type);
                    appendLine(pjl,"@PJL SET DUPLEX=", duplex_type);

                    appendLine(pjl, "@PJL COMMENT DSSC PRINT DUPLEX=", duplex);
                    break;
                }

                default:
                {
                    if (duplex.equalsIgnoreCase("1"))
                    {
                        bind_type = "LONGEDGE";
                        duplex_type = "ON";
                    }
                    else if (duplex.equalsIgnoreCase("2"))
                    {
                        bind_type = "SHORTEDGE";
                        duplex_type = "ON";
                    }
                    else
                        duplex_type = "OFF";
                    if (!bind_type.isEmpty())
                        appendLine(pjl,"@PJL SET BINDING=", bind_type);
                    appendLine(pjl,"@PJL SET DUPLEX=", duplex_type);
                }
            }

            // The toner-save and white-paper values always produce a line, with an empty value
            // when both lookups are missing.
            appendLine(pjl,"@PJL COMMENT DSSC PRINT TONERSAVE=", valueOrDefault(o.getDeviceSettings().get(o.getTonerMode()), "tonerSave", o));
            appendLine(pjl,"@PJL COMMENT DSSC PRINT WHITEPAPER=", valueOrDefault(o.getDeviceSettings().get(o.getDuplexMode()), "whitePaper", o));

            // This changes the settings object itself, so for MANUFACTURER_WINSERVER the locale
            // keeps "setting_normal_print" after the call and the lookup below uses that key.
            if (o.getManufacturer() == MFPDetail.MFPManufacturer.MANUFACTURER_WINSERVER)
                o.setLocale("setting_normal_print");

            // printMode is reused further down to decide whether a private-print password line is
            // written.
            String printMode = valueOrDefault(o.getDeviceSettings().get(o.getLocale()), "printMode", o);
            appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTMODE=", printMode);

            // A custom size replaces all standard paper-size lines. Sizes are written in
            // hundredths of a millimetre, truncated by the int cast.
            CustomPaperSize userPaperSize = o.getCustomPaperSize();
            if (userPaperSize != null)
            {

                double customWidth, customHeight;
                String customWidthStr, customHeightStr;

                // A unit of 0 means the size is given in inches and is converted to millimetres
                if(userPaperSize.unit == 0)
                {
                    // 8.5 in × 25.4 = 215.9 mm, and × 100 gives "21590". Any digits below
                    // hundredths are dropped.
                    customHeight = (userPaperSize.height * 25.4);
                    customWidth = (userPaperSize.width * 25.4);
                    customHeightStr = Integer.toString((int) (customHeight * 100));
                    customWidthStr = Integer.toString((int) (customWidth * 100));
                }
                else
                {
                    // Any other unit is taken as millimetres already, so 210.0 gives "21000".
                    customHeightStr = Integer.toString((int) (userPaperSize.height * 100));
                    customWidth = userPaperSize.width;
                    customWidthStr = Integer.toString((int) (customWidth * 100));
                }

                // X takes the height and Y takes the width, and the unit is always sent as 0.
                appendLine(pjl, "@PJL COMMENT DSSC PRINT CUSTOMSIZE_X=", customHeightStr);
                appendLine(pjl, "@PJL COMMENT DSSC PRINT CUSTOMSIZE_Y=", customWidthStr);
                appendLine(pjl, "@PJL COMMENT DSSC PRINT CUSTOMSIZE_UNIT=", "0");

                // Page scaling is "1" only for the exact value "on"; a null or any other value
                // gives "2".
                String pageScaling = "2";
                if (o.getPageScaling() != null)
                    pageScaling = (o.getPageScaling().equals("on") ? "1" : "2");

                appendLine(pjl, "@PJL COMMENT DSSC PRINT PAGESCALING=", pageScaling);
                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", PJLPaperType.USERCUSTOM.val());
            }
            else
            {
                // The standard paper name is the device-settings entry keyed by getTwinColorMode;
                // with no entry, no paper lines are written.
                paperSize = (String) o.getDeviceSettings().get(o.getTwinColorMode());
                if (paperSize != null)
                {
                    if (printFMJob)
                    {
                        // The order of the contains checks matters: "LEGAL13" is tested before
                        // "LEGAL", since a name holding "LEGAL13" also holds "LEGAL". A name
                        // matching none of them writes no SET PAPER line.
                        if (paperSize.contains("B5"))
                            appendLine(pjl,"@PJL SET PAPER=", "B5");
                        else if (paperSize.contains("A4"))
                            appendLine(pjl,"@PJL SET PAPER=", "A4");
                        else if (paperSize.contains("A5"))
                            appendLine(pjl,"@PJL SET PAPER=", "A5");
                        else if (paperSize.contains("A6"))
                            appendLine(pjl,"@PJL SET PAPER=", "A6");
                        else if (paperSize.contains("FOLIO"))
                            appendLine(pjl,"@PJL SET PAPER=", "FOLIO");
                        else if (paperSize.contains("16"))
                            appendLine(pjl,"@PJL SET PAPER=", "ROC16K");
                        else if(paperSize.contains("SQ"))
                            appendLine(pjl,"@PJL SET PAPER=", "SQ85");
                        else if (paperSize.contains("LEGAL13"))
                            appendLine(pjl,"@PJL SET PAPER=", "LEGAL13");
                        else if (paperSize.contains("LEGAL"))
                            appendLine(pjl,"@PJL SET PAPER=", "LEGAL");
                        else if (paperSize.contains("STATEMENT"))
                            appendLine(pjl,"@PJL SET PAPER=", "STATEMENT");
                        else if (paperSize.contains("LETTER"))
                            appendLine(pjl,"@PJL SET PAPER=", "LETTER");
                    }
                    else
                    {
                        // Names holding B5, B4 or LEGAL13.5 are sent as DSSC PRINTPAPERSIZE; any
                        // other name goes to SET PAPER verbatim.
                        if (paperSize.contains("B5"))
                            appendLine(pjl,"@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "B5");
                        else if (paperSize.contains("B4"))
                            appendLine(pjl,"@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "B4");
                        else if (paperSize.contains("LEGAL13.5"))
                            appendLine(pjl,"@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "LEGAL13.5");
                        else
                            appendLine(pjl, "@PJL SET PAPER=", paperSize);
                    }

                    // Only jobs whose title ends in a "pdf" extension (any case) get the extra
                    // PRINTPAPERSIZE and PAGESCALING lines.
                    if (FileUtils.getExtension(o.getJobTitle()).equalsIgnoreCase("pdf"))
                    {
                        boolean isB5 = paperSize.contains("B5");
                        if (printFMJob)
                        {
                            if (isB5)
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "B5");
                            else if (paperSize.contains("A4"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "A4");
                            else if (paperSize.contains("A5"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "A5");
                            else if (paperSize.contains("A6"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "A6");
                            else if (paperSize.contains("FOLIO"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "FOLIO");
                            else if (paperSize.contains("16"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "ROC16K");
                            else if(paperSize.contains("SQ"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "SQ85");
                            else if (paperSize.contains("LEGAL13"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "LEGAL13");
                            else if (paperSize.contains("LEGAL"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "LEGAL");
                            else if (paperSize.contains("STATEMENT"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "STATEMENT");
                            else if (paperSize.contains("LETTER"))
                                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", "LETTER");
                        }
                        else
                        {
                            // B5 and B4 are left out here because the non-FM branch above has
                            // already written them as PRINTPAPERSIZE.
                            if((!isB5) && !paperSize.contains("B4"))
                                appendLine(pjl,"@PJL COMMENT DSSC PRINT PRINTPAPERSIZE=", paperSize);
                        }
                        // This page-scaling value comes from the device settings keyed by
                        // getPageScaling, unlike the custom-size branch, which maps "on" directly.
                        appendLine(pjl,"@PJL COMMENT DSSC PRINT PAGESCALING=", valueOrDefault(o.getDeviceSettings().get(o.getPageScaling()), "pageScale", o));
                    }
                }
            }

            // A PRIVATE print mode adds the password taken from getPrinterUrl, limited to 63
            // chars, before any login lines.
            if(printMode.equals("PRIVATE"))
            {
                String password;
                password = o.getPrinterUrl();
                if(password.length() > 63)
                    throw new StringLengthException("Password exceeds the maximum character limit (63)");

                appendLine(pjl, "@PJL COMMENT DSSC PRINT PRIVPRINT=", password); // Private Print Password
            }

            String userName = o.getSerialNumber();
            String accessCode = o.getUserName();
            MFPDevice.UserAuthenticationType authType = o.getAuthType();

            // Login lines are written only when the value from getSerialNumber is non-empty;
            // appendUserAuth then splits off the domain and applies its limit.
            if(userName != null && userName.length() > 0)
                appendUserAuth(o, pjl, userName, authType);

            if (authType != MFPDevice.UserAuthenticationType.NONE)
            {
                // Personal Authentication
            	boolean stapleOrPunch = o.getStaplingEnabled();
            	boolean sortOrCollate = o.getCollate();
                String password = o.getAuthServer();

                // Without collate, the flags are fixed: no staple gives PERSONALAUTH 0 with
                // CERTIFIED 1, and staple gives 0 with 0. With collate, either branch writes
                // PERSONALAUTH 1 and the encoded password only when a password is set, and
                // otherwise writes nothing.
                if (!stapleOrPunch)
                {
                    if (!sortOrCollate)
                    {
                        appendLine(pjl, "@PJL COMMENT DSSC PRINT PERSONALAUTH=", "0");
                        appendLine(pjl, "@PJL COMMENT DSSC PRINT CERTIFIED=", "1");
                    }
                    else
                    {
                        // Only enable personal authentication when a password is set
                        if(password != null && password.length() > 0)
                        {
                            appendLine(pjl, "@PJL COMMENT DSSC PRINT PERSONALAUTH=", "1");
                            appendLine(pjl, "@PJL COMMENT DSSC PRINT PERSONALAUTHPASSWORD=", HexTextCodec.getInstance().encode(password));
                            appendLine(pjl, "@PJL COMMENT DSSC PRINT CERTIFIED=", "0");
                        }
                    }
                }
                else
                {
                    if (!sortOrCollate)
                    {
                        appendLine(pjl, "@PJL COMMENT DSSC PRINT PERSONALAUTH=", "0");
                        appendLine(pjl, "@PJL COMMENT DSSC PRINT CERTIFIED=", "0");
                    }
                    else
                    {

                        // Only enable personal authentication when a password is set
                        if(password != null && password.length() > 0)
                        {
                            appendLine(pjl, "@PJL COMMENT DSSC PRINT PERSONALAUTH=", "1");
                            appendLine(pjl, "@PJL COMMENT DSSC PRINT PERSONALAUTHPASSWORD=", HexTextCodec.getInstance().encode(password));
                            appendLine(pjl, "@PJL COMMENT DSSC PRINT CERTIFIED=", "0");
                        }
                    }
                }
            } else if(accessCode != null && accessCode.length() > 0)
            {
                if(accessCode.length() > 63)
                    throw new StringLengthException("Department Code exceeds the maximum character limit (63)");

                appendLine(pjl, "@PJL COMMENT DSSC PRINT ACCESSCODE=", accessCode);
                appendLine(pjl, "@PJL COMMENT DSSC PRINT CERTIFIED=", "1");
            }
            else
            {
                // With neither authentication nor an access code, both flags are written as 0.
                appendLine(pjl,"@PJL COMMENT DSSC PRINT PERSONALAUTH=", "0");
                appendLine(pjl,"@PJL COMMENT DSSC PRINT CERTIFIED=", "0");
            }

            appendLine(pjl, "@PJL COMMENT DSSC PRINT CHARCODE=", o.getCharsetName());
            appendLine(pjl, "@PJL SET COPIES=", "" + o.getCopies());

            // The project code is encoded with HexTextCodec before it is written, and is skipped
            // when it is empty.
            String projectCode = o.getPrivatePin();
            if(!projectCode.isEmpty())
                appendLine(pjl, "@PJL COMMENT DSSC PRINT PROJECTCODEEX=", HexTextCodec.getInstance().encode(projectCode));

            // Only MANUFACTURER_TOSHIBA gets the job-end block, in which the two
            // EBPC_SPLIT_MULTISTATION markers surround the page-count line taken from
            // getJobPriority.
            if (o.getManufacturer() == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA)
            {
                appendLine(pjl, "@PJL COMMENT DSSC PRINT JOBENDPJL=", "1");
                appendLine(pjl, "EBPC_SPLIT_MULTISTATION");
                appendLine(pjl, "@PJL COMMENT DSSC PRINT JOBENDINFO PAGES=", "" + o.getJobPriority());
                appendLine(pjl, "EBPC_SPLIT_MULTISTATION");

                // The page size repeats the paper choice above. A custom size gives USERCUSTOM;
                // otherwise the entry keyed by getTwinColorMode is used, or the default paper size
                // when it is null, and an exact "B4" or "B5" becomes "JIS B4" or "JIS B5".
                if(userPaperSize != null)
                {
                    paperSize = PJLPaperType.USERCUSTOM.val();
                }
                else
                {
                    paperSize = (String) o.getDeviceSettings().get(o.getTwinColorMode());
                    if(paperSize == null)
                        paperSize = (String) o.getDeviceSettings().get(o.getDefaultPaperSize());
                    else if (paperSize.equals("B4") || paperSize.equals("B5"))
                        paperSize = "JIS " + paperSize;
                }

                // "SQ85" is rewritten as "8.5 SQ"; a null size writes the prefix with an empty
                // value.
                appendLine(pjl, "@PJL COMMENT DSSC PRINT JOBENDINFO PAGESIZE=", (paperSize != null && paperSize.equals("SQ85") ? "8.5 SQ" : paperSize));
            }
        }
        return pjl.toString();
    }
    private static String toOrientationCode(int orientation)
    {
        // Codes 1 to 3 map to their own digit, and any other value, negatives included, maps to
        // "0".
        switch(orientation)
        {
            case 0:
            default:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
        }
    }


    /**
     * Returns the given value when it is non-null, otherwise the vendor extension stored under
     * defaultKey, and null when both are missing. The result is logged and then cast to String, so
     * a non-String value throws ClassCastException.
     */
    private static String valueOrDefault(Object value, String defaultKey, PrintSettings o)
    {
        if(value == null)
            value = o.getVendorExtensions().get(defaultKey);
        FileUtils.logWithCaller("makeDefault: " + value);
        return (String) value;
    }

    /**
     * Generate a Print Job configuration PJL for MFP.
     *
     * @param o Print Settings to generate PJL from
     * @return PJL data
     */
    public static String createPjl(PrintSettings o) throws StringLengthException
    {
        // Each call builds the text from scratch. In the ENTER LANGUAGE layout, two calls differ
        // at least in their timestamp.
        return buildJobPjl(o);
    }

    /**
     * Get the primary text encoding to use when generating PJL.
     *
     * @return UTF-8 charset
     */
    public static Charset getCharset()
    {
        // The String returned by createPjl is meant to be turned into bytes with this charset.
        return Charsets.UTF_8;
    }
}
