/*
 * Cancel handler for the department or project code dialog. It throws away the edit by reading the
 * stored code back from preferences into both the panel row and the dialog's text field, then
 * closes the dialog; it reaches the panel and the code kind through the show listener that created
 * it.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.view.View;
import android.widget.EditText;

import app.res.StringIds;
import app.res.ViewIds;

class PinDialogResetListener implements View.OnClickListener {
    final PinDialogShowListener listener;

    PinDialogResetListener(PinDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View newView) {

        String inputText;
        // Any label other than department code reads the project code key; a key that was never
        // saved gives an empty string.
        if (listener.labelId == StringIds.department_code) {
            inputText = listener.panel.prefs.getString(listener.panel.activity.getString(StringIds.key_department_code), "");
        } else {
            inputText = listener.panel.prefs.getString(listener.panel.activity.getString(StringIds.key_project_code), "");
        }
        listener.panel.userValue.setText(inputText);
        EditText et = (EditText) listener.panel.authDialog.findViewById(ViewIds.dialog_edit_text);
        et.setText(inputText);
        listener.panel.authDialog.dismiss();
    }
}
