/*
 * Builds the printer's option lists (color, print mode, duplex, N-up, orientation, paper,
 * stapling, toner, twin color) from parsed device capability, configuration and description data,
 * and turns untrusted selection indices into valid ones. The private constructor fills the parts
 * shared by both public constructors. The parser-based constructor then adds hardware flags and
 * feature lists that depend on what the device reports. The getSanitized methods clamp a stored
 * index against the size of the matching option list, so option order decides which entry is the
 * fallback. A separate pair of maps, filled by setUserPaperTypes, translates between user-facing
 * paper type names and PJL keys in both directions.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import android.content.Context;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey.ColorMode;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey.PrintMode;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey.PrintTonerMode;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey.StapleSettings;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey.TwinColorMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.evlatra.DeviceCapabilities;

import printer.CapabilitiesParser;
import printer.ConfigParser;
import printer.DescriptionParser;
import printer.paper.PaperTypeProbe;

public class PrintCapabilities extends DeviceCapabilities implements Serializable {

    private static final long serialVersionUID = 4658930294924026387L;

    /**
     * Copy limit used by the no-argument constructor; getSanitizedCopies parses it with
     * Integer.valueOf on each call, so it must stay a decimal integer string.
     */
    private static final String SMB_PRINT_MAX_COPIES = "99";

    private boolean mIsFullColor;
    private boolean mBlueTonerSupported;
    private boolean mEcoFriendlySupported;
    private boolean m_ColorSupported;
    private boolean m_DuplexerInstalled;
    private boolean mStaplerInstalled;

    private Feature m_Color;
    private Feature m_Duplex;
    private Feature m_Orientation;
    private Feature m_NUp;
    private Feature m_PaperSize;
    private Feature m_PaperType;
    private Feature m_PrintMode;
    private Feature m_TwinColor;
    private Feature m_Stapling;
    private Feature m_TonerMode;
    private Feature m_InputBinMediaSize;
    private Feature m_InputBinMediaType;
    /**
     * Kept as a string and parsed by getSanitizedCopies on every call, so a non-numeric value from
     * the parser would throw NumberFormatException there.
     */
    private String m_MaxCopies;
    
    /**
     * Inverse of mPJLToUserPaperTypeNameMap; setUserPaperTypes clears and refills both together so
     * each name maps to a key and back.
     */
    private final Map<String, String> mUserPaperTypeNameToPJLMap = new HashMap<String, String>();
    private final Map<String, String> mPJLToUserPaperTypeNameMap = new HashMap<String, String>();


    /**
     * Default set: no orientation, duplex or N-up options, NORMAL print mode and non-full-color,
     * with the copy limit from SMB_PRINT_MAX_COPIES. Paper size, paper type and toner mode are not
     * assigned here, so their getters return null for objects built this way.
     */
    public PrintCapabilities() {
        this(SMB_PRINT_MAX_COPIES, 
             new Feature("Orientation", new ArrayList<FeatureOption>()), 
             new Feature("Duplex", new ArrayList<FeatureOption>()),
             new Feature("NUp", new ArrayList<FeatureOption>()),
             Constants.PrintModeSetting.NORMAL,
             false
             );
        // The private constructor does not create stapling or twin color, so they are set after
        // this(...) to give empty lists rather than null.
        m_Stapling = new Feature("Stapling", new ArrayList<FeatureOption>());
        m_TwinColor = new Feature("Twin Color", new ArrayList<FeatureOption>());
    }
    
    /**
     * Shared setup for both public constructors: stores the copy limit and the three given
     * features, then builds the color and print mode lists. Because every sanitizer falls back to
     * index 0, the first option added to each list acts as the default.
     */
    private PrintCapabilities(String maxCopies, Feature orientation, Feature duplex, Feature nUp, Constants.PrintModeSetting printMode, boolean isFullColor) {
        m_MaxCopies = maxCopies;
        mIsFullColor = isFullColor;
        m_Orientation = orientation;
        m_Duplex = duplex;
        m_NUp = nUp;
        
        ArrayList<FeatureOption> colorOptions = new ArrayList<FeatureOption>();
        // The first color option depends on the device: FULLCOLOR when full color, otherwise AUTO.
        // GRAYSCALE and TWINCOLOR always follow, giving three options at indices 0, 1 and 2.
        if (isFullColor) {
            colorOptions.add(new FeatureOption("AllowedValue",
                    ColorMode.FULLCOLOR.toString(), ColorMode.FULLCOLOR.getResourceId()));
        } else {
            colorOptions.add(new FeatureOption("AllowedValue",
                    ColorMode.AUTO.toString(), ColorMode.AUTO.getResourceId()));
        }
        colorOptions.add(new FeatureOption("AllowedValue",
                ColorMode.GRAYSCALE.toString(), ColorMode.GRAYSCALE.getResourceId()));
        // Unlike its neighbours, TWINCOLOR is added with an empty first argument instead of
        // "AllowedValue".
        colorOptions.add(new FeatureOption("", ColorMode.TWINCOLOR.toString(),
                ColorMode.TWINCOLOR.getResourceId()));
        m_Color = new Feature("Color", colorOptions);

        ArrayList<FeatureOption> printModeOptions = new ArrayList<FeatureOption>();
        // Option counts by setting: NORMAL gives NORMAL, HOLD and PRIVATE (3). PRIVATE_ONLY and
        // HOLD_ONLY give one option each. ANYWHERE gives all four. Any other setting gives HOLD
        // then PRIVATE, so index 0 means HOLD there.
        if (printMode == Constants.PrintModeSetting.NORMAL) {
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.NORMAL.toString(), PrintMode.NORMAL.getResourceId()));
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.HOLD.toString(), PrintMode.HOLD.getResourceId()));
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.PRIVATE.toString(), PrintMode.PRIVATE.getResourceId()));
        } else if (printMode == Constants.PrintModeSetting.PRIVATE_ONLY) {
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.PRIVATE.toString(), PrintMode.PRIVATE.getResourceId()));
        } else if (printMode == Constants.PrintModeSetting.HOLD_ONLY) {
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.HOLD.toString(), PrintMode.HOLD.getResourceId()));
        } else if (printMode == Constants.PrintModeSetting.ANYWHERE) {
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.NORMAL.toString(), PrintMode.NORMAL.getResourceId()));
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.HOLD.toString(), PrintMode.HOLD.getResourceId()));
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.PRIVATE.toString(), PrintMode.PRIVATE.getResourceId()));
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.ANYWHERE.toString(), PrintMode.ANYWHERE.getResourceId()));
        } else {
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.HOLD.toString(), PrintMode.HOLD.getResourceId()));
            printModeOptions.add(new FeatureOption("AllowedValue",
                    PrintMode.PRIVATE.toString(), PrintMode.PRIVATE.getResourceId()));
        }
        
        m_PrintMode = new Feature("PrintMode", printModeOptions);
        
        // Empty placeholders so the getters never return null; the parser-based constructor
        // overwrites both with configuration data.
        m_InputBinMediaSize = new Feature("MediaSize", new ArrayList<FeatureOption>());
        m_InputBinMediaType = new Feature("MediaType", new ArrayList<FeatureOption>());
    }

    /**
     * Runs the shared setup with the parser's copy limit and option lists, then records hardware
     * flags and builds the features that depend on them. The configuration parser supplies the
     * input-bin media lists, while the capabilities parser supplies the general paper size and
     * type lists.
     */
    public PrintCapabilities(CapabilitiesParser capabilities,
                             ConfigParser configuration,
                             DescriptionParser description,
                             Constants.PrintModeSetting printModeSetting, boolean isFullColor) {
        
        this(capabilities.getMaxCopies(),
             new Feature("Orientation", capabilities.getOrientations()), 
             new Feature("Duplex", capabilities.getSidesOptions()),
             new Feature("NUp", capabilities.getPagesPerSheet()),
             printModeSetting,
             isFullColor
             );
        
        m_DuplexerInstalled = configuration.hasDuplexer();
        mStaplerInstalled = configuration.hasStapler();
        mBlueTonerSupported = configuration.hasErasableBlueToner();

        m_PaperSize = new Feature("MediaSize", capabilities.getMediaSizes());
        m_PaperType = new Feature("MediaType", capabilities.getMediaTypes());
        
        m_InputBinMediaSize = new Feature("MediaSize", configuration.getMediaSizes());
        m_InputBinMediaType = new Feature("MediaType", configuration.getMediaTypes());

        // Twin color always gets these seven entries regardless of device data, so with this
        // constructor getSanitizedTwinColorIndex never returns -1.
        ArrayList<FeatureOption> twinColorOptions = new ArrayList<FeatureOption>();
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.CYAN.toString(), TwinColorMode.CYAN.getResourceId()));
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.MAGENTA.toString(), TwinColorMode.MAGENTA.getResourceId()));
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.YELLOW.toString(), TwinColorMode.YELLOW.getResourceId()));
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.WHITE.toString(), TwinColorMode.WHITE.getResourceId()));
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.RED.toString(), TwinColorMode.RED.getResourceId()));
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.GREEN.toString(), TwinColorMode.GREEN.getResourceId()));
        twinColorOptions.add(new FeatureOption("AllowedValue", TwinColorMode.BLUE.toString(), TwinColorMode.BLUE.getResourceId()));
        m_TwinColor = new Feature("Twin Color", twinColorOptions);

        m_ColorSupported = description.isColorSupported();
        // The eco-friendly flag is taken from description.isSupportedModel(), not from a dedicated
        // eco capability.
        mEcoFriendlySupported = description.isSupportedModel();
        // A monochrome device gets an empty color list, replacing the three entries from the
        // shared constructor. getColor later appends TWINCOLOR, so callers of getColor see one
        // option, not zero.
        if (!description.isColorSupported()) {
            ArrayList<FeatureOption> colorOptions = new ArrayList<FeatureOption>();
            m_Color = new Feature("Color", colorOptions);
        }

        ArrayList<FeatureOption> staplerOptions = new ArrayList<FeatureOption>();
        // Without a stapler the list stays empty; getSanitizedStapleIndex still returns 0 for any
        // input, because every index fails the range check.
        if (configuration.hasStapler()) {
            // Fixed set of staple options when a stapler is installed
            staplerOptions.add(new FeatureOption("AllowedValue", StapleSettings.None.toString(), StapleSettings.None.getResourceId()));
            staplerOptions.add(new FeatureOption("AllowedValue", StapleSettings.TopLeft.toString(), StapleSettings.TopLeft.getResourceId()));
            staplerOptions.add(new FeatureOption("AllowedValue", StapleSettings.TopRight.toString(), StapleSettings.TopRight.getResourceId()));
            staplerOptions.add(new FeatureOption("AllowedValue", StapleSettings.DualTop.toString(), StapleSettings.DualTop.getResourceId()));
            staplerOptions.add(new FeatureOption("AllowedValue", StapleSettings.DualLeft.toString(), StapleSettings.DualLeft.getResourceId()));
            
        }
        m_Stapling = new Feature("Stapling", staplerOptions);

        ArrayList<FeatureOption> tonerOptions = new ArrayList<FeatureOption>();
        // With no erasable blue toner, the toner feature keeps an empty option list.
        if (configuration.hasErasableBlueToner()) {
            // Black and erasable blue toner options when blue toner is supported
            tonerOptions.add(new FeatureOption("AllowedValue", PrintTonerMode.BLACK.toString(), PrintTonerMode.BLACK.getResourceId()));
            tonerOptions.add(new FeatureOption("AllowedValue", PrintTonerMode.ERASABLE_BLUE.toString(), PrintTonerMode.ERASABLE_BLUE.getResourceId()));                    
        }
        m_TonerMode = new Feature("TonerMode", tonerOptions);        
    }

    /**
     * Ensures TWINCOLOR is present before returning, by modifying m_Color's option list in place.
     * It compares each option's display name case-insensitively with TWINCOLOR's string form.
     * Because it checks before adding, repeated calls add at most one entry. Example: a monochrome
     * device starts with zero options, and after the first call it has exactly one.
     */
    public Feature getColor() {
        boolean hasTwinColorOption = false;
        for (FeatureOption options : m_Color.getOptions()) {
            if (options.getDisplayName()
                    .equalsIgnoreCase(ColorMode.TWINCOLOR.toString())) {
                hasTwinColorOption = true;
                break;
            }
        }
        if (!hasTwinColorOption) {
            m_Color.getOptions().add(
                    new FeatureOption("AllowedValue", ColorMode.TWINCOLOR
                            .toString(), ColorMode.TWINCOLOR.getResourceId()));
        }
        return m_Color;
    }

    public Feature getDuplex() {
        return m_Duplex;
    }

    public Feature getInputBinMediaSize() {
        return m_InputBinMediaSize;
    }

    public Feature getInputBinMediaType() {
        return m_InputBinMediaType;
    }

    public String getMaxCopies() {
        return m_MaxCopies;
    }

    public Feature getNUp() {
        return m_NUp;
    }

    public Feature getOrientation() {
        return m_Orientation;
    }

    public Feature getPaperSize() {
        return m_PaperSize;
    }

    public Feature getPaperType() {
        return m_PaperType;
    }

    public Feature getPrintMode() {
        return m_PrintMode;
    }

    /**
     * Clamps to the current color list. With three options, 2 stays 2, while 3 and -1 both become
     * 0.
     */
    public int getSanitizedColorIndex(int color) {
        if (color >= m_Color.getOptions().size() || color < 0)
            return 0;

        return color;
    }

    /**
     * Out-of-range counts reset to 1, not to the nearest limit. With "99": 0 gives 1, 100 gives 1,
     * 99 gives 99.
     */
    public int getSanitizedCopies(int copies) {
        if ((copies > Integer.valueOf(m_MaxCopies)) || (copies < 1))
            return 1;
        
        return copies;
    }

    public int getSanitizedDuplexIndex(int duplex) {
        if (duplex >= m_Duplex.getOptions().size() || duplex < 0)
            return 0;

        return duplex;
    }

    /**
     * Returns -1 when there are no paper sizes, meaning nothing can be selected. Otherwise any
     * out-of-range index falls back to 0.
     */
    public int getSanitizedPaperSizeIndex(int paperSize) {
        if (m_PaperSize.getOptions().size() == 0)
            return -1;
        else if (paperSize >= m_PaperSize.getOptions().size() || paperSize < 0)
            return 0;

        return paperSize;
    }

    public int getSanitizedPaperTypeIndex(int paperType) {
        if (m_PaperSize.getOptions().size() == 0)
            return -1;
        else if (paperType >= m_PaperType.getOptions().size() || paperType < 0)
            return 0;

        return paperType;
    }

    public int getSanitizedPrintModeIndex(int printMode) {
        if (printMode >= m_PrintMode.getOptions().size() || printMode < 0)
            return 0;

        return printMode;
    }

    public int getSanitizedStapleIndex(int staple) {
        if (staple >= m_Stapling.getOptions().size() || staple < 0)
            return 0;

        return staple;
    }

    /**
     * Same clamping as the other sanitizers, but an empty list yields -1. That is the result for
     * every object built with the no-argument constructor.
     */
    public int getSanitizedTwinColorIndex(int twinColor) {
        int index = 0;
        if (m_TwinColor.getOptions().size() == 0) {
            index = -1;
        } else if (twinColor >= m_TwinColor.getOptions().size() || twinColor < 0) {
            index = 0;
        } else {
            index = twinColor;
        }
        return index;
    }

    public Feature getStapling() {
        return m_Stapling;
    }

    public Feature getTonerMode() {
        return m_TonerMode;
    }

    public Feature getTwinColor() {
        return m_TwinColor;
    }

    /**
     * Returns null for any key not loaded by the last setUserPaperTypes call, and for every key
     * before the first call.
     */
    public String getUserPaperTypeNameFromPJL(String pjlName) {
        return mPJLToUserPaperTypeNameMap.get(pjlName);
    }

    /**
     * Reverse lookup of getUserPaperTypeNameFromPJL; null for unknown names.
     */
    public String getUserPaperTypePJLFromName(String userName) {
        return mUserPaperTypeNameToPJLMap.get(userName);
    }

    public boolean isBlueTonerSupported() {
        return mBlueTonerSupported;
    }

    public boolean isColorSupported() {
        return m_ColorSupported;
    }

    public boolean isDuplexerInstalled() {
        return m_DuplexerInstalled;
    }

    public boolean isEcoFriendlySupported() {
        return mEcoFriendlySupported;
    }

    public boolean isFullColor() {
        return mIsFullColor;
    }

    public boolean isStaplerInstalled() {
        return mStaplerInstalled;
    }

    /**
     * The protected setters let subclasses replace features after construction. Later sanitizer
     * calls then bound indices by the new option lists.
     */
    protected void setInputBinMediaSize(Feature inputBinMediaSize) {
        m_InputBinMediaSize = inputBinMediaSize;
    }

    protected void setInputBinMediaType(Feature inputBinMediaType) {
        m_InputBinMediaType = inputBinMediaType;
    }

    protected void setMediaTypes(Feature mediaTypes) {
        this.m_PaperType = mediaTypes;
    }

    /**
     * Rebuilds both maps from scratch on each call, so entries from a previous probe do not
     * survive. An empty list leaves both maps empty.
     */
    public void setUserPaperTypes(List<PaperTypeProbe.PaperTypeInfo> paperTypeInfo, Context context) {
        mUserPaperTypeNameToPJLMap.clear();
        mPJLToUserPaperTypeNameMap.clear();
        for (PaperTypeProbe.PaperTypeInfo info : paperTypeInfo) {
            if (info.name == null || info.name.equals("")) {
                // No user-defined name: fall back to the localized name for the PJL key
                String name = context.getString(Constants.formatIdMap.get(info.key));
                // Both directions are written from the same pair so the maps stay inverse. If two
                // keys resolve to the same name, the later one wins in the name-to-key map, while
                // both keys stay in the key-to-name map.
                mUserPaperTypeNameToPJLMap.put(name, info.key);
                mPJLToUserPaperTypeNameMap.put(info.key, name);
            } else {
                mUserPaperTypeNameToPJLMap.put(info.name, info.key);
                mPJLToUserPaperTypeNameMap.put(info.key, info.name);
            }
        }
    }

    @Override
    public String toString() {
        // The summary covers copies, paper size, orientation, duplex, N-up, color and print mode
        // only. Stapling, toner, twin color, paper type and the input-bin features are left out.
        String paperSize = m_PaperSize.toString();
        return String.format(
        		"\n\nPrinter Capabilities\nMaxCopies: %s\n%s\n%s\n%s\n%s\n%s\n%s",
        		m_MaxCopies,
                paperSize,
                m_Orientation.toString(),
                m_Duplex.toString(),
                m_NUp.toString(),
                m_Color.toString(),
                m_PrintMode.toString());
    }
}
