/*
 * Handles the positive button of the code dialog. It copies the typed text into the account row,
 * stores it under the department or project code key chosen by the dialog's label, and closes the
 * dialog.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.view.View;
import android.widget.EditText;

import app.res.StringIds;
import app.res.ViewIds;

class SaveClickListener implements View.OnClickListener {
    final ScanFieldDialogListener dialogListener;

    SaveClickListener(ScanFieldDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        String code = ((EditText) ScanSettingsController.getAuthDialog(dialogListener.controller).findViewById(ViewIds.codeInput)).getText().toString();
        ScanSettingsController.getAccountValue(dialogListener.controller).setText(code);
        // The write goes through apply, and an empty entry is stored as an empty string rather
        // than removed.
        ScanSettingsController.getPreferences(dialogListener.controller)
                .edit()
                .putString((dialogListener.codeType == StringIds.departmentCodeLabel ? ScanSettingsController.getActivity(dialogListener.controller).getString(StringIds.departmentCodeKey) : ScanSettingsController.getActivity(dialogListener.controller).getString(StringIds.projectCodeKey)),
                        code)
                .apply();
        ScanSettingsController.getAuthDialog(dialogListener.controller).dismiss();
    }
}
