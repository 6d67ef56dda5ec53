package k7;

import java.util.HashMap;
import java.util.Map;

/**
 * The print-service options of a printer (print mode, staple, toner mode, toner save, omit blank
 * pages, media type) as a fixed set of keyed values. A key that is absent reads as null, so
 * callers tell an unset option from a false or empty one. Gson keeps it with the printer.
 */
public class PrintSettings {

    private final Map<String, String> strings;
    private final Map<String, Boolean> booleans;

    private PrintSettings(Map<String, String> strings, Map<String, Boolean> booleans) {
        this.strings = strings;
        this.booleans = booleans;
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public Boolean getBoolean(String key) {
        return booleans.get(key);
    }

    @Override
    public String toString() {
        return strings + " " + booleans;
    }

    /** Collects the values, then builds the settings from them. */
    public static class PrintSettingsStore {
        private final Map<String, String> strings = new HashMap<>();
        private final Map<String, Boolean> booleans = new HashMap<>();

        public void putString(String key, String value) {
            strings.put(key, value);
        }

        /**
         * Stored boxed, so a false value reads back as FALSE, never as null.
         */
        public void putBoolean(String key, boolean value) {
            booleans.put(key, value);
        }

        public PrintSettings build() {
            // The maps are copied, so puts made after build don't change settings already built.
            return new PrintSettings(new HashMap<>(strings), new HashMap<>(booleans));
        }
    }
}
