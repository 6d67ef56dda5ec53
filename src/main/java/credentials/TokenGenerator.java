/*
 * Makes random tokens from 16 SecureRandom bytes, Base64-encoded URL-safe without padding or line
 * wrap, giving 22 characters.
 */
package credentials;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

public final class TokenGenerator {
    private static final Random random = new SecureRandom();

    public static String generateToken() {
        byte[] token = new byte[16];
        random.nextBytes(token);
        return Base64.encodeToString(token, 11);
    }
}
