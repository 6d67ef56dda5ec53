/*
 * Shows a single-field input dialog for an email address and passes its confirm and cancel clicks
 * to a caller-supplied callback. createDialog stores the callback in a static field, builds the
 * dialog, and installs show and dismiss listeners. The show listener wires the buttons. The static
 * dialog and callback are shared by every dialog built here, so the getters reach only the most
 * recently shown one.
 */
package app.evlatra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.res.StringIds;
import app.res.ViewIds;

public class AccountDialog {

    /**
     * Set by createDialog, set again on each show, and cleared when the current dialog is
     * dismissed.
     */
    private static DialogCallback callback;
    private static AlertDialog dialog;

    static DialogCallback getCallback() {
        return callback;
    }
    static AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Copies the callback that is current when the dialog is built, so onShow can restore it even
     * if a later createDialog call replaced the static field in the meantime.
     */
    private static DialogInterface.OnShowListener createShowListener(AlertDialog dialog) {
        AccountDialog.dialog = dialog;
        final DialogCallback dialogCallback = callback;
        return new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                AccountDialog.dialog = (AlertDialog) dialog;
                callback = dialogCallback;
                final AlertDialog alertDialog = getDialog();
                // Buttons exist only once the dialog is shown, so they are wired here. Replacing
                // the button's click listener means the click alone does not close the dialog;
                // closing is left to the callback.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String userEmail = AppUtils.getDialogEditText(alertDialog)
                                .getText().toString().trim();
                        TextView textView = (TextView) alertDialog.findViewById(ViewIds.inputLabel);
                        getCallback().onConfirm(getDialog(), userEmail);
                    }
                });
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        getCallback().onCancel(alertDialog);
                    }
                });
            }
        };
    }
    public static AlertDialog createDialog(Context context, DialogCallback dialogCallback) {
        callback = dialogCallback;
        final AlertDialog inputDialog = AppUtils.createInputDialog(context, null, StringIds.accountDialogText);
        inputDialog.setOnShowListener(createShowListener(inputDialog));
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                // Shared state is cleared only if it still belongs to this dialog, so dismissing
                // an older dialog does not wipe a newer dialog's callback.
                if (dialog == inputDialog) {
                    dialog = null;
                    callback = null;
                }
            }
        });
        return inputDialog;
    }
    public interface DialogCallback {

        void onConfirm(AlertDialog dialog, String userEmail);
        void onCancel(AlertDialog dialog);

    }

}
