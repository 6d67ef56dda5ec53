/*
 * Closes the fragment's current authDialog on the negative button, leaving the pending device
 * unselected.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.view.View;

class DepartmentCancelListener implements View.OnClickListener {
    final DepartmentAuthListener listener;

    DepartmentCancelListener(DepartmentAuthListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        this.listener.fragment.authDialog.dismiss();
    }
}
