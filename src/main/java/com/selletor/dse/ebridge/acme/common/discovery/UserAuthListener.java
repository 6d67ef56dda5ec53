/*
 * Flag holder like DepartmentAuthListener, used for the login dialog shown when the device needs a
 * password and none is stored. On show it attaches ConfirmClickListener and CancelClickListener,
 * each bound to that dialog instance rather than to the fragment's authDialog field.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;

class UserAuthListener implements BaseDiscoveryFragment.AuthSettingsListener {
    private boolean rememberSession;
    private boolean skipSave;

    final BaseDiscoveryFragment fragment;

    UserAuthListener(final BaseDiscoveryFragment fragment) {
        this.fragment = fragment;
        this.rememberSession = false;
        this.skipSave = false;
    }

    boolean isRememberSession() {
        return this.rememberSession;
    }

    boolean isSkipSave() {
        return this.skipSave;
    }

    public void setRememberSession(final boolean rememberSession) {
        this.rememberSession = rememberSession;
    }

    public void setSkipSave(final boolean skipSave) {
        this.skipSave = skipSave;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        final AlertDialog currentDialog = (AlertDialog) dialogInterface;

        // Buttons exist only once the dialog is shown, and a handler set here overrides the
        // default dismiss-on-click.
        currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new ConfirmClickListener(this, currentDialog));
        currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                new CancelClickListener(this, currentDialog));
    }
}
