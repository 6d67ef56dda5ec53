/*
 * Resolves an MFP's manufacturer, model family and four-digit firmware number from the strings
 * collected by Builder, then answers support questions by querying the settings plist with the
 * model's family name. Builder.build checks that every input except capabilities is set. It
 * returns the scan-settings subclass when capabilities are present but not PrintCapabilities, and
 * otherwise the printer-settings subclass. checkManufacturerSupport dispatches to one of two
 * abstract hooks, first switching Toshiba devices with rebranded Lexmark models to the OEM
 * manufacturer. The remaining package-level helpers merge, intersect, filter and translate string
 * lists for the subclasses.
 */
package com.selletor.dse.ebridge.acme.common.util;

import android.content.Context;

import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.settings.BasePreferenceActivity;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.evlatra.DeviceCapabilities;
import app.evlatra.FileUtils;
import app.evlatra.PlistSettingsParser;
import app.print.PaperSizeMatcher;

/**
 * Toolkit that aids validation of operations and queries on a MFP. This class
 * tests to see if the options you query exist on the MFP. This is a way to
 * avoid sending a command, then receiving an error in response.
 */
public abstract class MfpSupportChecker {

    HashMap<String, Object> settingsMap;
    ResultListener listener;
    MFPDetail.MFPManufacturer manufacturer;
    MFPDetail.MFPModel model;
    /**
     * Numeric firmware taken from the first four-digit run of the builder's firmware string, or 0
     * when there is no such run.
     */
    private int firmwareVersion;

    PlistSettingsParser plist;
    protected Context context;
    DeviceCapabilities capabilities;

    /**
     * The manufacturer comes from autoResolveManufacturer, not MFPDetail.detectManufacturer, so a
     * Toshiba device with a rebranded Lexmark model stays MANUFACTURER_TOSHIBA until
     * applyOemManufacturer runs during checkManufacturerSupport.
     */
    public MfpSupportChecker(final Builder builder) {
        // Determine whether the MFP is in the supported list of manufactures.
        this.manufacturer = MFPDetail.MFPManufacturer
                .autoResolveManufacturer(Builder.getManufacturer(builder));
        // Get model family string.
        this.model = MFPDetail.detectModel(Builder.getModel(builder));
        // Get firmware version.
        this.firmwareVersion = parseFirmwareVersion(Builder.getFirmware(builder));
        // Get device capabilities.
        this.capabilities = Builder.getCapabilities(builder);
        this.listener = Builder.getListener(builder);
        this.plist = Builder.getPlist(builder);
        this.context = Builder.getContext(builder);
        FileUtils.logWithCaller("Got model:"
                + ((Builder.getModel(builder) == null) ? "" : Builder.getModel(builder)));
        FileUtils.logWithCaller("Got manufacturer" + ((Builder.getManufacturer(builder) == null) ? ""
                : Builder.getManufacturer(builder)));
        // Logs the parsed number rather than the raw string, so a firmware string of TC01-1050 is
        // logged as 1050.
        FileUtils.logWithCaller("Got firmware" + ((Builder.getFirmware(builder) == null) ? ""
                : firmwareVersion));
        settingsMap = new HashMap<String, Object>();
    }

    /**
     * Only a Toshiba manufacturer is changed, and the prefix test covers both rebranded families.
     * For example, TOSHIBA e-STUDIO305CS reduces to the token e-STUDIO305CS, which matches
     * LEXMARK_REBRANDED_COLOR with family Lexmark-Rebranded-Color, so the manufacturer becomes
     * MANUFACTURER_TOSHIBAOEM.
     */
    private void applyOemManufacturer() {
        if (MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA != this.manufacturer) {
            return;
        }
        if (this.model.getFamily().startsWith("Lexmark-Rebranded")) {
            this.manufacturer = MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM;
        }
    }

