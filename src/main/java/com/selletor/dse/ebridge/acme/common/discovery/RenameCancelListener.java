/*
 * Handles the rename dialog's cancel button: clears the title highlight on the selected device's
 * row, then dismisses the activity's rename dialog.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.annotation.SuppressLint;
import android.view.View;

class RenameCancelListener implements View.OnClickListener
{
    final RenameDialogListener listener;

    RenameCancelListener(RenameDialogListener listener)
    {
        this.listener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        RenameDialogListener.resetRow(listener);
        listener.activity.renameDialog.dismiss();
    }
}
