/*
 * Keeps a single saved account in the "Credentials" shared preferences, and each save overwrites
 * the previous one. The user name and password are passed through HexTextCodec. The password is
 * also escaped as XML entities before encoding and unescaped after decoding. A non-ASCII flag is
 * stored with it so that decode can be told how it was written.
 */
package app.evlatra;

import android.content.Context;
import android.content.SharedPreferences;

import com.selletor.dse.ebridge.acme.common.mfp.HexTextCodec;

public class CredentialStore {
    public CredentialStore() {
    }

    public static String getStoredPassword(Context c, String inUserName) {
        String result = "";
        if (c != null) {
            SharedPreferences preferences = c.getSharedPreferences("Credentials", 0);
            HexTextCodec codec = HexTextCodec.getInstance();
            // Names are compared in encoded form. A null context, no stored password or a
            // different user name all leave the result as an empty string.
            if (preferences.contains("AccountPassword") && preferences.getString("AccountUserName", "").equals(codec.encode(inUserName))) {
                String encoded = preferences.getString("AccountPassword", "");
                boolean isNonAscii = preferences.getBoolean("AccountPasswordEncoding", false);
                result = codec.decode(encoded, isNonAscii);
                result = result.replace("&amp;", "&");
                result = result.replace("&lt;", "<");
                result = result.replace("&gt;", ">");
                result = result.replace("&quot;", "\"");
                result = result.replace("&apos;", "'");
            }
        }

        return result;
    }

    public static void savePassword(Context c, String userName, String password) {
        SharedPreferences.Editor editor = c.getSharedPreferences("Credentials", 0).edit();
        editor.putString("AccountUserName", HexTextCodec.getInstance().encode(userName));
        boolean isNonAscii = InputUtils.isNonAscii(password);
        // The & is replaced first so that the ampersands of the later entities are not escaped
        // again: a<b becomes a&lt;b, not a&amp;lt;b.
        password = password.replace("&", "&amp;");
        password = password.replace("<", "&lt;");
        password = password.replace(">", "&gt;");
        password = password.replace("\"", "&quot;");
        password = password.replace("'", "&apos;");
        editor.putString("AccountPassword", HexTextCodec.getInstance().encode(password));
        editor.putBoolean("AccountPasswordEncoding", isNonAscii);
        editor.commit();
    }
}