    /**
     * Compares the current MFP firmware version to the firmware versions passed in.
     *
     * @param firmwares The list of supported firmware values.
     * @return Whether the MFP meets the minimum supported firmware.
     */
    private boolean matchesFirmware(final ArrayList<String> firmwares) {

        // The first entry is a minimum version and every later entry is an exact match. With
        // [2310, 2100, 2205], firmware 2400 passes on the first entry, 2205 passes in the loop,
        // and 2200 fails. A null or empty list always fails.
        if (firmwares == null || firmwares.isEmpty()) {
            return false;
        }
        boolean found = false;
        // Entries are parsed the same way as the device firmware, so an entry with no four-digit
        // run counts as 0.
        if (this.firmwareVersion >= parseFirmwareVersion(firmwares.get(0))) {
            found = true;
        } else {
            for (int index = 1; index < firmwares.size(); index++) {
                // Get firmware version. Apply regex: \d{4} to discard units
                int firmware = parseFirmwareVersion(firmwares.get(index));
                if (this.firmwareVersion == firmware) {
                    // Found supported firmware
                    found = true;
                    break;
                }
            }
        }
        return found;

    }

    private boolean isSupportedManufacturer() {

        // Google Cloud Print and unknown manufacturers are rejected, and every other resolved
        // manufacturer is accepted.
        switch (this.manufacturer) {
            case MANUFACTURER_GOOGLECLOUDPRINT:
            case MANUFACTURER_UNKNOWN:
                return false;
            case MANUFACTURER_TOSHIBA:
            case MANUFACTURER_TOSHIBAOEM:
            case MANUFACTURER_LEXMARK:
            case MANUFACTURER_HEWLETT:
            case MANUFACTURER_WINSERVER:
                return true;
        }
        return false;
    }

    /**
     * Utility that parses a firmware string retrieved from a Device or settings
     * plist.
     *
     * @param firmware The firmware string.
     * @return The firmware version, or 0 if one could not be parsed.
     */
    private int parseFirmwareVersion(final String firmware) {
        int firmwareVersion = 0;
        if (firmware == null || firmware.isEmpty()) {
            return firmwareVersion;
        }

        // Takes the first run of four digits anywhere in the string and ignores the rest, so
        // 123456 gives 1234.
        Pattern unitsPattern = Pattern.compile("\\d{4}");
        Matcher matcher = unitsPattern.matcher(firmware);

        if (matcher.find()) {
            firmwareVersion = Integer.valueOf(matcher.group());
        }

        return firmwareVersion;
    }

    /**
     * Callback for asynchronously receiving data from the check functions.
     */
    public interface ResultListener {

        void onResult(final HashMap<String, Object> result);
    }

    /**
     * Builder that validates its inputs and creates the matching checker.
     */
    public static class Builder {

        private String manufacturer;
        private String model;
        private String firmware;
        private DeviceCapabilities capabilities;
        private ResultListener listener;
        private PlistSettingsParser plist;
        private Context context;

        /**
         * Setters only store values and return the builder for chaining; all validation happens in
         * build.
         */
        public Builder setCapabilities(final DeviceCapabilities capabilities) {
            this.capabilities = capabilities;
            return this;
        }

        public Builder setContext(final Context context) {
            this.context = context;
            return this;
        }

        public Builder setFirmware(final String firmware) {
            this.firmware = firmware;
            return this;
        }

