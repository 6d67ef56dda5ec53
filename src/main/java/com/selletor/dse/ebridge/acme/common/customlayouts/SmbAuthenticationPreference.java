package com.selletor.dse.ebridge.acme.common.customlayouts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.evlatra.AppUtils;

/**
 * The Windows share credentials row: SmbAuthDialogFragment collects them and this stores them
 * under the Windows_Share_* keys the share explorer reads, and marks the share configured for the
 * drawer's shared-folder item.
 */
public class SmbAuthenticationPreference extends DialogPreference {

    public SmbAuthenticationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmbAuthenticationPreference(Context context) {
        super(context);
    }

    /**
     * Only the user name is shown as the summary.
     */
    public void saveCredentials(SharedPreferences prefs, String username, String password) {
        AppUtils.saveWindowsUsername(prefs, username, 0);
        AppUtils.saveWindowsPassword(prefs, password, 0);
        // Set even for an empty user name. apply() writes to disk in the background, but readers
        // in this process see the flag at once.
        prefs.edit().putBoolean("Windows_Share_Configured", true).apply();
        setSummary(username);
    }
}
