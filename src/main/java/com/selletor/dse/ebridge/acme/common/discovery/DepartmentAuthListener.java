/*
 * Holds the rememberSession and skipSave flags that showAuthDialog sets before a department-code
 * or login dialog appears; both start false and keep their last values between dialogs. When that
 * dialog shows, it wires the positive button to DepartmentConfirmListener and the negative button
 * to DepartmentCancelListener.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DepartmentAuthListener implements BaseDiscoveryFragment.AuthSettingsListener {
    private boolean rememberSession;
    private boolean skipSave;

    final BaseDiscoveryFragment fragment;

    DepartmentAuthListener(final BaseDiscoveryFragment fragment) {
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

        // Setting button handlers here replaces the default click that would dismiss the dialog,
        // so confirm can keep it open on empty input.
        currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new DepartmentConfirmListener(DepartmentAuthListener.this));
        currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                new DepartmentCancelListener(DepartmentAuthListener.this));
    }
}
