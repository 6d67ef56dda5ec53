/*
 * Gathers the app's shared static values and the small lookups built on them.
 * StoragePaths.initDirectories must run once, with a Context, before any of its File fields are
 * read: until then they are null, and afterwards they point into a tree under the app's external
 * files directory. settingNameMap turns a mode name into a setting key, and formatIdMap turns such
 * keys and many format, language, paper and media names into string resource ids. idNameMap maps
 * some ids back to names. The InputFilters veto whole text edits, and the enums pair codes with
 * resource ids and decode stored setting codes.
 */
package com.selletor.dse.ebridge.acme.common.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.google.common.collect.ImmutableList;
import com.selletor.dse.ebridge.acme.common.util.PrintSettingsKey;

import app.res.DrawableIds;
import app.res.StringIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Constants. */
@SuppressWarnings({ "WeakerAccess", "PMD" })
public final class Constants {

    /**
     * Storage paths.
     */
    public static final class StoragePaths {

        /**
         * Root of every path below; initDirectories assigns it first and reads its being non-null
         * as the sign that setup has already happened.
         */
        public static File externalDir;
        /**
         * Filled with externalDir.getAbsolutePath() right after externalDir is set; both stay null
         * until initDirectories runs.
         */
        public static String externalDirPath;

        /**
         * Points to tempDir/rerite_config under the hidden tree; like the other fields here it is
         * null until initDirectories has run.
         */
        public static File rewriteConfigDir;

        /**
         * Location to store the data for the eBRIDGE app.
         */
        public static File eBridgeDir;
        /**
         * Location to store the scanned images.
         */
        public static File scanDir;
        /**
         * Location to store the photo documents.
         */
        public static File photoDocumentsDir;
        /**
         * Location to store the downloaded cloud documents.
         */
        public static File downloadDir;
        /**
         * Hidden location to store the data for the eBRIDGE app.
         */
        public static File hiddenEbridgeDir;
        /**
         * Location to store the temporary data for the eBRIDGE app.
         */
        public static File tempDir;
        /**
         * Location to store the temporary data in eBPC mode.
         */
        public static File ebpcTempDir;
        /**
         * Location to store the temporary data for the Cloud workflow.
         */
        public static File cloudDir;
        /**
         * Location to store the scanned images in eBPC mode.
         */
        public static File ebpcScanDir;
        /**
         * Location to store the downloaded docs.
         */
        public static File docsDir;
        /**
         * Location to store the selected photo-documents in eBPC mode.
         */
        public static File ebpcPhotoDocDir;

        /**
         * tempDir/qr, assigned and created during setup alongside the other tempDir children.
         */
        public static File qrDir;

        /**
         * Lives under ebpcTempDir, not tempDir, so it shares the .eBPC branch with the eBPC scan
         * and photo-document folders.
         */
        public static File smbDir;

        /**
         * Download/.eBPC, set by initDirectories with the other paths.
         */
        public static File ebpcHome;

        /**
         * Create directories.
         * @param context application context from Activity.getApplicationContext
         */
        public static void initDirectories(final Context context) {
            // Makes setup run once per process: after the first call every later call returns
            // here, so a Context passed later has no effect and the paths keep the values from the
            // first call.
            if (StoragePaths.externalDir != null) {
                return;
            }

            // Setup directories. Paths below are relative to the app's external files directory.
            final File externalDir = context.getExternalFilesDir(null);

            // Stored before any folder is made, so even if a later mkdirs fails, the guard above
            // treats setup as finished and a second call does not retry.
            StoragePaths.externalDir = externalDir;
            // Derived from the field just set; nothing else in setup reads it.
            StoragePaths.externalDirPath = StoragePaths.externalDir.getAbsolutePath();

            // eBRIDGE/
            StoragePaths.eBridgeDir = new File(externalDir, "eBRIDGE");
            // mkdirs creates any missing parents and returns false both on failure and when the
            // folder already exists; its result is ignored here and at every call below, so no
            // failure is reported to the caller.
            StoragePaths.eBridgeDir.mkdirs();

            // eBRIDGE/Scan/
            StoragePaths.scanDir = new File(StoragePaths.eBridgeDir, "Scan");
            // Scan and Photo Documents use eBridgeDir as their parent, so eBridgeDir must be
            // assigned before these File objects are built.
            StoragePaths.scanDir.mkdirs();

            // eBRIDGE/Photo Documents/
            StoragePaths.photoDocumentsDir = new File(StoragePaths.eBridgeDir, "Photo Documents");
            StoragePaths.photoDocumentsDir.mkdirs();

            // Download/
            StoragePaths.downloadDir = new File(externalDir, "Download");
            // Download sits directly under externalDir, beside eBRIDGE and .ebridge.
            StoragePaths.downloadDir.mkdirs();
            // Only the File object is made for Download/.eBPC; no mkdirs is called on it, so the
            // folder exists only if some other code creates it.
            StoragePaths.ebpcHome = new File(StoragePaths.downloadDir, ".eBPC");

            // .ebridge/
            StoragePaths.hiddenEbridgeDir = new File(externalDir, ".ebridge");
            // .ebridge/temp/
            StoragePaths.tempDir = new File(StoragePaths.hiddenEbridgeDir, "temp");
            // hiddenEbridgeDir gets no mkdirs of its own; it comes into being here because mkdirs
            // on tempDir also creates the missing .ebridge parent.
            StoragePaths.tempDir.mkdirs();
            // .ebridge/temp/.eBPC/
            StoragePaths.ebpcTempDir = new File(StoragePaths.tempDir, ".eBPC");
            // ebpcTempDir must be set before the scan, photo_doc and smb children below, which
            // take it as their parent; the resulting scan path is
            // externalDir/.ebridge/temp/.eBPC/scan.
            StoragePaths.ebpcTempDir.mkdirs();
            // .ebridge/temp/cloud/
            StoragePaths.cloudDir = new File(StoragePaths.tempDir, "cloud");
            // cloud hangs off tempDir directly, not off the .eBPC branch.
            StoragePaths.cloudDir.mkdirs();
            // .ebridge/temp/.eBPC/scan/
            StoragePaths.ebpcScanDir = new File(StoragePaths.ebpcTempDir, "scan");
            StoragePaths.ebpcScanDir.mkdirs();

            // .ebridge/temp/.eBPC/photo_doc/
            StoragePaths.ebpcPhotoDocDir = new File(StoragePaths.ebpcTempDir, "photo_doc");
            StoragePaths.ebpcPhotoDocDir.mkdirs();

            // .ebridge/temp/qr/
            StoragePaths.qrDir = new File(StoragePaths.tempDir, "qr");
            StoragePaths.qrDir.mkdirs();
            // .ebridge/temp/rerite_config/
            StoragePaths.rewriteConfigDir = new File(StoragePaths.tempDir, "rerite_config");
            // Like qr, cloud and docs, this folder is a direct child of tempDir.
            StoragePaths.rewriteConfigDir.mkdirs();
            // .ebridge/temp/.eBPC/smb/
            StoragePaths.smbDir = new File(StoragePaths.ebpcTempDir, "smb");
            StoragePaths.smbDir.mkdirs();
            // .ebridge/temp/docs/
            StoragePaths.docsDir = new File(StoragePaths.tempDir, "docs");
            StoragePaths.docsDir.mkdirs();
        }
    }

