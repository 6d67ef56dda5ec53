package com.selletor.dse.printservice.mfp.constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum MFPManufacturer {
    MANUFACTURER_TOSHIBA("(t|T)(oshiba|OSHIBA)"),
    MANUFACTURER_LEXMARK("Lexmark"),
    /**
     * The second alternative accepts the abbreviation HP (any case) as a separate word.
     */
    MANUFACTURER_HEWLETT("(h|H)(ewlett|EWLETT).*(p|P)(ackard|ACKARD)|\\b(h|H)(p|P)\\b"),
    MANUFACTURER_WINSERVER("windows"),
    MANUFACTURER_TOSHIBAOEM(""),
    MANUFACTURER_GOOGLECLOUDPRINT("GoogleCloud"),
    MANUFACTURER_UNKNOWN("");

    private final String manufacturerPattern;

    MFPManufacturer(String pattern) {
        manufacturerPattern = pattern;
    }
    /**
     * Method return a MFPManufacturer enum based on matching strings inside the manufacturer variable.
     * @param manufacturer
     * @return MFPManufacturer
     */
    public static MFPManufacturer autoResolveManufacturer(String manufacturer) {
        if ((manufacturer == null) || (manufacturer.length() == 0))
            return MANUFACTURER_UNKNOWN;
        // Constants are tried in declaration order and the first one found wins, so reordering
        // changes the result. Empty patterns are skipped, so MANUFACTURER_TOSHIBAOEM is never
        // returned here.
        for (MFPManufacturer currentManufacturer: values()) {
            if (currentManufacturer.getPattern().length() == 0)
                continue;

            Pattern pattern = Pattern.compile(currentManufacturer.getPattern());
            Matcher matcher = pattern.matcher(manufacturer);
            // find() accepts a match anywhere in the text, not only a whole-string match.
            if (matcher.find()) {
                return currentManufacturer;
            }
        }
        return MANUFACTURER_UNKNOWN;
    }

    private String getPattern() {
        return manufacturerPattern;
    }
}
