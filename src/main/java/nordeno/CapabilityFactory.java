/*
 * Turns a loosely typed key/value map of printer settings into a PrinterCapability. Each key is
 * read through getStringList or getBoolean, which return an empty list or false when the key is
 * absent, so a missing key never throws. Raw setting strings are translated to IPP-style names by
 * the map* switches. Unknown strings come back as null and are dropped before the survivors reach
 * the IPPPrinterAttribute converters. Status, state, defaults and orientations are passed in by
 * the caller and stored unchanged, while resolution and default media are fixed values.
 */
package nordeno;

import android.print.PrintAttributes.MediaSize;
import android.print.PrintAttributes.Resolution;

import com.selletor.dse.ebridge.acme.common.mfp.Feature;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute.MediaSizeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CapabilityFactory {

    /**
     * Maps each ColorMode entry and keeps only the recognised ones before conversion. For example
     * ["ink_cyan","ink_red","color_grayscale","foo"] becomes ["color","color","monochrome"], so
     * duplicates can reach fromStatusList.
     */
    private static int parseColorMode(HashMap<String, Object> data, String key) {
        ArrayList<String> cm = getStringList(data, key);
        ArrayList<String> resolver = new ArrayList<>();
        for (String pjlString : cm) {
            String name = mapColorStatus(pjlString);
            if (name != null) {
                resolver.add(name);
            }
        }
        return IPPPrinterAttribute.ColorMode.fromStatusList(resolver);
    }

    /**
     * Same filter-then-convert pattern as parseColorMode. For example
     * ["OneSided","TwoSidedShortEdge","x"] passes ["one-sided","two-sided-short-edge"] to
     * Duplex.fromStatusList.
     */
    private static int parseDuplex(HashMap<String, Object> data, String key) {
        ArrayList<String> duplex = getStringList(data, key);
        ArrayList<String> resolver = new ArrayList<>();
        for (String pjlString : duplex) {
            String name = mapDuplexStatus(pjlString);
            if (name != null) {
                resolver.add(name);
            }
        }
        return IPPPrinterAttribute.Duplex.fromStatusList(resolver);
    }

    /**
     * Builds the capability in one constructor call. The caller's defaults for color, duplex and
     * orientation are stored as given, not checked against the supported values parsed here.
     */
    public static PrinterCapability createPrinterCapability(HashMap<String, Object> inputData
            , String status
            , String stateMessage
            , List<String> stateReason
            , int defaultColorMode
            , int defaultDuplex
            , String defaultOrientation
            , List<String> orientations) {

        String maxCopies;
        // The Copies value is cast directly, so it must already be a String. When the key is
        // absent, the limit falls back to "99".
        if (inputData.containsKey("Copies")) {
            maxCopies = (String) inputData.get("Copies");
        } else {
            maxCopies = "99";
        }

        boolean colorSupported;
        if (inputData.containsKey("ColorMode")) {
            ArrayList<String> colorModes = (ArrayList<String>) inputData.get("ColorMode");
            // Only the literal "color_auto" entry sets this flag. A list with only ink_* entries
            // leaves it false even though parseColorMode still reports color.
            colorSupported = colorModes.contains("color_auto");
        } else {
            colorSupported = false;
        }

        int supportedColorMode = parseColorMode(inputData, "ColorMode");

        boolean pageRangeSupported = getBoolean(inputData, "PrintRange");

        // Resolution is always 600x600 and is not read from the map.
        Resolution resolution = new Resolution("Default", "default resolution", 600, 600);

        int duplex = parseDuplex(inputData, "Duplex");

        // Always letter. PrinterCapability.getDefaultMedia does not read this field.
        MediaSize defaultMedia = MediaSize.NA_LETTER;

        // PaperSize strings go straight to MediaSizeInfo with no mapping step here.
        Set<MediaSizeInfo> mediaSizes = MediaSizeInfo.fromStatusList(getStringList(inputData, "PaperSize"));

        List<String> staples = parseStaples(inputData, "Staple");

        String printMode = parsePrintMode(inputData, "PrintMode");

        // The TonerMode list object from the map is stored as is, so later changes to it show
        // through the capability.
        List<String> tonerModes = getStringList(inputData, "TonerMode");

        boolean tonerSaveSupported = getBoolean(inputData, "TonerSave");
        boolean omitBlankSupported = getBoolean(inputData, "OmitBlankPage");

        Feature paperType = parseMediaType(inputData, "PaperType");

        // Argument order follows the PrinterCapability constructor. The literal true is
        // defaultResolutionFlag, and the three trailing nulls are device address, label and note,
        // which that class's getters turn into "".
        return new PrinterCapability(maxCopies, status, stateMessage, stateReason
                , colorSupported, defaultColorMode, supportedColorMode
                , pageRangeSupported, true, resolution, defaultDuplex, duplex, defaultOrientation
                , orientations, defaultMedia, mediaSizes
                , staples, printMode, tonerModes, tonerSaveSupported, omitBlankSupported
                , paperType, null, null, null);
    }

    private static String parsePrintMode(HashMap<String, Object> inputData, String key) {
        // An absent PrintMode key yields an empty list, which mapPrintMode turns into "".
        return mapPrintMode(getStringList(inputData, key));
    }

    private static List<String> parseStaples(HashMap<String, Object> inputData, String key) {
        ArrayList<String> staple = getStringList(inputData, key);
        ArrayList<String> resolver = new ArrayList<>();
        for (String pjlString : staple) {
            String name = mapStapleStatus(pjlString);
            if (name != null) {
                resolver.add(name);
            }
        }
        return IPPPrinterAttribute.Staple.fromStatusList(resolver);
    }

    /**
     * Wraps each raw PaperType string unchanged as an option with an empty first argument. With no
     * PaperType key, the result is a "MediaType" feature with no options.
     */
    private static Feature parseMediaType(HashMap<String, Object> inputData, String key) {

        ArrayList<String> paperTypes = getStringList(inputData, key);
        ArrayList<FeatureOption> fopts = new ArrayList<>();
        for (String s : paperTypes) {
            fopts.add(new FeatureOption("", s));
        }
        return new Feature("MediaType", fopts);
    }

    private static ArrayList<String> getStringList(HashMap<String, Object> inputData, String key) {
        ArrayList<String> result;
        if (inputData.containsKey(key)) {
            // Unchecked cast: a present key must hold a non-null list of strings. A null value
            // would make the callers' for-each loops throw.
            result = (ArrayList<String>) inputData.get(key);
        } else {
            // A fresh empty list lets callers iterate without null checks.
            result = new ArrayList<>();
        }
        return result;
    }

    private static boolean getBoolean(HashMap<String, Object> inputData, String key) {
        boolean result;
        if (inputData.containsKey(key)) {
            // The unboxing cast needs a non-null Boolean when the key is present.
            result = (boolean) inputData.get(key);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * All eight ink/twin entries collapse to "color". Any other string returns null for the caller
     * to drop. A null element would throw in the string switch.
     */
    private static String mapColorStatus(String pjlString) {
        String ret = null;
        switch (pjlString) {
            case "ink_magenta":
            case "ink_yellow":
            case "ink_blue":
            case "ink_cyan":
            case "ink_green":
            case "ink_white":
            case "color_twin":
            case "ink_red":
                ret = "color";
                break;
            case "color_auto":
                ret = "auto";
                break;
            case "color_grayscale":
                ret = "monochrome";
                break;
        }
        return ret;
    }

    /**
     * Only these three exact, case-sensitive spellings are recognised. Anything else yields null.
     */
    private static String mapDuplexStatus(String pjlString) {
        String ret = null;
        switch (pjlString) {
            case "TwoSidedLongEdge":
                ret = "two-sided-long-edge";
                break;
            case "TwoSidedShortEdge":
                ret = "two-sided-short-edge";
                break;
            case "OneSided":
                ret = "one-sided";
                break;
        }
        return ret;
    }

    /**
     * The checks run from most flags to fewest, and the first full match wins. For example [hold,
     * private] gives "Private_Hold" and [normal, hold] gives "Hold". [anywhere, normal] matches no
     * branch and yields "", as does an empty list.
     */
    private static String mapPrintMode(ArrayList<String> printMode) {
        String mode = "";

        if (printMode.contains("setting_anywhere_print")
                && printMode.contains("setting_normal_print")
                && printMode.contains("setting_hold_print")
                && printMode.contains("setting_private_print")) {
            mode = "AnyWhere";
        } else if (printMode.contains("setting_normal_print")
                && printMode.contains("setting_hold_print")
                && printMode.contains("setting_private_print")) {
            mode = "Normal";
        } else if (printMode.contains("setting_hold_print")
                && printMode.contains("setting_private_print")) {
            mode = "Private_Hold";
        } else if (printMode.contains("setting_private_print")) {
            mode = "Private";
        } else if (printMode.contains("setting_hold_print")) {
            mode = "Hold";
        }
        return mode;
    }

    /**
     * "None" maps to "none" rather than null, so it survives the filter in parseStaples.
     */
    private static String mapStapleStatus(String pjlString) {
        String ret = null;
        switch (pjlString) {
            case "DualTop":
                ret = "staple-dual-top";
                break;
            case "DualLeft":
                ret = "staple-dual-left";
                break;
            case "TopLeft":
                ret = "staple-top-left";
                break;
            case "TopRight":
                ret = "staple-top-right";
                break;
            case "None":
                ret = "none";
                break;
        }
        return ret;
    }

}