    /**
     * Settings name getter.
     * Will return null if the key is not found.
     */
    public static HashMap<String, String> settingNameMap = new HashMap<String, String>() {
        {
            // Print modes
            put("NORMAL", "setting_normal_print");
            // Built by an anonymous HashMap subclass whose instance initializer runs these puts
            // when the class loads; the map stays a plain public mutable HashMap, so any caller
            // can add or remove entries afterwards.
            put("PRIVATE", "setting_private_print");
            // Each value here is itself a key of formatIdMap, so two lookups reach a resource id:
            // HOLD gives setting_hold_print, which formatIdMap maps to PrintMode.HOLD's resource
            // id.
            put("HOLD", "setting_hold_print");
            put("ANYWHERE", "setting_anywhere_print");

            // Toner modes
            put("BLACK", "setting_toner_black");
            // Toner names follow the same two-step path: ERASABLE_BLUE leads to
            // setting_toner_erasable_blue, and formatIdMap turns that into the ERASABLE_BLUE toner
            // mode's id.
            put("ERASABLE_BLUE", "setting_toner_erasable_blue");

            // Color modes
            put("AUTO", "color_auto");
            put("COLOR", "color_color");
            // FULLCOLOR and TWINCOLOR lead to color_full and color_twin, which formatIdMap
            // resolves to the FULLCOLOR and TWINCOLOR color mode ids.
            put("FULLCOLOR", "color_full");
            put("GRAYSCALE", "color_grayscale");
            put("TWINCOLOR", "color_twin");

            // Twin Color modes
            put("RED", "ink_red");
            // Ink names map to ink_ keys that formatIdMap resolves to TwinColorMode ids, e.g.
            // GREEN to ink_green to TwinColorMode.GREEN's id.
            put("GREEN", "ink_green");
            put("CYAN", "ink_cyan");
            put("MAGENTA", "ink_magenta");
            put("YELLOW", "ink_yellow");
            put("WHITE", "ink_white");
            put("BLUE", "ink_blue");
        }
    };

