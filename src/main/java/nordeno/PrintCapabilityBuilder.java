/*
 * Builds a PrinterCapability from a PrintCapabilities object by writing the inherited
 * package-private fields directly. The constructor implicitly calls the no-argument superclass
 * constructor, so every field starts at its Java default (0, false or null). Each step then
 * overwrites a field or ORs bits into it. Status, resolution and page-range support are fixed
 * defaults, not read from the device data. defaultOrientation and defaultMedia are never assigned
 * and stay null. staples stays null without a stapler, and printMode stays null when no mode
 * matches.
 */
package nordeno;

import android.print.PrintAttributes;

import com.selletor.dse.ebridge.acme.common.mfp.Feature;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.PJLHelper;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;
import com.selletor.dse.printservice.ipp.constants.ValueEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides a set of functions to completely parse PrintCapabilities
 * object and retrieve printer PrinterCapability.
 */
public class PrintCapabilityBuilder extends PrinterCapability {

    /**
     * Builds the printer capability from the given PrintCapabilities.
     */
    public PrintCapabilityBuilder(PrintCapabilities caps, boolean tonerSaveSupported, boolean omitBlankSupported,
                                  String deviceAddress, String deviceLabel, String deviceNote) {
        // Status is always set to idle/ready here, whatever the device reports.
        initDefaultStatus();
        // Relies on colorMode still being 0, because parseColorMode only ORs bits into it.
        parseColorMode(caps);
        initDefaultResolution();
        parseDuplex(caps);
        parseMaxCopies(caps);
        enablePageRangeSupport();
        parseOrientations(caps);
        parsePaperSizes(caps);
        parseStaples(caps);
        parsePrintMode(caps);
        parseTonerModes(caps);
        parsePaperType(caps);
        setDeviceNames(deviceAddress, deviceLabel, deviceNote);
        // The toner-save and omit-blank flags come from the caller's arguments, not from caps.
        this.tonerSaveSupported = tonerSaveSupported;
        this.omitBlankSupported = omitBlankSupported;
    }

    private void parseColorMode(PrintCapabilities caps) {

        colorSupported = false;
        Feature color = caps.getColor();
        colorSupported = caps.isColorSupported();
        // Matching is case-insensitive. Any color-family option adds COLOR_MODE_COLOR (2) and
        // makes color the default, and grayscale adds COLOR_MODE_BLACKWHITE (1). For example,
        // options AUTO and GRAYSCALE give colorMode 3 with default color. If no option is
        // color-family and the device supports color, defaultColorMode keeps its earlier value, 0
        // on a new builder.
        for (FeatureOption o : color.getOptions()) {
            if (o.getValue().equalsIgnoreCase(PJLHelper.PJLColorMode.AUTO.toString())
                    || o.getValue().equalsIgnoreCase(PJLHelper.PJLColorMode.COLOR.toString())
                    || o.getValue().equalsIgnoreCase(PJLHelper.PJLColorMode.FULLCOLOR.toString())
                    || o.getValue().equalsIgnoreCase(PJLHelper.PJLColorMode.TWINCOLOR.toString())) {
                colorMode |= PrinterCapability.COLOR_MODE_COLOR;     // MFP will support color print
                super.defaultColorMode = PrinterCapability.COLOR_MODE_COLOR;
            } else if (o.getValue().
                    equalsIgnoreCase(PrintSettingsKey.ColorMode.GRAYSCALE.toString())) {
                colorMode |= PrinterCapability.COLOR_MODE_BLACKWHITE;
            }
        }
        // When caps reports no color support, the default is forced to black-and-white even if
        // color options were listed. The colorMode bits are left as collected.
        if (!colorSupported) {
            super.defaultColorMode = PrinterCapability.COLOR_MODE_BLACKWHITE;
        }
    }

    private void parseDuplex(PrintCapabilities caps) {
        // One-sided (1) is always present and always the default. The loop can only add bits.
        super.duplex = PrinterCapability.DUPLEX_MODE_ONE;
        super.defaultDuplex = PrinterCapability.DUPLEX_MODE_ONE;

        // Both long-edge spellings add DUPLEX_MODE_L (2), and short-edge or "Normal" adds
        // DUPLEX_MODE_S (4). For example, options TwoSidedLongEdge and Normal give 1|2|4 = 7.
        for (FeatureOption o : caps.getDuplex().getOptions()) {
            if (o.getValue().equalsIgnoreCase("TwoSidedLongEdge")
                    || o.getValue().equalsIgnoreCase("TwoSideLongEdge")) {
                super.duplex |= PrinterCapability.DUPLEX_MODE_L;
            } else if (o.getValue().equalsIgnoreCase("TwoSidedShortEdge")
                    || o.getValue().equalsIgnoreCase("Normal")) {
                super.duplex |= PrinterCapability.DUPLEX_MODE_S;
            }
        }
    }

    private void parseMaxCopies(PrintCapabilities caps) {
        super.maxCopies = caps.getMaxCopies();
    }

    /**
     * Sizes that fromStatusCode does not recognise are dropped.
     */
    private void parsePaperSizes(PrintCapabilities caps) {
        // Paper sizes
        super.mediaSizes = new HashSet<>();
        // A new HashSet replaces any earlier value, and repeated sizes collapse into one entry.
        for (FeatureOption o : caps.getPaperSize().getOptions()) {
            IPPPrinterAttribute.MediaSizeInfo info
                    = IPPPrinterAttribute.MediaSizeInfo.fromStatusCode(o.getValue());
            if (info != null) {
                super.mediaSizes.add(info);
            }
        }
        // The input-bin size feature is stored unchanged for getInputBinMediaSize.
        setInputBinMediaSize(caps.getInputBinMediaSize());
    }

