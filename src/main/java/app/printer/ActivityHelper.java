/*
 * Static helpers for a print screen: they map stored print-option strings to printer attribute
 * enums by comparing them with localized resource strings, pick a default paper size from the
 * device locale, style the action bar and status bar, and check address text. Each option getter
 * reads one key from the settings and returns early when the settings or that key are missing.
 */
package app.printer;

import android.content.Context;
import android.graphics.Color;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import print.protocol.PrintOptionsStrings;

import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;

import k7.PrintSettings;

import java.util.Locale;
import java.util.regex.Pattern;

public class ActivityHelper {

    /**
     * Only the print job's own duplex mode is used; the settings and context arguments play no
     * part.
     */
    public static int getDuplexMode(PrintSettings pageAdjustment, PrintJobInfo printJobInfo, Context context) {
        PrintAttributes printAttributes = printJobInfo.getAttributes();
        return printAttributes.getDuplexMode();
    }

    public static IPPPrinterAttribute.PrintMode getPrintMode(PrintSettings pageAdjustment, Context context) {
        // NORMAL is the fallback for null settings, a missing key, and any text matching none of
        // the three resource strings.
        IPPPrinterAttribute.PrintMode rc = IPPPrinterAttribute.PrintMode.NORMAL;
        if (null == pageAdjustment)
            return rc;
        String printModeSelection = pageAdjustment.getString("print_mode_selection");
        if (null == printModeSelection)
            return rc;
        if (printModeSelection.equals(context.getString(PrintOptionsStrings.print_mode_hold_only)))
            rc = IPPPrinterAttribute.PrintMode.HOLD_ONLY;
        else if (printModeSelection.equals(context.getString(PrintOptionsStrings.print_mode_private_only)))
            rc = IPPPrinterAttribute.PrintMode.PRIVATE_ONLY;
        else if (printModeSelection.equals(context.getString(PrintOptionsStrings.print_mode_anywhere)))
            rc = IPPPrinterAttribute.PrintMode.ANYWHERE;
        return rc;
    }

    public static IPPPrinterAttribute.Staple getStaple(PrintSettings pageAdjustment, Context context) {
        // Unlike print mode, null here means no settings or no key, while a selection matching
        // none of the four strings gives STAPLE_NOT_RECOGNIZED.
        IPPPrinterAttribute.Staple rc = null;

        if (null == pageAdjustment)
            return rc;
        String stapleSelection = pageAdjustment.getString("staple_selection");
        if (null == stapleSelection)
            return rc;
        if (stapleSelection.equals(context.getString(PrintOptionsStrings.staple_top_left)))
            rc = IPPPrinterAttribute.Staple.STAPLE_TOP_LEFT;
        else if (stapleSelection.equals(context.getString(PrintOptionsStrings.staple_top_right)))
            rc = IPPPrinterAttribute.Staple.STAPLE_TOP_RIGHT;
        else if (stapleSelection.equals(context.getString(PrintOptionsStrings.staple_dual_left)))
            rc = IPPPrinterAttribute.Staple.STAPLE_DUAL_LEFT;
        else if (stapleSelection.equals(context.getString(PrintOptionsStrings.staple_dual_top)))
            rc = IPPPrinterAttribute.Staple.STAPLE_DUAL_TOP;
        else
            rc = IPPPrinterAttribute.Staple.STAPLE_NOT_RECOGNIZED;
        return rc;
    }

    public static IPPPrinterAttribute.TonerMode getTonerMode(PrintSettings pageAdjustment, Context context) {
        // Returns null for null settings, a missing key, or a selection matching neither toner
        // string.
        IPPPrinterAttribute.TonerMode rc = null;
        if (null == pageAdjustment)
            return rc;
        String tonerModeSelection = pageAdjustment.getString("toner_mode_selection");
        if (null == tonerModeSelection)
            return rc;
        if (tonerModeSelection.equals(context.getString(PrintOptionsStrings.toner_mode_normal)))
            rc = IPPPrinterAttribute.TonerMode.NORMAL;
        else if (tonerModeSelection.equals(context.getString(PrintOptionsStrings.toner_mode_erasable_blue)))
            rc = IPPPrinterAttribute.TonerMode.ERASABLE_BLUE;
        return rc;
    }

    public static IPPPrinterAttribute.MediaSizeInfo getDefaultMediaSize() {
        IPPPrinterAttribute.MediaSizeInfo rc = null;
        // Three-letter country code of the default locale; only "USA" and "CAN" get Letter with
        // the IPP name "na_letter_8.5x11in", and every other country gets A4.
        String defaultLocale = Locale.getDefault().getISO3Country();
        if (defaultLocale.equals("USA") || defaultLocale.equals("CAN"))
            rc = new IPPPrinterAttribute.MediaSizeInfo(PrintAttributes.MediaSize.NA_LETTER, "na_letter_8.5x11in");
        else
            rc = new IPPPrinterAttribute.MediaSizeInfo(PrintAttributes.MediaSize.ISO_A4, "iso_a4_210x297mm");
        return rc;
    }

    /**
     * Configures the action bar and sets the status bar color to black.
     *
     * @param activity The Activity that contains the toolbar at the top.
     */
    public static void configureStatusBar(AppCompatActivity activity) {
        // getSupportActionBar returns null when the activity has no action bar, so a toolbar or
        // action bar must be set up before this is called.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

        Window window = activity.getWindow();
        // This flag must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    public static boolean isValidIpAddress(final String target) {
        Pattern ipv4Pattern = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])", Pattern.CASE_INSENSITIVE);
        Pattern ipv6Pattern = Pattern.compile("([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}", Pattern.CASE_INSENSITIVE);
        if (ipv4Pattern.matcher(target).matches())
            return true;
        if (ipv6Pattern.matcher(target).matches())
            return true;
        return false;
    }

    /**
     * Whether the address lacks a scheme such as "http://".
     */
    public static boolean hasNoScheme(String address) {
        // Any occurrence anywhere in the string counts, not only a prefix.
        return !address.contains("://");
    }

    // Walks the message in 4000-character chunks; the chunks are not written anywhere.
    public static void logLongMessage(String tag, String msg) {
        // Recurses on the remainder with two tabs prepended; a 9000-character message leads to
        // calls with 9000, 5002 and 1004 characters.
        if (msg.length() > 4000) {
            String logMess = msg.substring(0, 4000);
            logLongMessage(tag, "\t\t" + msg.substring(4000));
        }
    }
}
