package com.selletor.dse.ebridge.acme.common.print;

import android.app.AlertDialog;
import android.os.Handler;

import app.dalvofen.PrintSettings;

import java.io.File;
import java.util.List;

/**
 * A print task for a device that needs credentials: when the job is refused, the credential
 * dialog is shown so the user can enter them and print again.
 */
public class CredentialPrintTask extends PrintTask {
    private final AlertDialog credentialDialog;

    public CredentialPrintTask(Handler handler, List<File> files, BasePrintActivity activity, AlertDialog credentialDialog,
                               int pageCount, String paperSize, PrintSettings printSettings) {
        // Always passes true, so the credentials are kept after the job and the dialog can offer
        // them again.
        super(handler, files, activity, true, pageCount, paperSize, printSettings);
        this.credentialDialog = credentialDialog;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // The parent runs first, so the error is shown and the button enabled before the dialog
        // opens on a failed send.
        super.onPostExecute(sent);
        if (!sent && credentialDialog != null) {
            credentialDialog.show();
        }
    }
}
