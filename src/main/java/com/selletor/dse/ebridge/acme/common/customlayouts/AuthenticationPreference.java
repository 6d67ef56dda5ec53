package com.selletor.dse.ebridge.acme.common.customlayouts;

import android.content.Context;
import android.util.AttributeSet;

import app.evlatra.CredentialStore;

/**
 * Holds the user name under its key (the print service reads it as the user) and keeps the
 * password in the CredentialStore, where it is looked up by that user name.
 */
public class AuthenticationPreference extends CustomDialogPreference {

    public AuthenticationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthenticationPreference(Context context) {
        super(context);
    }

    /**
     * The password is not written to this preference. It goes to CredentialStore under the user
     * name, so a new user name needs the password saved again.
     */
    public void saveCredentials(String username, String password) {
        setText(username);
        setSummary(username);
        CredentialStore.savePassword(getContext(), username, password);
    }
}