    private void parsePaperType(PrintCapabilities caps) {
        // The Feature reference from caps is kept as is, so its options are read later through
        // getPaperTypeOptions.
        super.paperType = caps.getPaperType();
        setInputBinMediaType(caps.getInputBinMediaType());
    }

    private void setDeviceNames(String deviceAddress, String deviceLabel, String deviceNote) {
        super.deviceAddress = deviceAddress;
        super.deviceLabel = deviceLabel;
        super.deviceNote = deviceNote;
    }

    private void parseOrientations(PrintCapabilities caps) {
        super.orientations = new ArrayList<String>();
        // Only Portrait and Landscape are kept, case-insensitively. With neither present the list
        // is empty, not null.
        for (FeatureOption o : caps.getOrientation().getOptions()) {
            if (o.getValue().equalsIgnoreCase("Portrait")) {
                super.orientations.add(ValueEnum.Orientation.PORTRAIT.toString());
            } else if (o.getValue().equalsIgnoreCase("Landscape")) {
                super.orientations.add(ValueEnum.Orientation.LANDSCAPE.toString());
            }
        }
    }

    private void enablePageRangeSupport() {
        super.pageRangeSupported = true;
    }

    private void parsePrintMode(PrintCapabilities capabilities) {
        Set<String> printModeSet = new HashSet<>();
        // Values are stored raw and matched case-sensitively below, unlike the equalsIgnoreCase
        // checks elsewhere.
        for (FeatureOption fea : capabilities.getPrintMode().getOptions()) {
            printModeSet.add(fea.getValue());
        }

        // ANYWHERE wins over everything, then NORMAL. The two-element branch checks only the
        // count, so any two values that reached it give "Private_Hold". For example {HOLD,
        // PRIVATE} gives "Private_Hold" and {HOLD} gives "Hold". An empty set leaves printMode
        // unchanged.
        if (printModeSet.contains("ANYWHERE")) {
            super.printMode = "AnyWhere";
        } else if (printModeSet.contains("NORMAL")) {
            super.printMode = "Normal";
        } else if (printModeSet.size() == 2) {
            // support both Private and Hold, but no Normal print
            super.printMode = "Private_Hold";
        } else if (printModeSet.contains("HOLD")) {
            super.printMode = "Hold";
        } else if (printModeSet.contains("PRIVATE")) {
            super.printMode = "Private";
        }
    }

    private void initDefaultResolution() {
        super.defaultResolutionFlag = true;
        // Resolution is fixed at 600x600 and flagged as the default.
        super.resolution = new PrintAttributes.Resolution("Default", "default resolution", 600, 600);
    }

    private void parseStaples(PrintCapabilities capabilities) {
        // Without an installed stapler, staples is never assigned and stays null rather than
        // empty.
        if (capabilities.isStaplerInstalled()) {
            Feature stapleFeature = capabilities.getStapling();
            super.staples = new ArrayList<>();
            for (FeatureOption so : stapleFeature.getOptions()) {
                String value = so.getValue();

                // Values matching none of the four known settings are skipped. Matching ignores
                // case.
                if (value.equalsIgnoreCase(PrintSettingsKey.StapleSettings.DualLeft.toString())) {
                    super.staples.add(IPPPrinterAttribute.Staple.STAPLE_DUAL_LEFT.toString());
                } else if (value.equalsIgnoreCase(PrintSettingsKey.StapleSettings.DualTop.toString())) {
                    super.staples.add(IPPPrinterAttribute.Staple.STAPLE_DUAL_TOP.toString());
                } else if (value.equalsIgnoreCase(PrintSettingsKey.StapleSettings.TopLeft.toString())) {
                    super.staples.add(IPPPrinterAttribute.Staple.STAPLE_TOP_LEFT.toString());
                } else if (value.equalsIgnoreCase(PrintSettingsKey.StapleSettings.TopRight.toString())) {
                    super.staples.add(IPPPrinterAttribute.Staple.STAPLE_TOP_RIGHT.toString());
                }
            }
        }
    }

    private void initDefaultStatus() {
        super.status = "Idle";
        super.stateMessage = "Ready";
        // A new list each time, holding the single reason "Idle".
        super.stateReasons = new ArrayList<>();
        super.stateReasons.add("Idle");
    }

    private void parseTonerModes(PrintCapabilities capabilities) {

        super.tonerModes = new ArrayList<>();
        Set<String> tonerModeSet = new HashSet<>();
        for (FeatureOption fea : capabilities.getTonerMode().getOptions()) {
            String value = fea.getValue();
            // Only NORMAL and ERASABLE_BLUE names are accepted. Each is replaced by its code and
            // expanded through decodeFromString.
            if (value.equalsIgnoreCase(IPPPrinterAttribute.TonerMode.NORMAL.toString())) {
                value = IPPPrinterAttribute.TonerMode.NORMAL.getCode();
            } else if (fea.getValue()
                    .equalsIgnoreCase(IPPPrinterAttribute.TonerMode.ERASABLE_BLUE.toString())) {
                value = IPPPrinterAttribute.TonerMode.ERASABLE_BLUE.getCode();
            } else {
                continue;
            }
            // The set removes names repeated across options. The final list follows HashSet
            // iteration order, not option order.
            tonerModeSet.addAll(IPPPrinterAttribute.TonerMode.decodeFromString(value));
        }
        super.tonerModes.addAll(tonerModeSet);
    }

}
