/*
 * OK handler for the department or project code dialog. It copies the typed text into the panel
 * row, stores it under the department or project code key picked by the show listener's label, and
 * closes the dialog.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.view.View;
import android.widget.EditText;

import app.res.StringIds;
import app.res.ViewIds;

class PinDialogSaveListener implements View.OnClickListener {
    final PinDialogShowListener listener;

    PinDialogSaveListener(PinDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View newView) {
        EditText et = (EditText) listener.panel.authDialog.findViewById(ViewIds.dialog_edit_text);
        String inputText = et.getText().toString();
        listener.panel.userValue.setText(inputText);
        // Empty input is not refused; it is shown and saved as an empty code.
        if (listener.labelId == StringIds.department_code) {
            listener.panel.prefs.edit().putString(listener.panel.activity.getString(StringIds.key_department_code), inputText).apply();
        } else {
            listener.panel.prefs.edit().putString(listener.panel.activity.getString(StringIds.key_project_code), inputText).apply();
        }
        listener.panel.authDialog.dismiss();
    }
}
