package app.component;

import kotlin.KotlinVersion;

/**
 * A VersionInfo class to help with retrieving version information.
 */
public final class VersionInfo {
    /**
     * Acquire the version information.
     * @return The version string, or null if the version class is not available.
     */
    public static String getVersion() {
        // Catching NoClassDefFoundError lets this run without the version class present. Callers
        // then get null.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