    /**
     * Resource id lookup for setting values.
     * Will return null if the key is not found.
     *
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static HashMap<String, Integer> formatIdMap = new HashMap<String, Integer>() {
        {
            // Many keys share one id: jfif here and jpeg2k, png, jbig, dib and exif further down
            // all give imageFormatId, and pdf, masked_pdf and postprocess_pdf all give
            // pdfFormatId, so an id alone cannot be turned back into its key.
            put("jfif", StringIds.imageFormatId);
            put("pdf", StringIds.pdfFormatId);
            put("masked_pdf", StringIds.pdfFormatId);
            put("postprocess_pdf", StringIds.pdfFormatId);
            put("slim-pdf", StringIds.slimPdfFormatId);
            put("pdf-a", StringIds.pdfAFormatId);

            // Language names are matched exactly as written, spacing and parentheses included:
            // Chinese(Simplified) resolves, while Chinese (Simplified) with a space returns null.
            put("BrazilianPortuguese", StringIds.langBrazilianPortuguese);
            put("Chinese(Simplified)", StringIds.langChineseSimplified);
            put("Chinese(Traditional)", StringIds.langChineseTraditional);
            put("Danish", StringIds.langDanish);
            put("English", StringIds.langEnglish);
            put("EuropeanPortuguese", StringIds.langEuropeanPortuguese);
            put("Finnish", StringIds.langFinnish);
            put("French", StringIds.langFrench);
            put("German", StringIds.langGerman);
            put("Italian", StringIds.langItalian);
            put("Japanese", StringIds.langJapanese);
            put("Netherlandish", StringIds.langNetherlandish);
            put("Norwegian", StringIds.langNorwegian);
            put("Polish", StringIds.langPolish);
            put("Russian", StringIds.langRussian);
            put("Spanish", StringIds.langSpanish);
            put("Swedish", StringIds.langSwedish);
            put("Turkish", StringIds.langTurkish);
            // The key contains a space and maps to langNone.
            put("No Language", StringIds.langNone);

            put("jpeg2k", StringIds.imageFormatId);
            put("png", StringIds.imageFormatId);
            put("jbig", StringIds.imageFormatId);
            put("dib", StringIds.imageFormatId);
            put("exif", StringIds.imageFormatId);
            // Searchable variants get ids of their own rather than their base format's id, so
            // searchable-pdf and pdf resolve differently.
            put("searchable-pdf", StringIds.searchablePdfFormatId);
            put("searchable-slim-pdf", StringIds.searchableSlimPdfFormatId);
            put("searchable-pdf-a", StringIds.searchablePdfAFormatId);
            put("docx", StringIds.docxFormatId);
            put("xlsx", StringIds.xlsxFormatId);
            put("pptx", StringIds.pptxFormatId);

            // paper
            put("na_arch-b_12x18in", StringIds.paperArchB12x18);
            put("custom_sra3_320x450mm", StringIds.paperCustomSra3320x450);
            put("custom_sra3_320x460mm", StringIds.paperCustomSra3320x460);
            put("iso_a3_297x420mm", StringIds.paperIsoA3);
            put("iso_a4_210x297mm", StringIds.paperIsoA4);
            put("iso_a5_148x210mm", StringIds.paperIsoA5);
            put("iso_a6_105x148mm", StringIds.paperIsoA6);
            put("jis_b4_257x364mm", StringIds.paperJisB4);
            put("jis_b5_182x257mm", StringIds.paperJisB5);
            put("om_folio_210x330mm", StringIds.paperOmFolio);
            put("roc_8k_10.75x15.5in", StringIds.paperRoc8k);
            put("roc_16k_7.75x10.75in", StringIds.paperRoc16k);
            put("na_super-b_13x19in", StringIds.paperSuperB13x19);
            put("na_ledger_11x17in", StringIds.paperLedger);
            put("na_legal_8.5x14in", StringIds.paperLegal);
            put("custom_13.5inchlegal_8.5x13.5in", StringIds.paperCustom13_5Legal);
            put("na_foolscap_8.5x13in", StringIds.paperFoolscap);
            put("na_letter_8.5x11in", StringIds.paperLetter);
            put("na_invoice_5.5x8.5in", StringIds.paperInvoice);
            put("na_executive_7.25x10.5in", StringIds.paperExecutive);
            put("custom_computer_10.125x14in", StringIds.paperComputer);
            put("custom_8.5sq_8.5x8.5in", StringIds.paperCustomSq);
            put("na_index-3x5_3x5in", StringIds.paperIndex3x5);
            put("na_number-10_4.125x9.5in", StringIds.paperNumber10);
            put("na_number-9_3.875x8.875in", StringIds.paperNumber9);
            put("iso_dl_110x220mm", StringIds.paperIsoDl);
            put("iso_c5_162x229mm", StringIds.paperIsoC5);
            put("jpn_hagaki_100x148mm", StringIds.paperJpnHagaki);
            put("jpn_oufuku_148x200mm", StringIds.paperJpnOufuku);
            put("na_monarch_3.875x7.5in", StringIds.paperMonarch);
            put("jpn_you4_105x235mm", StringIds.paperJpnYou4);
            put("jpn_chou3_120x235mm", StringIds.paperJpnChou3);
            put("jpn_chou4_90x205mm", StringIds.paperJpnChou4);

            // media
            put("stationery", StringIds.mediaStationery);
            put("custom-media-type-ttec-recycle", StringIds.mediaRecycle);
            put("custom-media-type-ttec-thick", StringIds.mediaThick);
            put("custom-media-type-ttec-thick1", StringIds.mediaThick1);
            put("custom-media-type-ttec-thick2", StringIds.mediaThick2);
            put("custom-media-type-ttec-thick3", StringIds.mediaThick3);
            put("custom-media-type-ttec-thick4", StringIds.mediaThick4);
            put("custom-media-type-ttec-thick5", StringIds.mediaThick5);
            put("custom-media-type-ttec-special1", StringIds.mediaSpecial1);
            put("custom-media-type-ttec-special2", StringIds.mediaSpecial2);
            put("custom-media-type-ttec-special3", StringIds.mediaSpecial3);
            put("custom-media-type-ttec-special4", StringIds.mediaSpecial4);
            put("custom-media-type-ttec-special5", StringIds.mediaSpecial5);
            put("custom-media-type-ttec-special6", StringIds.mediaSpecial6);
            put("transparency", StringIds.mediaTransparency);
            put("custom-media-type-ttec-plain1", StringIds.mediaPlain1);
            put("custom-media-type-ttec-plain2", StringIds.mediaPlain2);
            put("custom-media-type-ttec-thin", StringIds.mediaThin);
            put("envelope", StringIds.mediaEnvelope);
            put("envelope1", StringIds.mediaEnvelope1);
            put("custom-media-type-ttec-envelope2", StringIds.mediaEnvelope2);
            put("custom-media-type-ttec-envelope3", StringIds.mediaEnvelope3);
            put("custom-media-type-ttec-envelope4", StringIds.mediaEnvelope4);
            put("custom-media-type-ttec-stationeryb", StringIds.mediaStationeryB);
            put("custom-media-type-ttec-recycleb", StringIds.mediaRecycleB);
            put("custom-media-type-ttec-thickb", StringIds.mediaThickB);
            put("custom-media-type-ttec-thick1b", StringIds.mediaThick1B);
            put("custom-media-type-ttec-thick2b", StringIds.mediaThick2B);
            put("custom-media-type-ttec-thick3b", StringIds.mediaThick3B);
            put("custom-media-type-ttec-thick4b", StringIds.mediaThick4B);
            put("custom-media-type-ttec-special1b", StringIds.mediaSpecial1B);
            put("custom-media-type-ttec-special2b", StringIds.mediaSpecial2B);
            put("custom-media-type-ttec-special3b", StringIds.mediaSpecial3B);
            put("custom-media-type-ttec-thinb", StringIds.mediaThinB);
            put("custom-media-type-ttec-envelopeb", StringIds.mediaEnvelopeB);
            put("custom-media-type-ttec-usertype1", StringIds.mediaUsertype1);
            put("custom-media-type-ttec-usertype2", StringIds.mediaUsertype2);
            put("custom-media-type-ttec-usertype3", StringIds.mediaUsertype3);
            put("custom-media-type-ttec-usertype4", StringIds.mediaUsertype4);
            put("custom-media-type-ttec-usertype5", StringIds.mediaUsertype5);
            put("custom-media-type-ttec-usertype6", StringIds.mediaUsertype6);
            put("custom-media-type-ttec-usertype7", StringIds.mediaUsertype7);
            put("custom-media-type-ttec-usertype8", StringIds.mediaUsertype8);
            put("custom-media-type-ttec-usertype9", StringIds.mediaUsertype9);
            put("custom-media-type-ttec-usertype10", StringIds.mediaUsertype10);
            put("setting_ebpc_custom_same_as_original", StringIds.ebpcSameAsOriginal);

            // mediaId mapping
            put("stationary", StringIds.mediaStationery);
            // A put with a key already present replaces its value; this key was added above with
            // the same id, so the entry count and the lookup result stay the same.
            put("custom-media-type-ttec-recycle", StringIds.mediaRecycle);

            // duplexMode
            put("OneSided", StringIds.oneSided);
            put("TwoSidedLongEdge", StringIds.twoSidedLongEdge);
            put("TwoSidedShortEdge", StringIds.twoSidedShortEdge);
            // TwoSideLongEdge and TwoSidedLongEdge both give twoSidedLongEdge, so either spelling
            // resolves; the key Normal gives the short-edge id.
            put("TwoSideLongEdge", StringIds.twoSidedLongEdge);
            put("Normal", StringIds.twoSidedShortEdge);

            // colorMode
            put("RGB24", StringIds.colorRgb24);
            // HashMap keys are case-sensitive, so Grayscale8 resolves while grayscale8 returns
            // null.
            put("Grayscale8", StringIds.colorGrayscale8);
            put("BlackAndWhite1", StringIds.colorBlackAndWhite1);
            put("COLOR", StringIds.colorColor);

            // print mode
            put(PrintSettingsKey.PrintMode.NORMAL.toString(), PrintSettingsKey.PrintMode.NORMAL.getResourceId());
            put(PrintSettingsKey.PrintMode.HOLD.toString(), PrintSettingsKey.PrintMode.HOLD.getResourceId());
            put(PrintSettingsKey.PrintMode.PRIVATE.toString(), PrintSettingsKey.PrintMode.PRIVATE.getResourceId());
            put(PrintSettingsKey.PrintMode.ANYWHERE.toString(), PrintSettingsKey.PrintMode.ANYWHERE.getResourceId());
            put("setting_normal_print", PrintSettingsKey.PrintMode.NORMAL.getResourceId());
            put("setting_hold_print", PrintSettingsKey.PrintMode.HOLD.getResourceId());
            put("setting_private_print", PrintSettingsKey.PrintMode.PRIVATE.getResourceId());
            put("setting_anywhere_print", PrintSettingsKey.PrintMode.ANYWHERE.getResourceId());

            // Toner Mode
            put(PrintSettingsKey.PrintTonerMode.BLACK.toString(), PrintSettingsKey.PrintTonerMode.BLACK.getResourceId());
            put(PrintSettingsKey.PrintTonerMode.ERASABLE_BLUE.toString(),
                    PrintSettingsKey.PrintTonerMode.ERASABLE_BLUE.getResourceId());
            put("setting_toner_black", PrintSettingsKey.PrintTonerMode.BLACK.getResourceId());
            put("setting_toner_erasable_blue", PrintSettingsKey.PrintTonerMode.ERASABLE_BLUE.getResourceId());

            // Staple Options
            put(PrintSettingsKey.StapleSettings.None.toString(), PrintSettingsKey.StapleSettings.None.getResourceId());
            put(PrintSettingsKey.StapleSettings.TopLeft.toString(), PrintSettingsKey.StapleSettings.TopLeft.getResourceId());
            put(PrintSettingsKey.StapleSettings.TopRight.toString(), PrintSettingsKey.StapleSettings.TopRight.getResourceId());
            put(PrintSettingsKey.StapleSettings.DualTop.toString(), PrintSettingsKey.StapleSettings.DualTop.getResourceId());
            put(PrintSettingsKey.StapleSettings.DualLeft.toString(), PrintSettingsKey.StapleSettings.DualLeft.getResourceId());
            put("None", PrintSettingsKey.StapleSettings.None.getResourceId());
            put("TopLeft", PrintSettingsKey.StapleSettings.TopLeft.getResourceId());
            put("TopRight", PrintSettingsKey.StapleSettings.TopRight.getResourceId());
            put("DualTop", PrintSettingsKey.StapleSettings.DualTop.getResourceId());
            put("DualLeft", PrintSettingsKey.StapleSettings.DualLeft.getResourceId());

            // Color Modes
            put(PrintSettingsKey.ColorMode.AUTO.toString(), PrintSettingsKey.ColorMode.AUTO.getResourceId());
            put(PrintSettingsKey.ColorMode.GRAYSCALE.toString(), PrintSettingsKey.ColorMode.GRAYSCALE.getResourceId());

            // Twin Color Modes
            put(PrintSettingsKey.TwinColorMode.RED.toString(), PrintSettingsKey.TwinColorMode.RED.getResourceId());
            put(PrintSettingsKey.TwinColorMode.GREEN.toString(), PrintSettingsKey.TwinColorMode.GREEN.getResourceId());
            put(PrintSettingsKey.TwinColorMode.BLUE.toString(), PrintSettingsKey.TwinColorMode.BLUE.getResourceId());
            put(PrintSettingsKey.TwinColorMode.CYAN.toString(), PrintSettingsKey.TwinColorMode.CYAN.getResourceId());
            put(PrintSettingsKey.TwinColorMode.MAGENTA.toString(), PrintSettingsKey.TwinColorMode.MAGENTA.getResourceId());
            put(PrintSettingsKey.TwinColorMode.YELLOW.toString(), PrintSettingsKey.TwinColorMode.YELLOW.getResourceId());
            put(PrintSettingsKey.TwinColorMode.WHITE.toString(), PrintSettingsKey.TwinColorMode.WHITE.getResourceId());
            // color_auto and the ink_ keys are the values settingNameMap produces, completing the
            // two-step lookup for color and twin-color modes.
            put("color_auto", PrintSettingsKey.ColorMode.AUTO.getResourceId());
            put("color_grayscale", PrintSettingsKey.ColorMode.GRAYSCALE.getResourceId());
            put("color_twin", PrintSettingsKey.ColorMode.TWINCOLOR.getResourceId());
            put("color_full", PrintSettingsKey.ColorMode.FULLCOLOR.getResourceId());
            put("ink_red", PrintSettingsKey.TwinColorMode.RED.getResourceId());
            put("ink_green", PrintSettingsKey.TwinColorMode.GREEN.getResourceId());
            put("ink_blue", PrintSettingsKey.TwinColorMode.BLUE.getResourceId());
            put("ink_cyan", PrintSettingsKey.TwinColorMode.CYAN.getResourceId());
            put("ink_magenta", PrintSettingsKey.TwinColorMode.MAGENTA.getResourceId());
            put("ink_yellow", PrintSettingsKey.TwinColorMode.YELLOW.getResourceId());
            put("ink_white", PrintSettingsKey.TwinColorMode.WHITE.getResourceId());
        }
    };

    /**
     * Reverse-lookup for settings.
     * Will return null if the key is not found.
     * @see #settingNameMap
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String> idNameMap = new HashMap<Integer, String>() {
        {
            // Twin Color Modes
            put(PrintSettingsKey.TwinColorMode.RED.getResourceId(), PrintSettingsKey.TwinColorMode.RED.toString());
            // Built by the same double-brace pattern as the maps above, keyed by resource id and
            // giving the enum's toString; if two constants shared an id, the later put would
            // replace the earlier name.
            put(PrintSettingsKey.TwinColorMode.GREEN.getResourceId(), PrintSettingsKey.TwinColorMode.GREEN.toString());
            put(PrintSettingsKey.TwinColorMode.BLUE.getResourceId(), PrintSettingsKey.TwinColorMode.BLUE.toString());
            put(PrintSettingsKey.TwinColorMode.CYAN.getResourceId(), PrintSettingsKey.TwinColorMode.CYAN.toString());
            put(PrintSettingsKey.TwinColorMode.MAGENTA.getResourceId(), PrintSettingsKey.TwinColorMode.MAGENTA.toString());
            put(PrintSettingsKey.TwinColorMode.YELLOW.getResourceId(), PrintSettingsKey.TwinColorMode.YELLOW.toString());
            put(PrintSettingsKey.TwinColorMode.WHITE.getResourceId(), PrintSettingsKey.TwinColorMode.WHITE.toString());

            // Staple Options
            put(PrintSettingsKey.StapleSettings.None.getResourceId(), PrintSettingsKey.StapleSettings.None.toString());
            // Staple ids resolve back to StapleSettings names here, the opposite direction of the
            // staple entries in formatIdMap.
            put(PrintSettingsKey.StapleSettings.TopLeft.getResourceId(), PrintSettingsKey.StapleSettings.TopLeft.toString());
            put(PrintSettingsKey.StapleSettings.TopRight.getResourceId(), PrintSettingsKey.StapleSettings.TopRight.toString());
            put(PrintSettingsKey.StapleSettings.DualTop.getResourceId(), PrintSettingsKey.StapleSettings.DualTop.toString());
            put(PrintSettingsKey.StapleSettings.DualLeft.getResourceId(), PrintSettingsKey.StapleSettings.DualLeft.toString());

            // Print modes
            put(PrintSettingsKey.PrintMode.NORMAL.getResourceId(), PrintSettingsKey.PrintMode.NORMAL.toString());
            // Only NORMAL, HOLD and PRIVATE print modes get reverse entries; no entry is put for
            // ANYWHERE.
            put(PrintSettingsKey.PrintMode.HOLD.getResourceId(), PrintSettingsKey.PrintMode.HOLD.toString());
            put(PrintSettingsKey.PrintMode.PRIVATE.getResourceId(), PrintSettingsKey.PrintMode.PRIVATE.toString());

            // Color Modes
            put(PrintSettingsKey.ColorMode.AUTO.getResourceId(), PrintSettingsKey.ColorMode.AUTO.toString());
            // Only AUTO and GRAYSCALE have reverse entries among color modes; none are put for
            // FULLCOLOR, TWINCOLOR or any toner mode.
            put(PrintSettingsKey.ColorMode.GRAYSCALE.getResourceId(), PrintSettingsKey.ColorMode.GRAYSCALE.toString());
        }
    };

    // Holds a single limit as a public static int that is not final, so any code can change it at
    // run time and every later reader sees the new value.
    public static final class DefaultLimits {
        public static int maxInputBytes = 245;
    }

    // Each paper has a pair of values, one per orientation, with the two numbers swapped: A4 is
    // 8268 portrait and 11693 landscape, while the square size uses 8500 for both. Every field is
    // non-final, so any code can reassign one at run time.
    public static class PaperSizes {
        public static int INVOICE_LANDSCAPE = 8500;
        public static int INVOICE_PORTRAIT = 5500;
        /**
         * paperSizeC and paperSizeD carry the same numbers as INVOICE_PORTRAIT and
         * INVOICE_LANDSCAPE.
         */
        public static int paperSizeC = 5500;
        public static int paperSizeD = 8500;
        public static int COMPUTER_LANDSCAPE = 14000;
        public static int COMPUTER_PORTRAIT = 10125;
        public static int SQUARE_8_5_PORTRAIT = 8500;
        public static int SQUARE_8_5_LANDSCAPE = 8500;

