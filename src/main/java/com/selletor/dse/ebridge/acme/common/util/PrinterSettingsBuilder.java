/*
 * Builds the map of print settings the app may offer for the connected device and passes it once
 * to the listener. onSupportedManufacturer combines three sources: the device's PrintCapabilities,
 * the model family's feature and firmware checks, and the plist defaults. It narrows each option
 * list to what all three agree on, and Windows servers and cloud print get fixed values instead.
 * onUnsupportedManufacturer, also used when no capabilities were received, fills the same core
 * keys with defaults, empty lists or false. Both methods write into the inherited settingsMap, and
 * the listener is called only after every key has been filled.
 */
package com.selletor.dse.ebridge.acme.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.settings.PaperSizeSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.PaperTypeSettingsActivity;
import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;
import com.selletor.dse.ebridge.acme.common.mfp.Feature;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Set;

import app.evlatra.FileUtils;
import app.print.PaperSizeMatcher;

public class PrinterSettingsBuilder extends MfpSupportChecker {

    PrinterSettingsBuilder(Builder builder) {
        super(builder);
    }

    /**
     * If the exact user-type key is present, this flags UserPaperType and drops the final entry,
     * not the matching one. The removal is only correct while the paper-type list keeps that key
     * last.
     */
    private void applyUserPaperType(ArrayList<String> fullList) {
        if (fullList.contains(PaperTypeSettingsActivity.PaperTypeSetting.USER_TYPE.getKey())) {
            settingsMap.put("UserPaperType", true);
            fullList.remove(fullList.size() - 1);
        }
    }

