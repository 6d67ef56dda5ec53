/*
 * Runs when the code dialog opens. It fills the input from the account row, raises the keyboard,
 * and binds save and reset handlers to the positive and negative buttons. Each handler gets this
 * listener, which gives it the controller and the label.
 */
package com.selletor.dse.ebridge.acme.common.capture;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.res.ViewIds;
import app.evlatra.AppUtils;

class ScanFieldDialogListener implements DialogInterface.OnShowListener {
    final ScanSettingsController controller;
    /**
     * A string resource id compared with the department code label; save and reset treat any other
     * value as a project code.
     */
    final int codeType;

    ScanFieldDialogListener(ScanSettingsController controller, int codeType) {
        this.controller = controller;
        this.codeType = codeType;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            EditText editText = (EditText) ScanSettingsController.getAuthDialog(controller).findViewById(ViewIds.codeInput);
            editText.setText(ScanSettingsController.getAccountValue(controller).getText());
            AppUtils.showKeyboard(editText, ScanSettingsController.getActivity(controller));
        }
        catch (Exception e) {
            // The buttons are set up even when the input field could not be filled.
        }
        Button save = ScanSettingsController.getAuthDialog(controller).getButton(DialogInterface.BUTTON_POSITIVE);
        Button reset = ScanSettingsController.getAuthDialog(controller).getButton(DialogInterface.BUTTON_NEGATIVE);

        save.setOnClickListener(new SaveClickListener(this));
        reset.setOnClickListener(new ResetClickListener(this));
    }
}
