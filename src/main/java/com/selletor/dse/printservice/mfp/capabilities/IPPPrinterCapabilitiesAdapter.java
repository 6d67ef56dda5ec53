/*
 * Translates a PrinterCapability reported over IPP into the Feature and FeatureOption model that
 * PrintCapabilities exposes. The public constructor does all the work once. It copies plain
 * values, sets each installed or supported flag, and then calls an add method that reads that flag
 * or the stored capability and writes one Feature into a field. The getters only return those
 * fields, so each instance is a fixed snapshot taken at construction. Duplex, color and twin-color
 * stay null when the printer lacks them. Stapling, toner mode, print mode and paper size always
 * get a Feature, possibly with no options.
 */
package com.selletor.dse.printservice.mfp.capabilities;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.Feature;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;

import nordeno.PrinterCapability;

import java.util.ArrayList;

public class IPPPrinterCapabilitiesAdapter extends PrintCapabilities {
  /**
   * The add methods read this field instead of a parameter, so it must be assigned before any of
   * them runs.
   */
  private PrinterCapability mPrinterCapability;

  private boolean mIsDuplexerInstalled;
  private boolean mIsColorSupported;
  private boolean mIsStaplerInstalled;

  /**
   * Kept as the string the capability reports, with no parsing or range check.
   */
  private String mMaxCopies;

  private Feature mDuplex;
  private Feature mColorsSupported;
  private Feature mTwinColors;
  private Feature mTonerModes;
  private Feature mPrintModes;
  private Feature mPaperSizes;
  private Feature mStapling;
  private Constants.PrintModeSetting mPrintModeSetting;

  /**
   * Blocks creation without a capability by throwing, even if reached through reflection.
   */
  private IPPPrinterCapabilitiesAdapter(){
    throw new IllegalStateException();
  }

  /**
   * Call order matters: each flag or setting is assigned before the add method that reads it.
   * Moving a flag after its add method would make that method see the default false, and a null
   * print-mode setting would make the switch in addPrintModes throw.
   */
  public IPPPrinterCapabilitiesAdapter(PrinterCapability printerCapability) {
    mPrinterCapability = printerCapability;

    mMaxCopies = printerCapability.getMaxCopies();
    // Any positive bit value counts as installed. Zero or a negative value leaves mDuplex null. A
    // value such as 8, with none of the low three bits set, yields a Duplex feature with no
    // options.
    mIsDuplexerInstalled = printerCapability.getDuplex() > 0;
    if (mIsDuplexerInstalled) {
      addDuplexCapabilities();
    }
    mIsColorSupported = printerCapability.isColorSupported();
    addColorModeCapabilities();
    ArrayList<FeatureOption> staplerFeatureOptions = new ArrayList<>();
    // A null staple list and an empty one both mean no stapler.
    mIsStaplerInstalled = mPrinterCapability.getStaples() != null && mPrinterCapability.getStaples().size() > 0;
    addStaplerCapabilities(staplerFeatureOptions);
    ArrayList<FeatureOption> blueTonerFeatureOptions = new ArrayList<>();
    addBlueTonerCapabilities(blueTonerFeatureOptions);
    // convertStringToPrintModeSetting never returns null, so the switch that follows always has a
    // value to branch on.
    mPrintModeSetting = convertStringToPrintModeSetting(printerCapability.getPrintMode());
    ArrayList<FeatureOption> printModeFeatureOptions = new ArrayList<>();
    addPrintModes(printModeFeatureOptions);
    // The paper type options are copied into a new list before being wrapped, so later changes to
    // the capability's collection do not alter this feature.
    setMediaTypes(new Feature("MediaType", new ArrayList<FeatureOption>(printerCapability.getPaperTypeOptions())));
    setInputBinMediaType(printerCapability.getInputBinMediaType());
    ArrayList<FeatureOption> mediaSizeFeatureOptions = new ArrayList<>();
    addPaperSizes(printerCapability, mediaSizeFeatureOptions);
    setInputBinMediaSize(printerCapability.getInputBinMediaSize());
  }

  @Override
  public String getMaxCopies() {
    return mMaxCopies;
  }

  @Override
  public boolean isDuplexerInstalled() {
    return mIsDuplexerInstalled;
  }

  @Override
  public boolean isColorSupported() {
    return mIsColorSupported;
  }

  @Override
  public Feature getDuplex() {
    // Null unless the capability reported a positive duplex value.
    return mDuplex;
  }

