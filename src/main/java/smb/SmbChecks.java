/*
 * Compares two byte arrays by length and content, and throws IllegalArgumentException with the
 * caller's message when they differ.
 */
package smb;

import java.util.Arrays;

public class SmbChecks {

    public static void checkEqual(byte[] expected, byte[] actual, String message) {
        if (!Arrays.equals(expected, actual)) {
            throw new IllegalArgumentException(message);
        }
    }
}
