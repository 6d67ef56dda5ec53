package com.selletor.dse.ebridge.acme.common.mfp;

import java.io.Serializable;

/**
 * One allowed value of a Feature. The type is the element name it came from, or "Custom Paper
 * Size" / "Custom Paper Type" for the user's own entries, whose shown name differs from the
 * value (the preference key) they store.
 */
public class FeatureOption implements Comparable<FeatureOption>, Serializable {
    private static final long serialVersionUID = 1L;
    private final String type;
    private final String value;
    private final String displayName;
    private final int resourceId;

    public FeatureOption(String type, String value) {
        this(type, value, 0);
    }

    /**
     * Here the shown name is the value itself.
     */
    public FeatureOption(String type, String value, int resourceId) {
        this.type = type;
        this.value = value;
        this.displayName = value;
        this.resourceId = resourceId;
    }

    /**
     * Chosen over the int overload by the String third argument. The shown name and the stored key
     * differ, and resourceId is 0.
     */
    public FeatureOption(String type, String displayName, String prefKey) {
        this.type = type;
        this.value = prefKey;
        this.displayName = displayName;
        this.resourceId = 0;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Numbers (resolutions) sort by their value, everything else by its text.
     */
    @Override
    public int compareTo(FeatureOption other) {
        // Compared as numbers only if both values parse as int, so "600" sorts after "300" and
        // before "1200". Otherwise they are compared as text, and a null value compares as "null".
        try {
            return Integer.compare(Integer.parseInt(value), Integer.parseInt(other.value));
        } catch (NumberFormatException e) {
            return String.valueOf(value).compareTo(String.valueOf(other.value));
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
