/*
 * Confirms a department-code or login dialog for the fragment's pending device, and does nothing
 * when no device is pending. An empty input field gets the required hint and the dialog stays
 * open; otherwise the device is selected with the listener's flags and authDialog is dismissed.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.view.View;

import app.res.StringIds;

class DepartmentConfirmListener implements View.OnClickListener {
    final DepartmentAuthListener listener;

    DepartmentConfirmListener(DepartmentAuthListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        if (BaseDiscoveryFragment.getPendingDevice(this.listener.fragment) != null) {
            // A null input field skips the empty check, so selection goes ahead; onDeviceSelected
            // then saves the text as a user ID or department code according to the device flags.
            if (BaseDiscoveryFragment.getAuthInputField(this.listener.fragment)  != null &&
                    BaseDiscoveryFragment.getAuthInputField(this.listener.fragment).getText().toString().equals("")) {
                BaseDiscoveryFragment.getAuthInputField(this.listener.fragment).setHint(StringIds.requiredFieldHint);
            } else {
                this.listener.fragment.onDeviceSelected(BaseDiscoveryFragment.getPendingDevice(this.listener.fragment), this.listener.isRememberSession(), this.listener.isSkipSave());
                this.listener.fragment.authDialog.dismiss();
            }
        }
    }
}
