/*
 * Wires the rename dialog once it is shown: it opens the keyboard on the name field and puts
 * RenameOkListener and RenameCancelListener on the positive and negative buttons. Those listeners
 * reach the activity, its selected device and its renameDialog through this object. Replacing the
 * button click listeners means the dialog closes only when one of those handlers calls dismiss.
 */
package com.selletor.dse.ebridge.acme.common.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.evlatra.AppUtils;
import com.selletor.dse.ebridge.acme.paid.R;

class RenameDialogListener implements DialogInterface.OnShowListener
{
    final DiscoveryButtonActivity activity;

    RenameDialogListener(DiscoveryButtonActivity activity)
    {
        this.activity = activity;
    }

    // clear the highlight status of the row
    private void resetRowHighlight()
    {
        // Looks up the row of the currently selected device; a missing host or controller leaves
        // nothing to reset.
        DiscoveryButtonActivity.RowHostProvider feature = activity.getFeatureHost(activity.selectedDevice);
        if (feature != null)
        {
            DiscoveryButtonActivity.RowController rowController = feature.getRowController();
            if (rowController != null)
            {
                rowController.resetHighlight();
            }
        }
    }

    /**
     * Static entry point the OK and cancel listeners use to reach the private reset.
     */
    static void resetRow(RenameDialogListener listener)
    {
        listener.resetRowHighlight();
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        // getButton returns the buttons only once the dialog is shown, which is why the wiring
        // happens in onShow.
        AlertDialog alertDialog = (AlertDialog) dialog;

        EditText view = AppUtils.getDialogEditText(alertDialog);
        View btnOK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        View btnCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // show soft keyboard on device name
        AppUtils.showKeyboard(view, activity.getApplicationContext());

        // set callback for positive button
        btnOK.setOnClickListener(new RenameOkListener(this, alertDialog));

        // set callback for negative button
        btnCancel.setOnClickListener(new RenameCancelListener(this));
    }
}
