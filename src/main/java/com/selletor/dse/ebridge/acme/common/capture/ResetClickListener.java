/*
 * Resets the code dialog to the stored value. On the negative button it reads the saved department
 * or project code, picked by the dialog's label, and writes it into the account row and the dialog
 * input. It then closes the dialog without saving anything. It reaches the controller and label
 * through the dialog listener it was built with.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.view.View;
import android.widget.EditText;

import app.res.StringIds;
import app.res.ViewIds;

class ResetClickListener implements View.OnClickListener {
    final ScanFieldDialogListener dialogListener;

    ResetClickListener(ScanFieldDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        // A key that was never saved yields an empty string, so reset then clears both fields.
        String code = (dialogListener.codeType == StringIds.departmentCodeLabel ?
                ScanSettingsController.getPreferences(dialogListener.controller).getString(ScanSettingsController.getActivity(dialogListener.controller).getString(StringIds.departmentCodeKey), "") :
                ScanSettingsController.getPreferences(dialogListener.controller).getString(ScanSettingsController.getActivity(dialogListener.controller).getString(StringIds.projectCodeKey), "")
        );
        if (dialogListener.codeType == StringIds.departmentCodeLabel) {
            ScanSettingsController.clearErrorStatic(dialogListener.controller, ScanSettingsController.getDialogEditText(dialogListener.controller));
        }
        ScanSettingsController.getAccountValue(dialogListener.controller).setText(code);
        ((EditText) ScanSettingsController.getAuthDialog(dialogListener.controller).findViewById(ViewIds.codeInput)).setText(code);
        ScanSettingsController.getAuthDialog(dialogListener.controller).dismiss();
    }
}
