/*
 * Works out a scanner's offered options from a ScannerCapabilitiesParser by intersecting fixed
 * allow-lists with what the device reports. The constructor narrows each instance's sets in place
 * with retainAll and wraps the survivors as sorted, label-less FeatureOption lists inside Feature
 * objects. It also moves RGB24 to the front of the color options and trims the formats so that at
 * most one plain image format remains. getScannerImageFormat returns the format kept by that
 * trimming, and the getSanitized*Index methods turn indexes past the end of an option list into 0.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.evlatra.DeviceCapabilities;

import net.sydalor.ScannerCapabilitiesParser;

public class ScanCapabilities extends DeviceCapabilities implements Serializable {
    private static final long serialVersionUID = 3679641587015473111L;
    private Feature m_Resolution;
    private Feature m_Color;
    private Feature m_SlimColor;
    private Feature mPaperSize;

    /**
     * Mutable per instance: the constructor reduces it to the formats that are both listed here
     * and reported by the device.
     */
    private final Set <String> allowedScanFormats =
        new HashSet<String>(Arrays.asList("jfif", "pdf", "masked_pdf", "postprocess_pdf", "slim-pdf", "pdf-a",
                                            "jpeg2k", "png", "jbig", "dib", "exif", "searchable-pdf",
                                            "searchable-slim-pdf", "searchable-pdf-a", "docx", "xlsx", "pptx"));
    private Feature m_Format;
    /**
     * Set as a side effect of removeDuplicateAlternateImgFormats and read by
     * addPostProcessingPDFOption, so it must be filled before that method runs.
     */
    private String mScannerImageFormat;
    private boolean m_Duplex;
    private boolean m_ADFSupported;
    private boolean m_BlueOriginalSupported;

    private final Set <Integer> allowedResolutions =
        new HashSet<Integer>(Arrays.asList(200, 300, 400));
    private final Set <String> allowedColor =
        new HashSet<String>(Arrays.asList("RGB24", "Grayscale8", "BlackAndWhite1"));
    /**
     * Slim mode allows only these two color modes, never black and white.
     */
    private final Set <String> allowedSlimColor =
        new HashSet<String>(Arrays.asList("RGB24", "Grayscale8"));
    private final Set <String> allowedPaperSize =
        new HashSet<String>(Arrays.asList("na_letter_8.5x11in",
                                            "custom_8.5sq_8.5x8.5in",
                                            "na_ledger_11x17in",
                                            "na_legal_8.5x14in",
                                            "custom_13.5inchlegal_8.5x13.5in",
                                            "na_arch-b_12x18in",
                                            "custom_computer_10.125x14in",
                                            "roc_8k_10.75x15.5in",
                                            "roc_16k_7.75x10.75in",
                                            "na_foolscap_8.5x13in",
                                            "na_invoice_5.5x8.5in",
                                            "na_super-b_13x19in",
                                            "iso_a4_210x297mm",
                                            "iso_a3_297x420mm",
                                            "custom_a3-wide_304x457mm",
                                            "custom_sra3_320x450mm",
                                            "custom_sra3_320x460mm",
                                            "iso_a5_148x210mm",
                                            "iso_a6_105x148mm",
                                            "jis_b4_257x364mm",
                                            "jis_b5_182x257mm",
                                            "om_folio_210x330mm",
                                            "jpn_hagaki_100x148mm"));
    private Feature m_OCRLanguages;

    public ScanCapabilities(ScannerCapabilitiesParser capabilities)
    {
    	// If the platen reports none of 200, 300 or 400, the Resolution feature ends up with no
    	// options.
    	allowedResolutions.retainAll(capabilities.getPlatenResolutions());
    	m_Resolution = new Feature("Resolution", convertSetIntoFeatureOptions(allowedResolutions));

        allowedColor.retainAll(capabilities.getPlatenColors());
        m_Color = new Feature("Color", convertSetIntoFeatureOptions(allowedColor));

        //Slim mode only offers colors supported by the platen and both ADF sides
        allowedSlimColor.retainAll(capabilities.getPlatenColors());
        allowedSlimColor.retainAll(capabilities.getAdfFrontColors());
        allowedSlimColor.retainAll(capabilities.getAdfBackColors());
        // Shares the name "Color" with the main color feature but holds the narrower slim list.
        m_SlimColor = new Feature("Color", convertSetIntoFeatureOptions(allowedSlimColor));

    	allowedPaperSize.retainAll(capabilities.getPlatenSizes());
        mPaperSize = new Feature("PaperSize", convertSetIntoFeatureOptions(allowedPaperSize));

        /*
         * Change default position to RGB24
         */
        for(int i=0;i<m_Color.getOptions().size();i++)
        {
            // Moves RGB24 to the front. The default index is set to the front, where RGB24
            // now sits.
            if(m_Color.getOptions().get(i).getValue().equals("RGB24"))
            {
                Collections.swap(m_Color.getOptions(), 0, i);
                m_Color.setDefaultIndex(0);
                break;
            }
        }

        allowedScanFormats.retainAll(capabilities.getFormats());

        // Reset before the nested call below, where removeDuplicateAlternateImgFormats runs first
        // and sets it, then addPostProcessingPDFOption reads it.
        mScannerImageFormat = "";
        Set <String> adjustedScanFormats = addPostProcessingPDFOption(removeDuplicateAlternateImgFormats(allowedScanFormats));
        m_Format = new Feature("Format", convertSetIntoFeatureOptions(adjustedScanFormats));

        m_Duplex = capabilities.isAdfDuplex();
        m_ADFSupported = capabilities.isAdfPresent();
        m_BlueOriginalSupported = capabilities.isBlueOriginal();

        // OCR languages are not checked against any allow-list; elements that are neither Integer
        // nor String are dropped by the conversion.
        m_OCRLanguages = new Feature("Language", convertSetIntoFeatureOptions(capabilities.getOcrLanguages()));
    }

    /**
     * Adds "postprocess_pdf" only when the device offers neither "pdf" nor "masked_pdf" and an
     * image format was kept: {"png", "docx"} gains it, {"png", "pdf"} does not. It changes and
     * returns the same set.
     */
    private Set <String> addPostProcessingPDFOption(Set<String> formats) {
        boolean noScannerPDFOption = !(formats.contains("pdf") || formats.contains("masked_pdf"));
        if (noScannerPDFOption) {
            if (!mScannerImageFormat.isEmpty()) {
                formats.add("postprocess_pdf");
            }
        }

        return formats;
    }

    /**
     * Integers become their decimal text and Strings are used as they are, both with an empty
     * label; other element types are skipped. The list is then sorted by FeatureOption's own
     * ordering, and an empty set gives an empty list.
     */
    private <T> ArrayList<FeatureOption> convertSetIntoFeatureOptions(Set<T> objects){
        ArrayList<FeatureOption> featureOptionList = new ArrayList<FeatureOption>();
        if(objects.size() > 0) {
            for (T object : objects) {
                FeatureOption option;
                if (object instanceof Integer) {
                    option = new FeatureOption("", object + "");
                } else if (object instanceof String) {
                    option = new FeatureOption("", (String) object);
                } else {
                    continue;
                }
                featureOptionList.add(option);
            }
        }
        Collections.sort(featureOptionList);
        return featureOptionList;
    }

    /**
     * Works on a copy, leaving the input set unchanged. If "jfif" is present, all five alternates
     * are dropped and jfif becomes the scanner image format. Otherwise the first alternate found
     * is kept and the rest are dropped; because this is a HashSet, "first" follows hash iteration
     * order, not the listed order, so {"png", "dib", "pdf"} keeps one of png or dib. With no image
     * format at all, the scanner image format stays empty.
     */
    private Set<String> removeDuplicateAlternateImgFormats(Set<String> formats) {
        Set<String> formatsCopy = new HashSet<String>(formats);
        String firstFormatFound = "";

        String alternateJpgFormat = "jfif";
        boolean hasPrimaryFormat = formats.contains(alternateJpgFormat);
        Set<String> alternateFormatsToRemove = new HashSet<String>(Arrays.asList(
                "jpeg2k", "png", "jbig", "dib", "exif"));

        if(hasPrimaryFormat) {
            for (String formatToCheck : alternateFormatsToRemove) {
                if (formats.contains(formatToCheck)) {
                    formatsCopy.remove(formatToCheck);
                }
            }
        } else {
            boolean setFirstFormat = false;
            for(String formatToCheck: alternateFormatsToRemove) {
                if(formats.contains(formatToCheck)) {
                    if(!setFirstFormat){
                        setFirstFormat = true;
                        firstFormatFound = formatToCheck;
                    } else {
                        formatsCopy.remove(formatToCheck);
                    }
                }
            }
        }

        mScannerImageFormat = (hasPrimaryFormat) ? alternateJpgFormat : firstFormatFound;

        return formatsCopy;
    }

    public Feature getColor() {
        return m_Color;
    }

    public Feature getFormat() {
        return m_Format;
    }

    public Feature getOCRSupportedLanguages() {
        return m_OCRLanguages;
    }
    
    public Feature getPaperSize() {
        return mPaperSize;
    }

    public Feature getResolution() {
        return m_Resolution;
    }
    
    /**
     * An index at or past the end, such as 5 with three options, becomes 0; any smaller index,
     * negative included, is returned unchanged.
     */
    public int getSanitizedColorIndex(int index) {
    	return (index >= m_Color.getOptions().size()) ? 0 : index;
    }
    
    public int getSanitizedFormatIndex(int index) {
    	return (index >= m_Format.getOptions().size()) ? 0 : index;
    }
    
    public int getSanitizedPaperSizeIndex(int index) {
    	return (index >= mPaperSize.getOptions().size()) ? 0 : index;
    }
    
    public int getSanitizedResolutionIndex(int index) {
    	return (index >= m_Resolution.getOptions().size()) ? 0 : index;
    }

    public int getSanitizedSlimColorIndex(int index) {
        return (index >= m_SlimColor.getOptions().size()) ? 0 : index;
    }

    public String getScannerImageFormat() {
        return mScannerImageFormat;
    }

    public Feature getSlimColor() {
        return m_SlimColor;
    }

    public boolean isADFSupported() {
        return m_ADFSupported;
    }
    
    public boolean isBlueOriginalSupported() {
    	return m_BlueOriginalSupported;
    }

    public boolean isDuplex() {
        return m_Duplex;
    }
    
    /**
     * Includes only ADF, duplex, resolution, color and format; slim color, paper size and OCR
     * languages are not printed.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\nScanner Capabilities");
        sb.append("\nADFSupported:" + m_ADFSupported);
        sb.append("\nDuplex:" + m_Duplex);
        sb.append("\n" + m_Resolution.toString());
        sb.append("\n" + m_Color.toString());
        sb.append("\n" + m_Format.toString());
        return sb.toString();
    }


}
