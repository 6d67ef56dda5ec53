package app.evlatra;

import java.util.Map;

/**
 * Resolves string keys through a mapping
 */
public class StringResolver {
    private Map<String, String> mappings;

    /**
     * Uses the provided map as the mapping for the keys
     *
     * @param values Values map
     */
    public StringResolver(Map<String, String> values) {
        mappings = values;
    }

    /**
     * Resolves a string value for the given key
     *
     * @param key Key to resolve
     * @return The value for the key if available, otherwise the key
     */
    public String resolve(String key) {
        // A key that maps to null returns null, not the key. A null map throws on first use.
        return mappings.containsKey(key) ? mappings.get(key) : key;
    }
}
