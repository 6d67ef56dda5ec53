/*
 * Handles the rename dialog's OK button: validates the typed name against the selected device's
 * current name and, on success, clears the row highlight. An unchanged name just closes the
 * dialog. A new one is stored on the device, the row is redrawn, the dialog is closed and the name
 * is handed to AppUtils.renameDevice.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.evlatra.AppUtils;

class RenameOkListener implements View.OnClickListener
{
    final RenameDialogListener listener;
    final AlertDialog alertDialog;

    RenameOkListener(RenameDialogListener listener, AlertDialog dialog)
    {
        this.listener = listener;
        this.alertDialog = dialog;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        // validate the entered device name
        EditText deviceName = AppUtils.getDialogEditText(listener.activity.renameDialog);

        // A failed validation leaves the dialog open; reading selectedDevice here assumes a device
        // is still selected while the dialog is showing.
        if (AppUtils.validateDeviceName(deviceName, listener.activity.selectedDevice.getFriendlyName(), alertDialog, listener.activity.getApplicationContext()))
        {
            String deviceNewName = deviceName.getText().toString();
            RenameDialogListener.resetRow(listener);

            // No need to update if nothing has changed (so return early)
            if (deviceNewName.equals(listener.activity.selectedDevice.getFriendlyName()))
            {
                listener.activity.renameDialog.dismiss();
                return;
            }

            // The device is updated and its row redrawn before the dialog closes and before
            // AppUtils.renameDevice receives the new name.
            listener.activity.selectedDevice.setRenameFriendly(deviceNewName);

            listener.activity.refreshDevice(listener.activity.selectedDevice);
            listener.activity.renameDialog.dismiss();

            AppUtils.renameDevice(listener.activity.getApplicationContext(), listener.activity.selectedDevice, deviceNewName);
        }
    }
}
