package app.evlatra;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.conn.util.InetAddressUtils;

import app.res.StringIds;

/**
 * Security static methods
 */
public class SecurityUtils {

    /**
     * Password existence check
     */
    public static boolean hasStoredPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName",
                Context.MODE_PRIVATE);
        // An empty string stands for "no password stored".
        String password = prefs.getString(context.getString(StringIds.pref_password), "");
        return password.length() > 0;
    }

    /**
     * Should we be using passwords
     */
    public static boolean isPasswordEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PreferenceFileName",
                Context.MODE_PRIVATE);
        boolean passwordConfigured = prefs.getBoolean(context.getString(StringIds.pref_show_my_content),
                false);
        // Both conditions must hold: the preference is on and a password is stored.
        return passwordConfigured && hasStoredPassword(context);
    }

    /**
     * Determines whether the given address is usable for manual discovery.
     * @param target IPv4 or IPv6 address to test
     * @return true if the address is a valid, usable address
     */
    public static boolean isValidIpAddress(String target) {
        // Address to probe must not be invalid or null
        if (target == null || target.isEmpty()) {
            return false;
        }
        // Test provided address
        if (!InetAddressUtils.isIPv4Address(target) && !InetAddressUtils.isIPv6Address(target)) {
            return false;
        }
        // If the IP address starts with 0., but is not IPv6 format, then it is not valid.
        if (target.substring(0, 2).equals("0.") && !InetAddressUtils.isIPv6Address(target)) {
            return false;
        }
        return true;

    }
}