        public static int A3_LANDSCAPE = 16535;
        /**
         * The ISO A pairs chain together: A3_PORTRAIT equals A4_LANDSCAPE at 11693, A4_PORTRAIT
         * equals A5_LANDSCAPE at 8268, and A5_PORTRAIT equals A6_LANDSCAPE at 5827.
         */
        public static int A3_PORTRAIT = 11693;
        public static int A4_PORTRAIT = 8268;
        public static int A4_LANDSCAPE = 11693;
        public static int A5_LANDSCAPE = 8268;
        public static int A5_PORTRAIT = 5827;
        public static int A6_LANDSCAPE = 5827;
        public static int A6_PORTRAIT = 4134;
        public static int B4_LANDSCAPE = 14331;
        /**
         * B4_PORTRAIT and B5_LANDSCAPE share 10118, just as ROC_8K_PORTRAIT and ROC_16K_LANDSCAPE
         * share 10630.
         */
        public static int B4_PORTRAIT = 10118;
        public static int B5_PORTRAIT = 7165;
        public static int B5_LANDSCAPE = 10118;
        public static int FOLIO_LANDSCAPE = 12992;
        public static int FOLIO_PORTRAIT = 8268;
        public static int ROC_8K_LANDSCAPE = 15354;
        public static int ROC_8K_PORTRAIT = 10630;
        public static int ROC_16K_PORTRAIT = 7677;
        public static int ROC_16K_LANDSCAPE = 10630;
        public static int LEDGER_LANDSCAPE = 17000;
        /**
         * LEDGER_PORTRAIT and LETTER_LANDSCAPE share 11000, and LETTER_PORTRAIT, LEGAL_PORTRAIT
         * and LEGAL_13_5_PORTRAIT all use 8500.
         */
        public static int LEDGER_PORTRAIT = 11000;
        public static int LEGAL_LANDSCAPE = 14000;
        public static int LEGAL_PORTRAIT = 8500;
        public static int LEGAL_13_5_LANDSCAPE = 13000;
        public static int LEGAL_13_5_PORTRAIT = 8500;
        public static int LETTER_PORTRAIT = 8500;
        public static int LETTER_LANDSCAPE = 11000;
    }

    /**
     * Models whose force-sizing setting is read as a three-state activity (3 to 5 active) rather
     * than on/off: the latest Weiss, Reuss, Shasta and Shastina generations.
     */
    public static final class ForceSizingModels {
        /**
         * Holds the six models checked by matches; their order does not change the result, because
         * matches returns true on the first hit and false only after all six fail.
         */
        private static final com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel[] MODELS = {
                com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel.WEISS_4L,
                com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel.WEISS_4H,
                com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel.REUSS_3L,
                com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel.REUSS_3H,
                com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel.SHASTA_3,
                com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel.SHASTINA_3};

        /**
         * Returns true when the model string, taken as a whole, matches the regular expression
         * that some listed model gives from getPattern; String.matches needs the entire string to
         * match, not just a part. A null model skips the test on every pass, so the loop ends and
         * false is returned.
         */
        public static boolean matches(final String model) {
            for (com.selletor.dse.ebridge.acme.common.util.MFPDetail.MFPModel m : MODELS) {
                if (model != null && model.matches(m.getPattern())) {
                    return true;
                }
            }
            return false;
        }
    }

    // The four model strings are package-private and not final, so only code in this package can
    // reassign them, and the checks below read whatever they hold at call time.
    public static final class PrinterModels {
        static String model2050C = "e-STUDIO2050C";
        static String model2550C = "e-STUDIO2550C";
        static String model2051C = "e-STUDIO2051C";
        static String model2551C = "e-STUDIO2551C";

        /**
         * Is Not 2050 or 2550.
         * @param modelName printer's model
         * @return true if the model contains neither "e-STUDIO2050C" nor "e-STUDIO2550C"; false if it is null.
         */
        public static boolean isNot2050Or2550(final String modelName) {
            // A null name returns false, the same answer given for a listed model, so a caller
            // that acts only on true treats a missing name like one of the two excluded models.
            if (modelName == null) {
                return false;
            }

            // contains is a case-sensitive substring test, so a longer name with extra text before
            // or after either model string also gives false, while a name differing only in letter
            // case gives true.
            return !modelName.contains(model2050C) && !modelName.contains(model2550C);
        }

        /**
         * Is Not 2051 or 2551.
         *
         * @param modelName printer's model
         * @return true if the model contains neither "e-STUDIO2051C" nor "e-STUDIO2551C"; false if it is null.
         */
        public static boolean isNot2051Or2551(final String modelName) {
            // Same null rule as isNot2050Or2550: false, the answer a listed model also gets.
            if (modelName == null) {
                return false;
            }

            // Same substring test against the other two model strings; a name holding one of the
            // 2050/2550 strings still returns true here.
            return !modelName.contains(model2051C) && !modelName.contains(model2551C);
        }
    }

    /**
     * Date formats by locale.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static final class DateFormats {
        /**
         * Get Date Format By locale.
         *
         * @param localeName current locale
         * @return String Locale Date Format Key
         */
        public static String dateFormatFor(final String localeName) {
            // localeName must not be null, since equals is called on it. Matching is exact and
            // case-sensitive: en_US and en_CA get month first, while en_GB falls through to the
            // day-first default.
            if (localeName.equals("en_US") || localeName.equals("en_CA")) {
                return "MM_dd_yyyy_HH_mm_ss";
            } else if (localeName.equals("ja_JP") || localeName.equals("sv_SE") || localeName.equals("pl_PL")
                    || localeName.equals("ko_KR") || localeName.equals("hu_HU")
                    || localeName.equals("zh_CN") || localeName.equals("zh_TW")) {
                // These seven locales get year first; a bare language such as ja, with no country
                // part, does not match and gets day first.
                return "yyyy_MM_dd_HH_mm_ss";
            } else {
                // Every other locale name ends here; all three patterns put underscores between
                // fields, so the result has no slash, colon or space.
                return "dd_MM_yyyy_HH_mm_ss";
            }
        }
    }

    // Each filter follows Android's InputFilter contract: filter receives the text about to
    // replace dest's range dstart..dend with source's range start..end, returns null to accept it,
    // or returns other text to insert in its place. Each rejects by returning
    // dest.subSequence(dstart, dend), which puts the replaced text back and so leaves the field
    // unchanged. The fields are public, non-final and hold one shared instance per filter.
    public static final class InputFilters {
        /**
         * Scan filename Filter.
         */
        public static InputFilter nameCharFilter = new InputFilter() {
            @Override
            @SuppressLint("DefaultLocale")
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend) {
                // Joins the whole current text with the whole source, not just start..end, only to
                // test for blank content. Example: an empty field and a typed space give " ",
                // which trims to empty, so "" is returned and nothing is inserted; a space typed
                // after "a" gives "a " and goes on to the character check.
                final String str = dest.toString() + source.toString();
                if (str.trim().isEmpty()) {
                    // Returning an empty string inserts nothing; for a deletion, whose source is
                    // empty, this has the same effect as accepting it.
                    return "";
                }

                // A deletion arrives with an empty source range, skips the loop and is accepted by
                // the null at the end.
                if (end > start) {
                    for (int index = start; index < end; index++) {
                        // isLetterOrDigit is Unicode-aware, so accented letters, other scripts and
                        // non-ASCII digits pass along with ASCII letters and digits; pasting ab/c
                        // inserts nothing at all, not even ab.
                        if (!Character.isLetterOrDigit(source.charAt(index))
                            && source.charAt(index) != '-'
                            && source.charAt(index) != '.'
                            && source.charAt(index) != '@'
                            && source.charAt(index) != '^'
                            && source.charAt(index) != '_'
                            && source.charAt(index) != '('
                            && source.charAt(index) != ')'
                            && source.charAt(index) != '{'
                            && source.charAt(index) != '}'
                            && source.charAt(index) != '&'
                            && source.charAt(index) != '$'
                            && source.charAt(index) != '%'
                            && source.charAt(index) != '#'
                            && source.charAt(index) != '`'
                            && source.charAt(index) != '~'
                            && source.charAt(index) != '\''
                            && source.charAt(index) != '"'
                            && source.charAt(index) != '!'
                            && source.charAt(index) != ' ') {
                            // Any character outside the allowed set rejects the whole edit: the
                            // filter returns the replaced text in place of the typed text, so the
                            // field stays as it was. A returned null keeps the source as typed.
                            return dest.subSequence(dstart, dend);
                        }
                    }
                }
                // Reached when every inserted character is allowed or nothing was inserted; null
                // keeps the source exactly as typed.
                return null;
            }
        };

        /**
         * Alpha numeric Filter.
         */
        public static InputFilter alphanumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend) {

                // Only ASCII letters, digits, underscore, hyphen and dot are in the set; contains
                // on a one-character String acts as a membership test, and a character appearing
                // twice in the set changes nothing.
                final String alphaNumeric = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_-._";

                // Deletions have an empty source range, skip the loop and are accepted.
                if (end > start) {
                    for (int index = start; index < end; index++) {
                        final String src = String.valueOf(source.charAt(index));
                        if (!alphaNumeric.contains(src)) {
                            // Keeps the replaced text so the field is left as it was; e.g. typing
                            // a_b is accepted, while a+b, a space or é rejects the whole edit.
                            return dest.subSequence(dstart, dend);
                        }
                    }
                }
                return null;
            }
        };

        /**
         * ASCII Printable filter.
         */
        public static InputFilter asciiPrintableFilter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend) {
                // Holds ASCII letters, digits and the listed punctuation, with the backslash and
                // double quote escaped in the literal so each appears once; space is not in the
                // set, so a typed space rejects the edit, as does any non-ASCII character.
                final String asciiPrintable = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                                            "0123456789!\"#()*+,-./:;<=>?@[\\]^_`{|}~$%&'";

                if (end > start) {
                    for (int index = start; index < end; index++) {
                        final String src = String.valueOf(source.charAt(index));
                        // The first character not found in the set ends the scan and rejects
                        // everything inserted in this edit.
                        if (!asciiPrintable.contains(src)) {
                            return dest.subSequence(dstart, dend);
                        }
                    }
                }
                return null;
            }
        };

        /**
         * Alphanumeric and symbol filter.
         */
        public static InputFilter restrictedCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend) {
                // Compared with asciiPrintableFilter, this set leaves out the double quote,
                // dollar, percent, ampersand, apostrophe, angle brackets and square brackets, so
                // a$b is rejected here but accepted there.
                final String restricted = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" +
                                        "!#()*+,-./:;=?@\\^_`{|}~";

                if (end > start) {
                    for (int index = start; index < end; index++) {
                        final String src = String.valueOf(source.charAt(index));
                        // As in the other set-based filters, one disallowed character rejects the
                        // whole inserted text.
                        if (!restricted.contains(src)) {
                            return dest.subSequence(dstart, dend);
                        }
                    }
                }
                return null;
            }
        };

        /**
         * A filter for byte length of 1 for one char.
         */
        public static InputFilter singleByteFilter = new InputFilter() {
            // Unlike the other filters, this checks encoded length rather than a character set, so
            // ASCII space and every ASCII symbol pass.
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend) {

                if (end > start) {
                    for (int index = start; index < end; index++) {
                        final String src = String.valueOf(source.charAt(index));
                        // getBytes uses the platform default charset, which on Android is UTF-8,
                        // and each char is encoded alone: ASCII characters give one byte and pass,
                        // while é gives two bytes and rejects the edit.
                        if (src.getBytes().length > 1) {
                            return dest.subSequence(dstart, dend);
                        }
                    }
                }
                return null;
            }
        };

        /**
         * Email Address Character Filter.
         */
        public static InputFilter emailCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source, final int start, final int end,
                                       final Spanned dest, final int dstart, final int dend) {
                // Checks single characters only, not the shape of an address, so @@.. passes;
                // space, comma, double quote, parentheses and square brackets are not in the set
                // and reject the edit.
                final String email = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&'*+-/=?^_`{|}~@.";

                if (end > start) {
                    for (int index = start; index < end; index++) {
                        final String src = String.valueOf(source.charAt(index));
                        if (!email.contains(src)) {
                            return dest.subSequence(dstart, dend);
                        }
                    }
                }
                return null;
            }
        };
    }

    /**
     * List of all the DPWS states.
     */
    public enum DPWSState {
        /** The state attention required. */
        AttentionRequired(StringIds.statusAttentionRequired, ColorState.RED, 90),
        /** Device is calibrating. */
        Calibrating(StringIds.statusIdle, ColorState.GREEN, 1),
        /** Consumable is low. */
        ConsumableLow(StringIds.statusConsumableLow, ColorState.YELLOW, 20),
        /** Consumable is empty. */
        ConsumableEmpty(StringIds.statusConsumableEmpty, ColorState.YELLOW, 30),
        /** Cover of device is open. */
        CoverOpen(StringIds.statusCoverOpen, ColorState.YELLOW, 50),
        /** Door of device is open. */
        DoorOpen(StringIds.statusDoorOpen, ColorState.YELLOW, 50),
        /** Input tray is empty. */
        InputTrayEmpty(StringIds.statusIdle, ColorState.GREEN, 5),
        /** Input tray supply is empty. */
        InputTraySupplyEmpty(StringIds.statusMediaEmpty, ColorState.GREEN, 2),
        /** Interlock of device is open. */
        InterlockOpen(StringIds.statusAttentionRequired, ColorState.RED, 90),
        /** Internal storage is full. */
        InternalStorageFull(StringIds.statusAttentionRequired, ColorState.RED, 90),
        /** Lamp error. */
        LampError(StringIds.statusAttentionRequired, ColorState.RED, 90),
        /** Lamp is warming. */
        LampWarming(StringIds.statusLampWarming, ColorState.YELLOW, 20),
        /** Marker supply is low. */
        MarkerSupplyLow(StringIds.statusConsumableLow, ColorState.YELLOW, 20),
        /** Marker supply is empty. */
        MarkerSupplyEmpty(StringIds.statusMarkerFailure, ColorState.RED, 99),
        /** Marker failure. */
        MarkerFailure(StringIds.statusMarkerFailure, ColorState.RED, 99),
        /** Media is empty. */
        MediaEmpty(StringIds.statusMediaEmpty, ColorState.GREEN, 2),
        /** There is a media jam. */
        MediaJam(StringIds.statusMediaJam, ColorState.RED, 92),
        /** Jam. */
        Jam(StringIds.statusMediaJam, ColorState.YELLOW, 91),
        /** Media is low. */
        MediaLow(StringIds.statusMediaEmpty, ColorState.YELLOW, 25),
        /** Media needed. */
        MediaNeeded(StringIds.statusMediaNeeded, ColorState.YELLOW, 20),
        /**
         * A feed error occurs by feeding of multiple sheet.
         **/
        MultipleFeedError(StringIds.statusMultipleFeedError, ColorState.RED, 99),
        /** No issue. */
        None(StringIds.statusIdle, ColorState.GREEN, 1),
        /** Output area almost full. */
        OutputAreaAlmostFull(StringIds.statusOutputAreaFull, ColorState.YELLOW, 70),
        /** Output area full. */
        OutputAreaFull(StringIds.statusOutputAreaFull, ColorState.YELLOW, 80),
        /** Printer is Pause. */
        Paused(StringIds.statusPaused, ColorState.YELLOW, 10),
        /**
         * Offline.
         */
        Offline(StringIds.statusOffline, ColorState.RED, 100),
        /**
         * Unknown
         */
        Unknown(StringIds.statusAttentionRequired, ColorState.RED, 0);

        /** The color state. */
        private ColorState color;

        /** The resource id. */
        private int resourceId;

        /** The severity. */
        private int severity;

        /**
         * Initializes a new instance of the {@link DPWSState} enum.
         *
         * @param resourceId the resource id
         * @param color      the color
         * @param severity   the severity
         */
        DPWSState(final int resourceId, final ColorState color, final int severity) {
            // AttentionRequired, InterlockOpen, InternalStorageFull and LampError pass the same
            // id, color and severity, as do Calibrating and None, so the three getters cannot tell
            // those states apart; only the constant itself differs.
            this.resourceId = resourceId;
            this.color = color;
            // Among these constants severity runs from 0 for Unknown to 100 for Offline; None and
            // Calibrating share 1, and Jam's 91 sits just below MediaJam's 92 with a different
            // color.
            this.severity = severity;
        }

        /**
         * Gets the color state.
         *
         * @return the color state
         */
        public ColorState getColorState() {
            // Returns the current color, which setColor may have changed from the value given to
            // the constructor.
            return this.color;
        }

        /**
         * Gets the resource id.
         *
         * @return the resource id
         */
        public int getResourceId() {
            // Several states return the same id, e.g. MediaEmpty, MediaLow and
            // InputTraySupplyEmpty all give statusMediaEmpty.
            return this.resourceId;
        }

        /**
         * Get the Severity.
         *
         * @return severity
         */
        public int getSeverity() {
            // Fixed at construction; unlike color, nothing in the enum changes it afterwards.
            return severity;
        }

        /**
         * Sets the color state.
         *
         * @param color the new color
         */
        public void setColor(final ColorState color) {
            // Enum constants are process-wide singletons, so this changes the color for every
            // holder of the same constant, and later getColorState calls anywhere see the new
            // value until it is set again.
            this.color = color;
        }
    }

    /**
     * List of colors for different statuses.
     */
    public enum ColorState {
        /** Green color. */
        GREEN(0),
        /** Yellow color. */
        YELLOW(1),
        /** Red color. */
        RED(2);

        /** The value. */
        private int value;

        /**
         * Initializes a new instance of the {@link ColorState} enum.
         *
         * @param value the value
         */
        ColorState(final int value) {
            // GREEN, YELLOW and RED get 0, 1 and 2, which match their declaration order, so val()
            // equals ordinal() for the current list; val() keeps its value if the constants are
            // reordered, ordinal() would not.
            this.value = value;
        }

        /**
         * Get the color state's value.
         *
         * @return value
         */
        public int val() {
            return this.value;
        }
    }

    /**
     * List of icon and text resources that are displayed on actions bars for different workflows.
     */
    public enum ActionBarWorkflow {
        /** The main screen. */
        MAIN(DrawableIds.icon_app, StringIds.titleMain),
        /** The main screen of Lite version. */
        MAIN_LITE(DrawableIds.icon_app, StringIds.titleMainLite),
        /** The settings screen. */
        SETTINGS(DrawableIds.icon_app, StringIds.titleSettings),
        /** The about screen. */
        ABOUT(DrawableIds.icon_app, StringIds.titleAbout),
        /** The scan workflow. */
        SCAN(DrawableIds.icon_scan, StringIds.titleScan),
        /** The photo document workflow. */
        PHOTO_DOCUMENT(DrawableIds.icon_photo_document, StringIds.titlePhotoDocument),
        /** The image workflow. */
        IMAGE(DrawableIds.icon_image, StringIds.titleImage),
        /** The preview workflow. */
        PREVIEW(DrawableIds.icon_app, StringIds.titlePreview),
        /** The scan preview workflow. */
        SCAN_PREVIEW(DrawableIds.icon_app, StringIds.titleScanPreview),
        /** The print preview workflow. */
        PRINT_PREVIEW(DrawableIds.icon_app, StringIds.titlePrintPreview),
        /** The discovery workflow. */
        DISCOVERY(DrawableIds.icon_app, StringIds.titleDiscovery),
        /** The document workflow. */
        DOCUMENT(DrawableIds.icon_document, StringIds.titleDocument),
        /** The print QR workflow. */
        PRINT_QR(DrawableIds.icon_print_qr, StringIds.titlePrintPreview),
        /** The page range workflow. */
        PAGE_RANGE(DrawableIds.icon_app, StringIds.titlePageRange),
        /** The DropBox workflow. */
        DROPBOX(DrawableIds.icon_dropbox, StringIds.titleDropbox),
        /** The SkyDrive workflow. */
        SKYDRIVE(DrawableIds.icon_skydrive, StringIds.titleSkydrive),
        /** The Box workflow. */
        BOX(DrawableIds.icon_box, StringIds.titleBox),
        /** The Google Drive workflow. */
        GOOGLE_DRIVE(DrawableIds.icon_google_drive, StringIds.titleGoogleDrive);

        /** The icon resource id. */
        private int iconResId;

        /** The text resource id. */
        private int textResId;

        /**
         * Initializes a new instance of the {@link ActionBarWorkflow} enum.
         *
         * @param iconResId the icon resource id
         * @param textResId the text resource id
         */
        ActionBarWorkflow(final int iconResId, final int textResId) {
            // Several workflows share an icon or title: nine constants use icon_app, and PRINT_QR
            // reuses PRINT_PREVIEW's titlePrintPreview while keeping its own icon.
            this.iconResId = iconResId;
            this.textResId = textResId;
        }

        /**
         * Gets the icon resource id.
         *
         * @return the icon resource id
         */
        public int getIconId() {
            return this.iconResId;
        }

        /**
         * Gets the text resource id.
         *
         * @return the text resource id
         */
        public int getTextId() {
            return this.textResId;
        }
    }

    /**
     * Storage source values with
     * The icons associated with the storage source.
     * Storage sources are DropBox, SkyDrive, Box, Google Drive, Local and SMB.
     */
    public enum StorageSource {
        /** DropBox source. */
        DROPBOX(0, DrawableIds.icon_storage_dropbox, StringIds.titleDropbox),
        /** SkyDrive source. */
        SKYDRIVE(1, DrawableIds.icon_storage_skydrive, StringIds.titleSkydrive),
        /** Box source. */
        BOX(2, DrawableIds.icon_storage_box, StringIds.titleBox),
        /** Google Drive source. */
        GOOGLE_DRIVE(3, DrawableIds.icon_storage_google_drive, StringIds.titleGoogleDrive),
        /** Local source. */
        LOCAL(4, DrawableIds.icon_storage_local, StringIds.titleLocal),
        /** SMB source. */
        SMB(5, DrawableIds.icon_storage_smb, StringIds.titleSmb);

        /** The code. */
        private int code;

        /** The icon resource id. */
        private int iconResId;

        /** The text resource id. */
        private int textResId;

        /**
         * Initializes a new instance of the {@link StorageSource} enum.
         * Sets the icon resource id
         * Sets the code
         *
         * @param code      the code
         * @param iconResId the icon resource id
         * @param textResId the text resource id
         */
        StorageSource(final int code, final int iconResId, final int textResId) {
            // Codes run 0 to 5 in declaration order and are distinct, which lets convertFromValue
            // map each code to exactly one constant.
            this.code = code;
            this.iconResId = iconResId;
            this.textResId = textResId;
        }

        /**
         * Converts from value.
         * Return the Enum associated with the code passed in.
         * Will return LOCAL if an invalid value is passed in.
         *
         * @param value the value
         * @return the storage source
         */
        public static StorageSource convertFromValue(final int value) {
            // Tests each non-LOCAL code in turn; since codes are distinct, the order of tests does
            // not matter. Anything unmatched, LOCAL's own 4 included, as well as negative or
            // out-of-range values such as 9, falls through to LOCAL. Example: 3 gives GOOGLE_DRIVE
            // and 5 gives SMB.
            if (value == BOX.val()) {
                return BOX;
            }
            if (value == DROPBOX.val()) {
                return DROPBOX;
            }
            if (value == GOOGLE_DRIVE.val()) {
                return GOOGLE_DRIVE;
            }
            if (value == SKYDRIVE.val()) {
                return SKYDRIVE;
            }
            if (value == SMB.val()) {
                return SMB;
            }
            return LOCAL;
        }

        /**
         * Gets the icon resource id.
         *
         * @return the icon resource id
         */
        public int getIconId() {
            return this.iconResId;
        }

        /**
         * Gets the text resource id.
         *
         * @return the text resource id
         */
        public int getTextId() {
            return this.textResId;
        }

        /**
         * Code value.
         *
         * @return the code
         */
        public int val() {
            // Returns the code that convertFromValue takes back, so convertFromValue(x.val())
            // returns x for every constant, LOCAL through the fall-through.
            return this.code;
        }
    }

    /**
     * Media type lists.
     */
    public static final class MediaTypeLists {
        /**
         * A set of user custom Media
         */
        public static final Set<String> usertypeMediaTypes = new HashSet<>(Arrays.asList(
                new String[]{"custom-media-type-ttec-usertype1", "custom-media-type-ttec-usertype2",
                        "custom-media-type-ttec-usertype3", "custom-media-type-ttec-usertype4",
                        "custom-media-type-ttec-usertype5", "custom-media-type-ttec-usertype6",
                        "custom-media-type-ttec-usertype7", "custom-media-type-ttec-usertype8",
                        "custom-media-type-ttec-usertype9", "custom-media-type-ttec-usertype10"}
        ));
        /**
         * A list of custom media types.
         */
        public static final List<String> customMediaTypes = new ArrayList<>(Arrays.asList(
                "stationary", "stationery", "custom-media-type-ttec-recycle", "custom-media-type-ttec-thick",
                "custom-media-type-ttec-thick1", "custom-media-type-ttec-thick2", "custom-media-type-ttec-thick3",
                "custom-media-type-ttec-thick4", "custom-media-type-ttec-thick5", "custom-media-type-ttec-special1",
                "custom-media-type-ttec-special2", "custom-media-type-ttec-special3", "transparency",
                "custom-media-type-ttec-thin",
                // user custom media types
                "custom-media-type-ttec-usertype1", "custom-media-type-ttec-usertype2",
                "custom-media-type-ttec-usertype3", "custom-media-type-ttec-usertype4",
                "custom-media-type-ttec-usertype5", "custom-media-type-ttec-usertype6",
                "custom-media-type-ttec-usertype7", "custom-media-type-ttec-usertype8",
                "custom-media-type-ttec-usertype9", "custom-media-type-ttec-usertype10"
        ));
    }

    /**
     * Resource Id list.
     */
    public static final class ResourceIdList {
        /**
         * Guava's ImmutableList keeps the ids in insertion order and throws on any attempt to add,
         * remove or replace an element; the anonymous ArrayList is only a temporary source whose
         * elements build copies.
         */
        public static final ImmutableList<Integer> resourceIds =
                new ImmutableList.Builder<Integer>()
                        .addAll(new ArrayList<Integer>() {{
                            // Index 0 holds resourceIdFirst and index 4 resourceIdFifth, so a
                            // position in the list follows this add order.
                            add(StringIds.resourceIdFirst);
                            add(StringIds.resourceIdSecond);
                            add(StringIds.resourceIdThird);
                            add(StringIds.resourceIdFourth);
                            add(StringIds.resourceIdFifth);
                        }}).build();
    }

    public enum FileRenameType {
        /**
         * Without any error.
         */
        NONE,
        /**
         * Local File Exists.
         */
        TYPE_LOCAL_EXISTS,
        /**
         * Invalid file name.
         */
        TYPE_INVALID_NAME,
    }

    /**
     * Discovery states.
     */
    public enum DiscoveryState {
        /** Success. */
        SUCCESS,
        /** No connection. */
        NO_CONNECTION,
        /** Invalid input. */
        INVALID_INPUT,
        /** No input. */
        NO_INPUT,
        /** Null input. */
        NULL_INPUT,
        /** Authentication failed. */
        AUTH_FAILED,
        /** Dragon3 LNIC device. */
        DRAGON3_LNIC;
    }

    /**
     * Print mode setting.
     */
    public enum PrintModeSetting {
        /**
         * Codes are decimal strings from 3 to 7; both decoders compare with equals, so "03" or "
         * 3" do not match any constant.
         */
        NORMAL("3"),
        PRIVATE_ONLY("4"),
        HOLD_ONLY("5"),
        PRIVATE_OR_HOLD_ONLY("6"),
        ANYWHERE("7");

        /**
         * Set only by the constructor and read through getCode.
         */
        private String code;

        private PrintModeSetting(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Decodes a print mode setting code.
         * @param code setting code
         * @return print mode setting
         */
        public static PrintModeSetting decodeFromString(String code) {
            // code must not be null, since equals is called on it. Only 4, 5 and 6 return their
            // own constants; every other string, 3, 7 and unknown text included, returns NORMAL.
            // Example: "6" gives PRIVATE_OR_HOLD_ONLY, "9" gives NORMAL.
            if (code.equals(PRIVATE_ONLY.getCode())) {
                return PRIVATE_ONLY;
            } else if (code.equals(HOLD_ONLY.getCode())) {
                return HOLD_ONLY;
            } else if (code.equals(PRIVATE_OR_HOLD_ONLY.getCode())) {
                return PRIVATE_OR_HOLD_ONLY;
            } else {
                return NORMAL;
            }
        }

        /**
         * Anywhere print.
         * @param code setting code
         * @return print mode setting
         */
        public static PrintModeSetting decodeAnywherePrint(String code) {
            // Maps NORMAL's code 3 to ANYWHERE and every other string, 7 included, to NORMAL; code
            // must not be null. Example: "3" gives ANYWHERE, "4" gives NORMAL.
            if (code.equals(NORMAL.getCode())) {
                return ANYWHERE;
            } else {
                return NORMAL;
            }
        }
    }
}
