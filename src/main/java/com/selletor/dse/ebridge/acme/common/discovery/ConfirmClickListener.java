/*
 * Confirms the user login dialog. With a non-empty user ID it stores the ID in preferences and the
 * password in CredentialStore. It then selects the fragment's pending device with the flags held
 * by the UserAuthListener and closes the dialog. An empty ID clears the field, shows the required
 * hint and leaves the dialog open.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.evlatra.CredentialStore;
import app.res.StringIds;
import app.res.ViewIds;

/**
 * Handles confirm in the login dialog. The fragment's authInputField holds the user ID, and the
 * password input holds the password.
 */
class ConfirmClickListener implements View.OnClickListener {
    final UserAuthListener listener;
    final AlertDialog dialog;

    ConfirmClickListener(UserAuthListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        final Spinner methodSpinner = (Spinner) this.dialog.findViewById(ViewIds.authMethodSpinner);
        final EditText serverPassword = (EditText) this.dialog.findViewById(ViewIds.passwordInput);
        serverPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        serverPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        final String userID = BaseDiscoveryFragment.getAuthInputField(this.listener.fragment).getText().toString();
        final String password = serverPassword.getText().toString();
        if (!userID.isEmpty()) {
            this.listener.fragment.preferences.edit().putString(this.listener.fragment.getActivity().getString(StringIds.userIdKey), userID).apply();
            CredentialStore.savePassword(this.listener.fragment.getActivity(), userID, password);

            // The pending device and both flags were set by showAuthDialog before this dialog
            // appeared.
            this.listener.fragment.onDeviceSelected(BaseDiscoveryFragment.getPendingDevice(this.listener.fragment), this.listener.isRememberSession(), this.listener.isSkipSave());
            this.dialog.dismiss();
        } else {
            BaseDiscoveryFragment.getAuthInputField(this.listener.fragment).setText("");
            BaseDiscoveryFragment.getAuthInputField(this.listener.fragment).setHint(StringIds.requiredFieldHint);
        }

        // Runs whether or not the ID was empty, so the chosen method is saved even while the
        // dialog stays open; layouts without a spinner skip it.
        if (methodSpinner != null) {
            this.listener.fragment.preferences.edit().putString(this.listener.fragment.getActivity().getString(StringIds.authMethodKey), (String) methodSpinner.getSelectedItem()).apply();
        }
    }
}