    /**
     * Uses a substring match on each entry, so an entry that merely includes the user-type key
     * also counts. Unlike applyUserPaperType, this leaves the list unchanged. An empty list gives
     * false.
     */
    private boolean containsUserType(List<String> fullList) {
        for (String paperType : fullList) {
            if (paperType.contains(PaperTypeSettingsActivity.PaperTypeSetting.USER_TYPE.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    void onSupportedManufacturer() {
        // Without capabilities only the minimal settings are sent, and the capability-dependent
        // branches below assume non-null.
        if (capabilities == null) {
            FileUtils.logWithCaller("We do not have any printer capabilities");
            onUnsupportedManufacturer();
            return;
        }
        // capabilities is non-null from here on, so every printCapability getter below is reached
        // with a real object.
        PrintCapabilities printCapability = (PrintCapabilities) capabilities;

        // get the configurable parameters i.e. the ones settable directly by the user
        ArrayList<String> colorMode;

        String copies;
        boolean colour = false;
        boolean duplex = false;
        if (printCapability != null) {
            colour = printCapability.isColorSupported();
            duplex = printCapability.isDuplexerInstalled();
        }
        ArrayList<String> duplexAllowed;

        // Each flag is checked against the model family for the Print category. Later branches
        // read the matching capability getter only when its flag is true.
        boolean supportPrintMode = isFeatureSupported(model.getFamily(), "Print", "PrintMode");
        boolean supportJobMode = isFeatureSupported(model.getFamily(), "Print", "TonerMode");
        boolean supportTonerSave = isFeatureSupported(model.getFamily(), "Print", "TonerSave");
        boolean supportBlankPage = isFeatureSupported(model.getFamily(), "Print", "OmitBlankPage");
        boolean supportPaperSize = hasRequiredFirmware(model.getFamily(), "Print", "PaperSize");
        boolean supportPaperType = hasRequiredFirmware(model.getFamily(), "Print", "PaperType");
        boolean supportPageRange = hasRequiredFirmware(model.getFamily(), "Print", "PrintRange");
        boolean supportCustomPaperSize = hasRequiredFirmware(model.getFamily(), "Print", "CustomPaperSize");
        // Fall back to the feature check if the firmware check does not report custom paper size
        if (!supportCustomPaperSize) {
            supportCustomPaperSize = isFeatureSupported(model.getFamily(), "Print", "CustomPaperSize");
        }

        FileUtils.logWithCaller("Color Mode supported? " + (colour ? "YES" : "NO"));
        FileUtils.logWithCaller("Print mode supported? " + (supportPrintMode ? "YES" : "NO"));
        FileUtils.logWithCaller("Toner mode supported? " + (supportJobMode ? "YES" : "NO"));
        FileUtils.logWithCaller("Toner save supported? " + (supportTonerSave ? "YES" : "NO"));
        FileUtils.logWithCaller("Omit blank page supported? " + (supportBlankPage ? "YES" : "NO"));
        FileUtils.logWithCaller("Duplex installed? " + (duplex ? "YES" : "NO"));
        FileUtils.logWithCaller("Paper size supported? " + (supportPaperSize ? "YES" : "NO"));
        FileUtils.logWithCaller("Custom paper size supported? " + (supportCustomPaperSize ? "YES" : "NO"));
        FileUtils.logWithCaller("Paper type suuported? " + (supportPaperType ? "YES" : "NO"));
        FileUtils.logWithCaller("Page range supported? " + (supportPageRange ? "YES" : "NO"));

        // The list starts as the generic colour keys. Only a colour-capable Toshiba device
        // switches to the OEM colour keys; the other branches keep the generic set.
        ArrayList<String> allColourMode = new ArrayList<String>(plist.getAllColors().keySet());
        ArrayList<String> printerColourMode = plist.getColorModeDefaults();
        ArrayList<String> overlapColourMode = null;

        switch (manufacturer) {
        case MANUFACTURER_TOSHIBA:
            if (colour) {
                allColourMode = new ArrayList<String>(plist.getAllColorsOEM().keySet());
            }
            break;

        case MANUFACTURER_WINSERVER:
            allColourMode = new ArrayList<String>(plist.getAllColors().keySet());
            break;

        default:
            if (colour) {
                allColourMode = new ArrayList<String>(plist.getAllColors().keySet());
            }
            break;

        }
        // Without colour support, ColorMode is just the plist defaults that appear in the colour
        // set. With colour support, retainAll then keeps only the entries also named by the
        // device's Color or TwinColor options after key translation. For example, an overlap of
        // [A, B, C] against a union of [B, C, D] leaves [B, C] in the overlap's order.
        overlapColourMode = intersect(printerColourMode, allColourMode);
        if (colour) {
            colorMode = featureOptionNames(printCapability.getColor().getOptions());
            ArrayList<String> twinColorMode = featureOptionNames(printCapability.getTwinColor().getOptions());
            colorMode = translateKeys(colorMode);
            twinColorMode = translateKeys(twinColorMode);
            // get the union of both color mode option lists
            colorMode.addAll(twinColorMode);

            overlapColourMode.retainAll(colorMode);
        }
        FileUtils.logWithCaller("Colors supported:" + overlapColourMode.toString());
        settingsMap.put("ColorMode", overlapColourMode);

        // The device's print modes are translated and then limited to the plist's allowed modes.
        // An unsupported feature still stores an empty list, so the key is always present.
        if (supportPrintMode) {
            ArrayList<String> printModeAllowed = plist.getPrintModeDefaults();
            ArrayList<String> printMode = featureOptionNames(printCapability.getPrintMode().getOptions());
            ArrayList<String> overlapPrintMode = translateKeys(printMode);
            overlapPrintMode.retainAll(printModeAllowed);
            settingsMap.put("PrintMode", overlapPrintMode);
        } else {
            settingsMap.put("PrintMode", new ArrayList<String>());
        }

        if (supportJobMode) {
            ArrayList<String> jobModeAllowed = plist.getTonerModeDefaults();
            ArrayList<String> jobMode = featureOptionNames(printCapability.getTonerMode().getOptions());
            ArrayList<String> overlapJobMode = translateKeys(jobMode);
            overlapJobMode.retainAll(jobModeAllowed);
            settingsMap.put("TonerMode", overlapJobMode);
        } else {
            settingsMap.put("TonerMode", new ArrayList<String>());
        }

        // A Windows server always offers the plist duplex options. Other devices offer them only
        // when a duplexer is installed, and otherwise store an empty list.
        if (manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_WINSERVER) {
            duplexAllowed = plist.getDuplexDefaults();
        } else {
            duplexAllowed = duplex ? plist.getDuplexDefaults() : new ArrayList<String>();
        }
        settingsMap.put("Duplex", duplexAllowed);
        // Because of the early return on null capabilities, this always takes the device's maximum
        // copies rather than the plist default.
        copies = capabilities == null ? valuesToList(plist.getCopiesDefaults()).get(0) : printCapability.getMaxCopies();
        settingsMap.put("Copies", copies);

        // Windows servers and cloud print get fixed paper, staple and toggle values. Every other
        // manufacturer derives these from the capabilities and the support flags.
        switch (manufacturer) {
        case MANUFACTURER_WINSERVER:
            List<String> papersizeHack = new ArrayList<String>();
            FileUtils.logWithCaller("Was a SMB Window server");
            settingsMap.put("PaperSize", papersizeHack);
            settingsMap.put("Staple", new ArrayList<String>());
            settingsMap.put("PaperType", new ArrayList<String>());
            settingsMap.put("OmitBlankPage", false);
            settingsMap.put("PrintRange", false);
            settingsMap.put("TonerSave", false);
            break;

        case MANUFACTURER_GOOGLECLOUDPRINT:
            // For cloud print handling.
            List<String> stapleHack = new ArrayList<String>();
            settingsMap.put("Staple", stapleHack);

            List<String> papersizeEvlaTraHack = plist.getDefaultList(context, "PapersizeDefaults");
            settingsMap.put("PaperSize", papersizeEvlaTraHack);

            List<String> papertypeHack = new ArrayList<String>();
            settingsMap.put("PaperType", papertypeHack);

            settingsMap.put("OmitBlankPage", false);
            settingsMap.put("PrintRange", false);
            settingsMap.put("TonerSave", false);
            break;

        default:
            // signals "we found stuff":
            if (printCapability != null) {
                ArrayList<String> stapleFeature = featureOptionNames(printCapability.getStapling().getOptions());
                settingsMap.put("Staple", stapleFeature);
            }
            // Paper sizes reported by the device's input bins are filtered against the UI's paper
            // sizes and the family's PaperSize values. They are then merged after the plist
            // defaults. With no input-bin feature, filtering starts from an empty list.
            if (supportPaperSize) {
                Feature inputBinMedia = printCapability.getInputBinMediaSize();
                ArrayList<String> papersize = (inputBinMedia != null) ? featureOptionNames(inputBinMedia.getOptions()) : new ArrayList<String>();
                ArrayList<String> tempMFPList = filterByEither(papersize,
                        getKeys(PaperSizeSettingsActivity.getPaperSizes(context)),
                        getSettingValues("Print", "PaperSize"));

                ArrayList<String> papersizeDefaults = plist.getDefaultList(context, "PapersizeDefaults");

                // Don't allow duplicate paper size.
                List<String> papersizeList = mergeLists(papersizeDefaults, tempMFPList);

                // Always add same as original.
                papersizeList.add(0, "setting_ebpc_custom_same_as_original");

                // A saved custom size is offered only if every matcher for the family accepts it.
                // One rejection excludes the size, and an empty matcher set accepts all sizes.
                // Accepted sizes are appended after the standard sizes.
                if (supportCustomPaperSize) {
                    SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
                    Set<CustomPaperSize> customSizes = PaperSizeSettingsActivity.getCustomPaperSizes(prefs);
                    Set<PaperSizeMatcher> features = getFeatureSet(model.getFamily());
                    for (CustomPaperSize customSize : customSizes) {
                        // generate list of custom paper sizes supported
                        boolean expected = true;
                        for (PaperSizeMatcher feature : features) {
                            if (!feature.matches(customSize)) {
                                expected = false;
                            }
                        }
                        if (expected) {
                            papersizeList.add(customSize.name);
                        }
                    }
                }

                // Fall back on defaults when the list is empty
                if (papersizeList.isEmpty()) {
                    papersizeList.addAll(papersizeDefaults);
                }

                settingsMap.put("PaperSize", papersizeList);

                FileUtils.logWithCaller("Paper sizes supported:" + papersizeList.toString());

            } else {
                settingsMap.put("PaperSize", new ArrayList<String>());
            }

            if (supportPaperType) {
                Feature inputBinMediaType = printCapability.getInputBinMediaType();
                ArrayList<String> mediaTypeReportedByMFP = (inputBinMediaType != null) ?
                        featureOptionNames(inputBinMediaType.getOptions()) :
                        new ArrayList<String>();

                ArrayList<String> supportedPaperType = getSettingValues("Print", "PaperType");

                ArrayList<String> fullList = getKeys(PaperTypeSettingsActivity.getPaperTypes(context));

                // User-type support is judged from the family's configured values, not from what
                // the device reports.
                boolean supportUserType = containsUserType(supportedPaperType);
                settingsMap.put("UserPaperType supported by MFP family", supportUserType);
                applyUserPaperType(fullList);

                // This list is built from the device's reported media types. It uses the full
                // paper-type list after applyUserPaperType has already dropped its last entry.
                ArrayList<String> tempMFPList = filterByEither(mediaTypeReportedByMFP, fullList, supportedPaperType);

                // Don't allow matching user paper types.
                tempMFPList.removeAll(Constants.MediaTypeLists.usertypeMediaTypes);

                // The user media types the device lists are kept separately, merged with the plist
                // defaults. They are stored under their own key and kept out of the main
                // paper-type list.
                ArrayList<String> papertypeDefaults = plist.getDefaultList(context, "PapertypeDefaults");

                // We need to know which user paper types the MFP reports so that we know
                // which ones to block out from the paper type UI.
                ArrayList<String> userTypeList = new ArrayList<String>(Constants.MediaTypeLists.usertypeMediaTypes);
                ArrayList<String> reportedByMFP = intersect(userTypeList, new ArrayList<String>(mediaTypeReportedByMFP));
                List<String> userTypeReported = mergeLists(papertypeDefaults, reportedByMFP);
                settingsMap.put("UserPaperTypesReportedByMFP", userTypeReported);

                // Add papertype defaults and only papertype supported by MFP.
                List<String> papertypeList = mergeLists(papertypeDefaults, tempMFPList);

                // Custom media types always supported
                papertypeList = mergeLists(Constants.MediaTypeLists.customMediaTypes, papertypeList);

                if (papertypeList.isEmpty()) {
                    papertypeList.addAll(papertypeDefaults);
                }
                settingsMap.put("PaperType", papertypeList);

                FileUtils.logWithCaller("Paper types supported:" + papertypeList.toString());
            } else {
                settingsMap.put("PaperType", new ArrayList<String>());
            }

            // Add blank page report
            settingsMap.put("OmitBlankPage", supportBlankPage);

            // If we can print page range, then add to settings
            settingsMap.put("PrintRange", supportPageRange);

            // Add toner save
            settingsMap.put("TonerSave", supportTonerSave);
        }

        // The listener receives the finished map once, and the log line runs afterwards.
        listener.onResult(settingsMap);
        FileUtils.logWithCaller("Custom settings sent to MFP:" + settingsMap.toString());
    }

    /**
     * Used for manufacturers without support and as the fallback when capabilities are null. It
     * fills the same eleven core keys as the supported path, with only copies, colour modes and
     * paper sizes taken from plist defaults.
     */
    @Override
    void onUnsupportedManufacturer() {
        // only request the minimum settings
        String copies;
        HashMap<String, Object> maxCopies = plist.getCopiesDefaults();
        // The copies value is the first entry of the list built from the plist copies defaults.
        copies = valuesToList(maxCopies).get(0);
        settingsMap.put("Copies", copies);
        settingsMap.put("ColorMode", plist.getColorModeDefaults());
        settingsMap.put("PrintMode", new ArrayList<String>());
        settingsMap.put("TonerMode", new ArrayList<String>());
        settingsMap.put("Duplex", new ArrayList<String>());
        settingsMap.put("Staple", new ArrayList<String>());
        List<String> papersizeEvlaTraHack = plist.getDefaultList(context, "PapersizeDefaults");
        settingsMap.put("PaperSize", papersizeEvlaTraHack);
        settingsMap.put("PaperType", new ArrayList<String>());
        settingsMap.put("OmitBlankPage", false);
        settingsMap.put("PrintRange", false);
        settingsMap.put("TonerSave", false);
        listener.onResult(settingsMap);
        FileUtils.logWithCaller("Minimal settings sent:" + settingsMap.toString());
    }

}