  @Override
  public Feature getColor() {
    // Null when the printer does not report color support. The same holds for getTwinColor.
    return mColorsSupported;
  }

  @Override
  public Feature getTwinColor() {
    return mTwinColors;
  }

  @Override
  public Feature getTonerMode() {
    return mTonerModes;
  }

  @Override
  public Feature getPrintMode() {
    return mPrintModes;
  }

  @Override
  public Feature getPaperSize() {
    return mPaperSizes;
  }

  @Override
  public Feature getStapling() {
    return mStapling;
  }


  /**
   * Builds two features together, the four color modes and the seven twin-color choices, only when
   * color is supported. Otherwise both fields keep their null default.
   */
  private void addColorModeCapabilities(){
    if (mIsColorSupported) {
      ArrayList<FeatureOption> colorFeatureOptions = new ArrayList<>();
      colorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.ColorMode.AUTO.toString(), PrintSettingsKey.ColorMode.AUTO.getResourceId()));
      colorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.ColorMode.FULLCOLOR.toString(), PrintSettingsKey.ColorMode.FULLCOLOR.getResourceId()));
      colorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.ColorMode.GRAYSCALE.toString(), PrintSettingsKey.ColorMode.GRAYSCALE.getResourceId()));
      colorFeatureOptions.add(new FeatureOption("", PrintSettingsKey.ColorMode.TWINCOLOR.toString(), PrintSettingsKey.ColorMode.TWINCOLOR.getResourceId()));
      mColorsSupported = new Feature("Color", colorFeatureOptions);
      ArrayList<FeatureOption> twinColorFeatureOptions = new ArrayList<>();
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.CYAN.toString(), PrintSettingsKey.TwinColorMode.CYAN.getResourceId()));
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.MAGENTA.toString(), PrintSettingsKey.TwinColorMode.MAGENTA.getResourceId()));
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.YELLOW.toString(), PrintSettingsKey.TwinColorMode.YELLOW.getResourceId()));
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.WHITE.toString(), PrintSettingsKey.TwinColorMode.WHITE.getResourceId()));
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.RED.toString(), PrintSettingsKey.TwinColorMode.RED.getResourceId()));
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.GREEN.toString(), PrintSettingsKey.TwinColorMode.GREEN.getResourceId()));
      twinColorFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.TwinColorMode.BLUE.toString(), PrintSettingsKey.TwinColorMode.BLUE.getResourceId()));
      mTwinColors = new Feature("Twin Color", twinColorFeatureOptions);
    }
  }

  /**
   * Keeps only the reported toner modes that match "black" or "erasable_blue", ignoring case. For
   * example, "BLACK" becomes BLACK, and any other string is skipped. A duplicate entry adds its
   * option twice. If nothing matches, the feature still exists with an empty list.
   */
  private void addBlueTonerCapabilities(ArrayList<FeatureOption> blueTonerFeatureOptions) {
    for (String tonerMode : mPrinterCapability.getTonerModes()) {
      if (tonerMode.equalsIgnoreCase("black"))
        blueTonerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintTonerMode.BLACK.toString(), PrintSettingsKey.PrintTonerMode.BLACK.getResourceId()));
      else if (tonerMode.equalsIgnoreCase("erasable_blue"))
        blueTonerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintTonerMode.ERASABLE_BLUE.toString(), PrintSettingsKey.PrintTonerMode.ERASABLE_BLUE.getResourceId()));
    }
    mTonerModes = new Feature("TonerMode", blueTonerFeatureOptions);
  }

  /**
   * Maps the single converted setting to the list of print modes a user may choose. Options are
   * added in a fixed order, which callers receive unchanged.
   */
  private void addPrintModes(ArrayList<FeatureOption> printModeFeatureOptions) {
    switch (mPrintModeSetting) {
      case NORMAL:
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.NORMAL.toString(), PrintSettingsKey.PrintMode.NORMAL.getResourceId()));
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.HOLD.toString(), PrintSettingsKey.PrintMode.HOLD.getResourceId()));
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.PRIVATE.toString(), PrintSettingsKey.PrintMode.PRIVATE.getResourceId()));
        break;

      // Each of the following cases ends with its own break.
      case PRIVATE_ONLY:
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.PRIVATE.toString(), PrintSettingsKey.PrintMode.PRIVATE.getResourceId()));
        break;

      case HOLD_ONLY:
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.HOLD.toString(), PrintSettingsKey.PrintMode.HOLD.getResourceId()));
        break;

      // ANYWHERE is the only setting that offers all four modes.
      case ANYWHERE:
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.NORMAL.toString(), PrintSettingsKey.PrintMode.NORMAL.getResourceId()));
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.HOLD.toString(), PrintSettingsKey.PrintMode.HOLD.getResourceId()));
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.PRIVATE.toString(), PrintSettingsKey.PrintMode.PRIVATE.getResourceId()));
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.ANYWHERE.toString(), PrintSettingsKey.PrintMode.ANYWHERE.getResourceId()));
        break;

      // PRIVATE_OR_HOLD_ONLY has no case of its own, so it lands here and offers Hold and Private.
      default:
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.HOLD.toString(), PrintSettingsKey.PrintMode.HOLD.getResourceId()));
        printModeFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.PrintMode.PRIVATE.toString(), PrintSettingsKey.PrintMode.PRIVATE.getResourceId()));
        break;
    }

    mPrintModes = new Feature("PrintMode", printModeFeatureOptions);
  }

  /**
   * Adds one option per reported media size, using its status code as the value, in the order the
   * capability lists them. Duplicates are kept.
   */
  private void addPaperSizes(PrinterCapability printerCapability, ArrayList<FeatureOption> mediaSizeFeatureOptions) {
    for (IPPPrinterAttribute.MediaSizeInfo mediaSize : printerCapability.getMediaSizes()) {
      mediaSizeFeatureOptions.add(new FeatureOption("", mediaSize.getStatusCode()));
    }
    mPaperSizes = new Feature("MediaSize", mediaSizeFeatureOptions);
  }

  /**
   * Adds the five fixed staple positions when a stapler is present. The Stapling feature is
   * created either way, so getStapling returns an empty feature rather than null when there is no
   * stapler.
   */
  private void addStaplerCapabilities(ArrayList<FeatureOption> staplerFeatureOptions){
    if (mIsStaplerInstalled) {
      staplerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.StapleSettings.None.toString(), PrintSettingsKey.StapleSettings.None.getResourceId()));
      staplerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.StapleSettings.TopLeft.toString(), PrintSettingsKey.StapleSettings.TopLeft.getResourceId()));
      staplerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.StapleSettings.TopRight.toString(), PrintSettingsKey.StapleSettings.TopRight.getResourceId()));
      staplerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.StapleSettings.DualTop.toString(), PrintSettingsKey.StapleSettings.DualTop.getResourceId()));
      staplerFeatureOptions.add(new FeatureOption("AllowedValue", PrintSettingsKey.StapleSettings.DualLeft.toString(), PrintSettingsKey.StapleSettings.DualLeft.getResourceId()));
    }
    mStapling = new Feature("Stapling", staplerFeatureOptions);
  }

  private void addDuplexCapabilities(){
    ArrayList<FeatureOption> duplexFeatureOptions = new ArrayList<>();
    // Bit flags: 1 = one sided, 2 = two sided long edge, 4 = two sided short edge
    int duplex = mPrinterCapability.getDuplex();
    // Each set bit adds its option on its own, so a value combines them. For example, 3 gives
    // OneSided and TwoSidedLongEdge, and 6 gives both two-sided options.
    if ((duplex & 1) > 0){
      duplexFeatureOptions.add(new FeatureOption("AllowedValue", "OneSided"));
    }
    if ((duplex & 2) > 0){
      duplexFeatureOptions.add(new FeatureOption("AllowedValue", "TwoSidedLongEdge"));
    }
    if ((duplex & 4) > 0){
      duplexFeatureOptions.add(new FeatureOption("AllowedValue", "TwoSidedShortEdge"));
    }
    mDuplex = new Feature("Duplex", duplexFeatureOptions);
  }

  /**
   * Matching is exact and case-sensitive. "normal" or any unlisted string falls to the default,
   * the same as null.
   */
  private Constants.PrintModeSetting convertStringToPrintModeSetting(String printMode) {
    if (printMode == null) {
      return Constants.PrintModeSetting.PRIVATE_OR_HOLD_ONLY;
    }
    switch (printMode) {
      case "Normal":
        return Constants.PrintModeSetting.NORMAL;
      case "AnyWhere":
        return Constants.PrintModeSetting.ANYWHERE;
      case "Private":
      // "Private" and "Hold" both map to PRIVATE_ONLY, so either one makes addPrintModes offer
      // only the Private option.
      case "Hold":
        return Constants.PrintModeSetting.PRIVATE_ONLY;
      default:
        return Constants.PrintModeSetting.PRIVATE_OR_HOLD_ONLY;
    }
  }
}
