/*
 * Builds the scan settings map from the device's ScanCapabilities and passes it to the listener.
 * File type, colour and resolution options are limited to the values the family configures, or to
 * the plist's full lists when the family configures none. File types are reordered to the plist
 * order, and colour and resolution fall back to a plist default when nothing survives. Paper sizes
 * come from the family settings, with the regional default moved to the front. Optional keys are
 * omitted rather than stored empty or false.
 */
package com.selletor.dse.ebridge.acme.common.util;

import com.selletor.dse.ebridge.acme.common.mfp.ScanCapabilities;

import java.util.ArrayList;
import java.util.List;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;

public class ScanSettingsBuilder extends MfpSupportChecker {

    public ScanSettingsBuilder(Builder builder) {
        super(builder);
    }

    @Override
    void onSupportedManufacturer() {
        if (capabilities == null) {
            FileUtils.logWithCaller("We do not have any printer capabilities");
            onUnsupportedManufacturer();
            return;
        }
        ScanCapabilities scanCapability = (ScanCapabilities) capabilities;

        ArrayList<String> fileTypes;
        ArrayList<String> colorMode;
        ArrayList<String> ocr;
        ArrayList<String> resolution;
        boolean blueOriginalSupport;
        boolean noScanDuplexSupport;
        // get the configurable parameters i.e. the ones settable directly by the user
        fileTypes = featureOptionNames(scanCapability.getFormat().getOptions());
        colorMode = featureOptionNames(scanCapability.getColor().getOptions());
        resolution = featureOptionNames(scanCapability.getResolution().getOptions());
        ocr = new ArrayList<String>();
        if (scanCapability.getOCRSupportedLanguages() != null) {
            ocr = featureOptionNames(scanCapability.getOCRSupportedLanguages().getOptions());
        }

        // The device flag is stored under ScanDuplexSupported unchanged; the value is passed as is, not
        // inverted.
        noScanDuplexSupport = scanCapability.isDuplex();
        blueOriginalSupport = scanCapability.isBlueOriginalSupported();

        // Get a list of filetypes defined in plist
        List<String> filetypeAllowed = getSettingValues("Scan", "Filetype");

        // Get a list of color modes defined in plist
        List<String> colorModeAllowed = getSettingValues("Scan", "ColorMode");

        // Get a list of resolutions defined in plist
        List<String> resolutionAllowed = getSettingValues("Scan", "Resolution");

        // Compare the list of plist parameters with the list of MFP parameters,
        // falling back to the defaults when the plist defines none
        if (filetypeAllowed.isEmpty()) {
            filetypeAllowed = plist.getScanAllFileTypes();
        }
        if (colorModeAllowed.isEmpty()) {
            colorModeAllowed = plist.getScanAllColorModes();
        }
        if (resolutionAllowed.isEmpty()) {
            resolutionAllowed = plist.getScanAllResolutions();
        }

        // Filtered file types are rebuilt in the order of the plist's full file-type list. A type
        // allowed by the family but missing from that list is dropped. For example, [B, A] against
        // plist order [A, C, B] becomes [A, B].
        fileTypes.retainAll(filetypeAllowed);
        if (!fileTypes.isEmpty()) {
            // keep the file types in the order of the plist defaults
            ArrayList<String> orderedFileTypes = new ArrayList<String>();
            for (String fileType : plist.getScanAllFileTypes()) {
                for (int i = 0; i < fileTypes.size(); i++) {
                    if (fileType.equals(fileTypes.get(i))) {
                        orderedFileTypes.add(fileTypes.get(i));
                    }
                }
            }
            fileTypes = orderedFileTypes;
        }
        colorMode.retainAll(colorModeAllowed);
        resolution.retainAll(resolutionAllowed);

        if (!fileTypes.isEmpty()) {
            settingsMap.put("ScanFiletype", fileTypes);
        }
        if (!ocr.isEmpty()) {
            settingsMap.put("OCRLanguage", ocr);
        }

        // Colour mode and resolution are never stored empty. When filtering removes everything,
        // the first plist default is used instead.
        if (colorMode.isEmpty()) {
            colorMode.add(plist.queryStringArray("ScanColorModeDefaults").get(0));
        }
        settingsMap.put("ScanColormode", colorMode);

        if (blueOriginalSupport) {
            settingsMap.put("ScanBlueOriginal", true);
        }
        if (resolution.isEmpty()) {
            resolution.add(plist.queryStringArray("ScanResolutionDefaults").get(0));
        }
        settingsMap.put("ScanResolution", resolution);

        if (noScanDuplexSupport) {
            settingsMap.put("ScanDuplexSupported", true);
        }

        // Paper sizes come from the family's Scan settings, not from the device. In a North
        // American locale the first letter-size entry moves to the front, otherwise the first A4
        // entry does. For example, [iso_a4, na_letter] becomes [na_letter, iso_a4] in North
        // America. An empty list leaves the key unset.
        List<String> tempMFPList = getSettingValues("Scan", "PaperSize");
        // Move the regional default paper size to the front of the list
        if (!tempMFPList.isEmpty()) {
            int index = 0;
            boolean hasNA = AppUtils.isNorthAmericaLocale();
            if (hasNA) {
                for (index = 0; index < tempMFPList.size(); index++) {
                    if (tempMFPList.get(index).equals("na_letter_8.5x11in")) {
                        String scannedSize = tempMFPList.get(index);
                        tempMFPList.remove(index);
                        tempMFPList.add(0, scannedSize);
                        break;
                    }
                }
            } else {
                for (index = 0; index < tempMFPList.size(); index++) {
                    if (tempMFPList.get(index).equals("iso_a4_210x297mm")) {
                        String scannedSize = tempMFPList.get(index);
                        tempMFPList.remove(index);
                        tempMFPList.add(0, scannedSize);
                        break;
                    }
                }
            }
            settingsMap.put("ScanPaperSize", tempMFPList);
        }
        listener.onResult(settingsMap);

        FileUtils.logWithCaller("Custom settings sent to MFP:" + settingsMap.toString());
    }

    /**
     * Without capabilities, every list is the plist's full set and the two flags use plist
     * defaults. No OCR or paper-size key is set.
     */
    @Override
    void onUnsupportedManufacturer() {
        // use the defaults defined in our plist
        settingsMap.put("ScanFiletype", plist.getScanAllFileTypes());
        settingsMap.put("ScanColormode", plist.getScanAllColorModes());
        settingsMap.put("ScanBlueOriginal", plist.getScanBlueOriginalDefaults());
        settingsMap.put("ScanResolution", plist.getScanAllResolutions());
        settingsMap.put("ScanDuplexSupported", plist.getScanDuplexDefaults());
        listener.onResult(settingsMap);
        FileUtils.logWithCaller("Minimal settings sent:" + settingsMap.toString());
    }

}
