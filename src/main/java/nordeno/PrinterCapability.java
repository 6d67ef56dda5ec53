/*
 * Holds a printer's capabilities: status, copy limit, color and duplex support, orientations,
 * media sizes, staples, print and toner modes, paper types and device names. It is filled either
 * through the full constructor, used by CapabilityFactory, or by PrintCapabilityBuilder, which
 * writes the package-private fields after the no-argument constructor. Color and duplex support
 * are stored as bit masks of the constants below. Paper-type display names are mapped separately
 * through loadNameMappings. Getters hand back the stored references, except that the device
 * strings turn null into "" and default media comes from ActivityHelper.
 */
package nordeno;

import android.content.Context;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintAttributes.Resolution;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.Feature;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute.MediaSizeInfo;
import printer.paper.PaperTypeProbe.PaperTypeInfo;
import app.printer.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrinterCapability {

    /**
     * Bit flags for colorMode. A mask of 3 means both black-and-white and color are supported.
     */
    public static final int COLOR_MODE_BLACKWHITE = 1;
    public static final int COLOR_MODE_COLOR = 1 << 1;

    /**
     * Bit flags for duplex. A mask of 7 means one-sided, long-edge and short-edge are all
     * supported.
     */
    public static final int DUPLEX_MODE_ONE = 1;
    public static final int DUPLEX_MODE_L = 1 << 1;
    public static final int DUPLEX_MODE_S = 1 << 2;

    /**
     * The two maps are kept as inverses of each other and are filled only by loadNameMappings.
     * Both stay empty until it runs.
     */
    private final Map<String, String> nameToValue = new HashMap<>();
    private final Map<String, String> valueToName = new HashMap<>();

    String maxCopies;
    String status;
    String stateMessage;
    List<String> stateReasons;
    boolean colorSupported;
    int defaultColorMode;
    /**
     * Bit mask of COLOR_MODE_* values, while defaultColorMode holds a single mode.
     */
    int colorMode;
    boolean pageRangeSupported;
    boolean defaultResolutionFlag;
    Resolution resolution;
    int defaultDuplex;
    /**
     * Bit mask of DUPLEX_MODE_* values. defaultDuplex holds one mode.
     */
    int duplex;
    String defaultOrientation;
    List<String> orientations;
    MediaSize defaultMedia;
    Set<IPPPrinterAttribute.MediaSizeInfo> mediaSizes;
    List<String> staples;
    String printMode;
    List<String> tonerModes;

    boolean tonerSaveSupported;
    boolean omitBlankSupported;
    Feature paperType;
    String deviceAddress;
    String deviceLabel;
    String deviceNote;
    /**
     * Set only through the package-private setters, which PrintCapabilityBuilder calls. The full
     * constructor leaves both null.
     */
    private Feature inputBinMediaSize;
    private Feature inputBinMediaType;

    /**
     * Package-private, so only this package's subclasses or factories can start from all-default
     * fields.
     */
    PrinterCapability() {

    }

    /**
     * Stores every argument by reference without copying. supportedColorMode becomes the colorMode
     * mask.
     */
    public PrinterCapability(String maxCopies, String status, String stateMessage, List<String> stateReasons
            , boolean isColorSupported, int defaultColorMode, int supportedColorMode
            , boolean pageRangeSupported
            , boolean defaultResolutionFlag, Resolution resolution, int defaultDuplex, int duplex
            , String defaultOrientation, List<String> orientations
            , MediaSize defaultMedia, Set<IPPPrinterAttribute.MediaSizeInfo> mediaSizes
            , List<String> staples, String printMode, List<String> tonerModes, boolean tonerSaveSupported
            , boolean omitBlankSupported, Feature paperType
            , String deviceAddress, String deviceLabel, String deviceNote) {
        this.maxCopies = maxCopies;
        this.status = status;
        this.stateMessage = stateMessage;
        this.stateReasons = stateReasons;

        this.colorSupported = isColorSupported;
        this.defaultColorMode = defaultColorMode;
        this.colorMode = supportedColorMode;
        this.pageRangeSupported = pageRangeSupported;

        this.defaultResolutionFlag = defaultResolutionFlag;
        this.resolution = resolution;
        this.defaultDuplex = defaultDuplex;
        this.duplex = duplex;

        this.defaultOrientation = defaultOrientation;
        this.orientations = orientations;

        this.defaultMedia = defaultMedia;
        this.mediaSizes = mediaSizes;

        this.staples = staples;

        this.printMode = printMode;
        this.tonerModes = tonerModes;
        this.tonerSaveSupported = tonerSaveSupported;
        this.omitBlankSupported = omitBlankSupported;

        this.paperType = paperType;
        this.deviceAddress = deviceAddress;
        this.deviceLabel = deviceLabel;
        this.deviceNote = deviceNote;
    }

    /**
     * Writes the items and the closing brace, while callers write the opening "{ ". For example
     * ["a","b"] gives "a; b }", and null or empty gives just "}".
     */
    private void appendItems(StringBuffer sb, List<String> items) {
        if (items == null || items.size() == 0) {
            sb.append("}");
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            sb.append(i == items.size() - 1
                    ? items.get(i) + " }" : items.get(i) + "; ");
        }
    }

    public boolean isOmitBlankSupported() {
        return this.omitBlankSupported;
    }

    public boolean isTonerSaveSupported() {
        return this.tonerSaveSupported;
    }

    /**
     * @return Whether this instance is complete.
     */
    public boolean isComplete() {
        // Needs a non-null maxCopies, since isEmpty is called on it. Default media comes from
        // ActivityHelper, not from the defaultMedia field.
        return !(getMaxCopies().isEmpty()
                || getColorMode() == -1
                || getDefaultColorMode() == -1
                || getDefaultMedia() == null
                || getMediaSizes() == null
                || getResolution() == null
        );
    }

    void setInputBinMediaSize(Feature inputBinMediaSize) {
        this.inputBinMediaSize = inputBinMediaSize;
    }

    void setInputBinMediaType(Feature inputBinMediaType) {
        this.inputBinMediaType = inputBinMediaType;
    }

    public void loadNameMappings(List<PaperTypeInfo> list, Context context) {
        // Both maps are cleared first, so each call replaces the previous mappings.
        nameToValue.clear();
        valueToName.clear();

        for (PaperTypeInfo info : list) {
            // A non-empty name from the entry is used as is. If two entries share a name, the
            // later key wins in nameToValue.
            if (info.name != null && !info.name.equals("")) {
                nameToValue.put(info.name, info.key);
                valueToName.put(info.key, info.name);
                continue;
            }
            // Without a name, the label is the localized string whose resource id
            // Constants.formatIdMap holds for the entry's key.
            String name = context.getString(Constants.formatIdMap.get(info.key));
            nameToValue.put(name, info.key);
            valueToName.put(info.key, name);
        }
    }

    public int getColorMode() {
        return colorMode;
    }

    public int getDefaultColorMode() {
        return defaultColorMode;
    }

    public int getDefaultDuplex() {
        return defaultDuplex;
    }

    public MediaSizeInfo getDefaultMedia() {
        // Ignores the defaultMedia field set by the constructor.
        return ActivityHelper.getDefaultMediaSize();
    }

    public String getDefaultOrientation() {
        return defaultOrientation;
    }

    public int getDuplex() {
        return duplex;
    }

    public String getDeviceNote() {
        return this.deviceNote == null ? "" : this.deviceNote;
    }

    public Feature getInputBinMediaSize() {
        return this.inputBinMediaSize;
    }

    public Feature getInputBinMediaType() {
        return this.inputBinMediaType;
    }

    public String getDeviceAddress() {
        return this.deviceAddress == null ? "" : this.deviceAddress;
    }

    public String getMaxCopies() {
        return maxCopies;
    }

    public Set<MediaSizeInfo> getMediaSizes() {
        return mediaSizes;
    }

    public List<FeatureOption> getPaperTypeOptions() {
        // Returns a new empty list when no paper-type feature was stored, so callers need no null
        // check.
        if (this.paperType != null) {
            return this.paperType.getOptions();
        } else {
            return new ArrayList<>();
        }
    }

    public String getDeviceLabel() {
        return this.deviceLabel == null ? "" : this.deviceLabel;
    }

    public List<String> getOrientations() {
        return orientations;
    }

    public String getPrintMode() {
        return printMode;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public List<String> getStaples() {
        return staples;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public List<String> getStateReasons() {
        return stateReasons;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getTonerModes() {
        return tonerModes;
    }

    public String getNameForValue(String value) {
        // Returns null for an unknown value or before loadNameMappings has run.
        return valueToName.get(value);
    }

    public String getValueForName(String name) {
        return nameToValue.get(name);
    }

    public boolean isColorSupported() {
        return this.colorSupported;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\t\tDevice PrinterCapability:");
        sb.append("\n\t\t\t\tMaxCopies: " + maxCopies);
        sb.append("\n\t\t\t\tStatus: " + status);
        sb.append("\n\t\t\t\tStateMessage: " + stateMessage);

        sb.append("\n\t\t\t\tStateReason:{ ");
        appendItems(sb, stateReasons);

        sb.append("\n\t\t\t\tIsColorSupported: " + colorSupported);
        sb.append("\n\t\t\t\tDefaultColorMode: " + defaultColorMode);
        sb.append("\n\t\t\t\tColorMode: " + colorMode);
        sb.append("\n\t\t\t\tPageRangeSupported: " + pageRangeSupported);
        sb.append("\n\t\t\t\tIsDefaultResolution: " + defaultResolutionFlag);
        sb.append("\n\t\t\t\tResolution: " + resolution);
        sb.append("\n\t\t\t\tDefaultDuplex: " + defaultDuplex);
        sb.append("\n\t\t\t\tDuplex: " + duplex);
        sb.append("\n\t\t\t\tDefaultOrientation: " + defaultOrientation);

        sb.append("\n\t\t\t\tOrientation:{ ");
        appendItems(sb, orientations);
        sb.append("\n\t\t\t\tDefaultMedia: " + defaultMedia);
        sb.append("\n\t\t\t\tMedia:{");
        // mediaSizes must be non-null here, or this loop throws.
        for (MediaSizeInfo mi : mediaSizes) {
            sb.append("\n\t\t\t\t\t\t" + mi.getMediaSize() + "; ");
        }
        sb.append("\n\t\t\t\t\t}");
        sb.append("\n\t\t\t\tStaple:{ ");
        appendItems(sb, staples);
        sb.append("\n\t\t\t\tPrintMode: " + printMode);
        sb.append("\n\t\t\t\tTonerMode:{ ");
        appendItems(sb, tonerModes);

        sb.append("\n\t\t\t\tIsTonerSaveSupported: " + tonerSaveSupported);
        sb.append("\n\t\t\t\tIsOmitBlankSupported: " + omitBlankSupported);
        return sb.toString();
    }


}
