/*
 * Dismisses the login dialog on its negative button without selecting a device; UserAuthListener
 * attaches one each time that dialog shows.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final UserAuthListener listener;
    final AlertDialog dialog;

    CancelClickListener(UserAuthListener listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
