/*
 * Runs each time the shared department or project code dialog is shown. It fills the text field
 * with the code shown in the panel row, raises the keyboard, and attaches the save and reset
 * handlers to OK and Cancel. Both handlers get this listener, so they read the panel and the label
 * id through it.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.evlatra.AppUtils;
import app.res.ViewIds;

/**
 * OnShow listener for the department/project code edit dialog. Pre-populates the
 * EditText with the current value and wires the save/reset buttons.
 */
class PinDialogShowListener implements DialogInterface.OnShowListener {
    final PrintSettingsPanel panel;
    final int labelId;

    PinDialogShowListener(PrintSettingsPanel panel, int labelId) {
        this.panel = panel;
        this.labelId = labelId;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // If a lookup here throws, the method returns before any button handler is attached.
        try {
            EditText editText = (EditText) panel.authDialog.findViewById(ViewIds.dialog_edit_text);
            editText.setText(panel.userValue.getText());
            AppUtils.showKeyboard(editText, panel.activity);
        } catch (NullPointerException e) {
            PrintSettingsPanel.logTag.toString(); //Java String
            e.toString(); //NullPointerException String
            return;
        }

        // The builder gave both buttons null listeners; replacing them here lets each handler
        // decide when to dismiss.
        Button okButton = panel.authDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelButton = panel.authDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        okButton.setOnClickListener(new PinDialogSaveListener(this));
        cancelButton.setOnClickListener(new PinDialogResetListener(this));
    }
}