        public Builder setListener(final ResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setManufacturer(final String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setModel(final String model) {
            this.model = model;
            return this;
        }

        public Builder setPlist(final PlistSettingsParser plist) {
            this.plist = plist;
            return this;
        }

        /**
         * Required inputs are checked in a fixed order, so the exception names the first one
         * missing among model, manufacturer, firmware, plist, context and listener. Capabilities
         * are optional. An empty firmware string passes this check and later parses to 0.
         */
        public MfpSupportChecker build() {
            if (model == null) {
                throw new IllegalStateException("No MFP model provided");
            }
            if (manufacturer == null) {
                throw new IllegalStateException("No MFP manufacturer provided");
            }
            if (firmware == null) {
                throw new IllegalStateException("No MFP firmware provided");
            }
            if (plist == null) {
                throw new IllegalStateException("No plist provided");
            }
            if (context == null) {
                throw new IllegalStateException("No context provided");
            }
            if (listener == null) {
                throw new IllegalStateException("No listener provided");
            }

            // Capabilities other than print capabilities select the other checker.
            if (capabilities != null && !(capabilities instanceof PrintCapabilities)) {
                return new ScanSettingsBuilder(this);
            }

            // Reached for null capabilities as well as for PrintCapabilities.
            return new PrinterSettingsBuilder(this);
        }

        /**
         * These static package-level accessors let the checker constructor read the builder's
         * private fields.
         */
        static String getModel(final Builder builder) {
            return builder.model;
        }

        static String getManufacturer(final Builder builder) {
            return builder.manufacturer;
        }

        static String getFirmware(final Builder builder) {
            return builder.firmware;
        }

        static Context getContext(final Builder builder) {
            return builder.context;
        }

        static ResultListener getListener(final Builder builder) {
            return builder.listener;
        }

        static PlistSettingsParser getPlist(final Builder builder) {
            return builder.plist;
        }

        static DeviceCapabilities getCapabilities(final Builder builder) {
            return builder.capabilities;
        }
    }

    /**
     * Called when the MFP device is from a supported manufactuer.
     */
    abstract void onSupportedManufacturer();

    /**
     * Called when the MFP device is from an unsupported manufacturer.
     */
    abstract void onUnsupportedManufacturer();

    /**
     * Does nothing when no listener is set. applyOemManufacturer runs before
     * onSupportedManufacturer, so the hook already sees MANUFACTURER_TOSHIBAOEM for rebranded
     * Lexmark models. An unsupported device keeps its resolved manufacturer.
     */
    public void checkManufacturerSupport() {
        if (this.listener == null) {
            return;
        }
        if (isSupportedManufacturer()) {
            FileUtils.logWithCaller("This MFP is from a supported manufacturer");
            applyOemManufacturer();
            onSupportedManufacturer();
        } else {
            FileUtils.logWithCaller("This MFP is not part of our supported manufacturers");
            onUnsupportedManufacturer();
        }
    }

    /**
     * Returns the list1 entries that also occur in list2, in list1 order, followed by the list2
     * entries not in list1, in list2 order. For list1 [A, B, C] and list2 [C, D, A], A and C are
     * removed from the copy of list2, leaving [D]. B is removed from the copy of list1, leaving
     * [A, C], so the result is [A, C, D]. remove drops only the first equal element, so duplicates
     * can survive.
     */
    List<String> mergeLists(final List<String> list1, final List<String> list2) {
        List<String> uniqueList = new ArrayList<String>(list1);
        List<String> mergedList = new ArrayList<String>(list2);
        for (String entry : list1) {
            if (list2.contains(entry)) {
                // Entry in both lists: keep only the copy from the first list.
                mergedList.remove(entry);
            } else {
                // Entry only in the first list: drop it.
                uniqueList.remove(entry);
            }
        }
        uniqueList.addAll(mergedList);
        return uniqueList;
    }

    /**
     * Keeps list1 order and drops duplicates: [B, A, B, C] and [C, B] give [B, C].
     */
    ArrayList<String> intersect(final List<String> list1, final List<String> list2) {
        Set<String> resultSet = new LinkedHashSet<String>(list1);
        resultSet.retainAll(new LinkedHashSet<String>(list2));
        return new ArrayList<String>(resultSet);
    }

    /**
     * HashMap gives no iteration order, so the list order is not stable. A value that is not a
     * String throws ClassCastException.
     */
    ArrayList<String> valuesToList(final HashMap<String, Object> map) {
        ArrayList<String> list = new ArrayList<String>();
        if (map == null) {
            return list;
        }
        for (Object entry : map.values()) {
            list.add((String) entry);
        }

        return list;
    }

    /**
     * Keeps the entries that appear in either name list, in entries order, and the LinkedHashSet
     * drops duplicates. Entries [A4, Letter, A4, B5] with sizeNames [A4] and featureSizeNames [B5]
     * give [A4, B5].
     */
    ArrayList<String> filterByEither(
            final ArrayList<String> sizeNames,
            final ArrayList<String> featureSizeNames,
            final ArrayList<String> entries) {
        ArrayList<String> finalNameList = new ArrayList<String>();
        String myKey;
        for (int i = 0; i < entries.size(); i++) {
            myKey = entries.get(i);
            if (featureSizeNames.contains(myKey) || sizeNames.contains(myKey)) {
                finalNameList.add(myKey);
            }
        }
        LinkedHashSet<String> set =
                new LinkedHashSet<String>(finalNameList);
        return new ArrayList<String>(set);
    }

    /**
     * Delegates to the plist's custom paper sizes for the given feature.
     */
    Set<PaperSizeMatcher> getFeatureSet(final String feature) {
        return this.plist.getCustomPaperSizes(feature);
    }

    /**
     * Utility function that pulls keys from providers.
     *
     * @param data An array of objects that implement the KeyProvider interface.
     * @return The list of keys.
     */
    ArrayList<String> getKeys(final ArrayList<? extends BasePreferenceActivity.KeyProvider> data) {
        // A null list yields an empty key list.
        ArrayList<String> keys = new ArrayList<String>();
        if (data != null) {
            for (BasePreferenceActivity.KeyProvider provider : data) {
                keys.add(provider.getKey());
            }
        }
        return keys;
    }

    ArrayList<String> featureOptionNames(final ArrayList<FeatureOption> options) {
        ArrayList<String> names = new ArrayList<String>();
        if (options == null) {
            return names;
        }
        for (FeatureOption option : options) {
            names.add(option.toString());
        }
        return names;
    }

    /**
     * Produces one entry per key, in the same order, looked up in Constants.settingNameMap.
     */
    ArrayList<String> translateKeys(final ArrayList<String> keys) {
        ArrayList<String> translatedArray = new ArrayList<String>();
        for (String key : keys) {
            translatedArray.add(Constants.settingNameMap.get(key));
        }
        return translatedArray;
    }

    /**
     * A null or empty key returns an empty list without querying the plist. Otherwise the options
     * are looked up under the current model's family name, and a null or empty result also gives
     * an empty list.
     */
    ArrayList<String> getSettingValues(final String setting, final String key) {
        if (key != null && !key.isEmpty()) {
            ArrayList<String> filteredValues = new ArrayList<String>();
            HashMap<String, Object> supportedOptions =
                    this.plist.getSupportedOptions(this.model.getFamily(), setting, key);
            if (supportedOptions != null && supportedOptions.isEmpty() == false) {
                filteredValues = valuesToList(supportedOptions);
            }
            return filteredValues;
        }
        return new ArrayList<String>();
    }

    /**
     * An empty or null family, or an empty query result, gives false. Otherwise only the exact
     * string true under IsSupported counts as supported.
     */
    boolean isFeatureSupported(final String family, final String feature, final String value) {
        if (family == null || family.isEmpty()) {
            return false;
        }
        HashMap<String, Object> result =
                this.plist.queryIsSupported(family, feature, value);
        if (result.isEmpty()) {
            return false;
        }
        // Apply business rule to response.
        return ((String) result.get("IsSupported")).equals("true");
    }

    boolean hasRequiredFirmware(final String family, final String feature, final String value) {
        if (family == null || family.isEmpty()) {
            return false;
        }
        // The plist list is read with value before feature. matchesFirmware treats the first entry
        // of that list as the minimum firmware.
        return matchesFirmware(this.plist.queryStringList(family, value, feature, "RequiredFirmware"));
    }
}
