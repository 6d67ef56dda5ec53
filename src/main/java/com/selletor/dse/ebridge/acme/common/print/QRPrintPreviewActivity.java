/*
 * Print preview screen that turns the selected QR printer's base URL into a QR code image, shows
 * it in the inherited preview fragment and prints it. showQrCode runs on each start and after
 * printer settings return. It reuses the existing image when the URL is unchanged and the file
 * exists; otherwise it generates a new image and creates a fragment with this activity as
 * callback, whose onPrepared hands over the path and runs pending callbacks. Pressing print sends
 * the preview file to PDFIntentService under a fresh request id. PrintResultReceiver acts only on
 * the broadcast carrying that id and starts a PrintTask, or for SMB printers a PrintTask2 with a
 * credential dialog.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.WriterException;
import com.selletor.dse.ebridge.acme.common.capture.PDFIntentService;
import com.selletor.dse.ebridge.acme.common.main.Constants;

import app.dalvofen.PrintSettings;
import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class QRPrintPreviewActivity extends ImagePreviewActivity implements
        ImagePreviewActivity.PreviewCallback {

    /**
     * Path of the last generated QR image. It is restored from saved state so isQrFileReusable can
     * skip regenerating it.
     */
    private String qrFilePath;
    /**
     * URL encoded in that image. It is compared with the printer's current base URL to decide
     * whether the image can be reused.
     */
    private String qrUrlPath;
    private PrintResultReceiver printResultReceiver;
    /**
     * Set from each received broadcast, before the request id is checked.
     */
    private String outputFilePath;
    /**
     * Random id of the latest PDF request. Broadcasts carrying any other id are ignored, so
     * pressing print again discards the result of an earlier request.
     */
    private String requestId;

    /**
     * Applies the returned printer settings, resets the print state and reruns showQrCode, so a
     * changed base URL produces a new image.
     */
    @Override
    public void onResult(HashMap<String, Object> resultMap) {
        applyPrintParams(resultMap);
        resetPrintState();
        showQrCode();
    }

    /**
     * Does nothing without a QR printer. Encoding and file errors are only logged, and the
     * previous preview stays in place.
     */
    private void showQrCode() {
        if (qrPrinter != null) {
            String faultString = "";
            try {
            	// Returning here keeps the existing fragment, so no new fragment is created when
            	// the file is reused.
            	if (isQrFileReusable())
            		return;
            	
            	FileUtils.logWithCaller(
            			"QRPreview: Creating a new image instance for the QR code");
            	generateQrFile();
            	
            	// This activity is passed as the fragment's callback, so onPrepared sets the new
            	// path once the fragment resumes.
            	createFragmentWithCallback(qrFilePath, this);
            	return;
            } catch (WriterException e) {
                faultString = e.toString();
            } catch (IOException e) {
                faultString = e.toString();
            }

            FileUtils.logWithCaller(faultString);
        }
    }

    /**
     * Reuse needs a known path, an unchanged base URL and a file that still exists. For example,
     * deleting the file from storage forces regeneration.
     */
    private boolean isQrFileReusable() {
		if (qrFilePath != null &&
				qrUrlPath.equals(qrPrinter.getBaseUrl())) {
			File qrFile = new File(qrFilePath);
			if (qrFile.exists()) {
				FileUtils.logWithCaller("QRPreview: File existed, going to reuse...");
				return true;
			}
		}
		
		return false;
	}

	private void generateQrFile() 
			throws WriterException, IOException {
		// The URL is recorded before the image is written, and 200 and 200 are passed as the image
		// size.
		qrUrlPath = qrPrinter.getBaseUrl();
		File file = 
                AppUtils.createQrCodeFile(qrUrlPath, 200, 200);
        qrFilePath = file.getPath();
	}

    @Override
    protected void onCredentialResult(boolean state) {
        FileUtils.logWithCaller("Entering... regardlessOfCredential is " + state);

        // Looks the fragment up in the preview container when the field is not set yet.
        if (previewFragment == null) {
            previewFragment = (PrintPreviewFragment) getSupportFragmentManager().findFragmentById(ViewIds.previewContainer);
        }

        // Only non-SMB printers print here. They send the QR image itself, not a PDF, and pass the
        // credential state to PrintTask.
        if (!qrPrinter.isSmbPrinterType()) {
            List<File> printList = new ArrayList<>();
            File qrFile = new File(qrFilePath);
            printList.add(qrFile);
            printTask = new PrintTask(
                    activityHolder,
                    printList, this,
                    state,
                    previewFragment.getCopyCount(),
                    previewFragment.getPaperSize(),
                    printSettings);
            printTask.execute(printer.getName());
        }
        FileUtils.logWithCaller("Leaving...");
    }

    @Override
    public void onPrepared() {
        // Both the working path and the original path point at the QR image, so the print button
        // sends that file to the PDF service.
        previewFragment.setFilePath(qrFilePath);
        previewFragment.setOriginalFilePath(qrFilePath);

        // If there are pending calls that are blocked asynchronously, it will be best we fire them here.
        Runnable callback = null;
        // Polls until nothing is left, running each pending callback once.
        while ((callback = pendingCallbacks.poll()) != null) {
            callback.run();
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        // Code 4320 comes from the fragment's tap into SingleDocumentPagePreview, where RESULT_OK
        // means its print button was pressed. Code 6236 goes to the base class, and any other code
        // is dropped.
        switch (requestCode) {
            case 4320:
                if (resultCode == RESULT_OK) {
                    startPrint();
                }
                break;

            case 6236:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ViewIds.printButton:
                // Without a QR printer, only an error dialog is shown and no PDF is requested.
                if (qrPrinter == null) {
                    AlertDialog errorDialog = AppUtils.createOkDialog(
                            this,
                            getString(StringIds.qrPrinterMissingTitle),
                            getString(StringIds.qrPrinterMissingMessage));
                    errorDialog.show();
                } else {
                    // The PDF target lies in the QR storage directory, with a timestamped name
                    // that has the prefix QRPDF and the extension pdf.
                    String filePath = new File(Constants.StoragePaths.qrDir,
                            FileUtils.timestampedFileName("QRPDF", "pdf")).getPath();

                    List<String> filesToAdd = new ArrayList<>();
                    filesToAdd.add(previewFragment.getFilePath());

                    // A new id for each press lets the receiver match the service's broadcast to
                    // this request.
                    requestId = UUID.randomUUID().toString();

                    Intent pdfIntent = new Intent(QRPrintPreviewActivity.this, PDFIntentService.class);
                    pdfIntent.putExtra("requestId", requestId);
                    pdfIntent.putExtra("originFilePath", filePath);
                    pdfIntent.putExtra("filesToAdd", (Serializable) filesToAdd);

                    startService(pdfIntent);

                    disablePrintButton();
                }
                break;

            default:
                // Any other clicked view id shows the generic error dialog.
                AppUtils.showErrorDialog(this);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        initialToolBar(Constants.ActionBarWorkflow.PRINT_QR);

        // Listens for the PDF service's completion action. On API 33 and later the receiver is
        // registered as not exported, so other apps cannot send to it.
        IntentFilter intentFilter = new IntentFilter(
                "com.selletor.dse.ebridge.acme.common.capture." +
                        "pdfintentservice.action.MESSAGE_PROCESSED");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        printResultReceiver = new PrintResultReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(printResultReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(printResultReceiver, intentFilter);
        }

        // Restoring the path and URL lets the showQrCode call in onStart reuse the file after
        // recreation.
        if (savedState != null) {
            qrFilePath = savedState.getString("qrfilepath");
            qrUrlPath = savedState.getString("qrurlpath");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        if (printResultReceiver != null)
            unregisterReceiver(printResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("qrfilepath", qrFilePath);
        outState.putString("qrurlpath", qrUrlPath);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. isQrFileReusable prevents a new image after returning from another
        // screen when nothing changed.
        showQrCode();
    }

    /**
     * Turns the PDF service's result broadcast into a print job, but only for the latest request
     * id.
     */
    public class PrintResultReceiver extends BroadcastReceiver {

        /**
         * Prepares the credential dialog when it appears. It hides the SMB option controls and
         * prefills the stored username and password. It also replaces both button handlers, so the
         * positive button no longer closes the dialog on its own and closes it only after both
         * fields are filled.
         */
        private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                credentialDialog.findViewById(ViewIds.smbOptionGroup).setVisibility(View.GONE);
                credentialDialog.findViewById(ViewIds.smbOptionLabel).setVisibility(View.GONE);
                credentialDialog.findViewById(ViewIds.smbOptionField).setVisibility(View.GONE);

                ((EditText)credentialDialog.findViewById(ViewIds.usernameInput)).setText(
                        m_AppPrefs.getString("Windows_Print_Username", ""));

                EditText mPasswordEditText = (EditText)credentialDialog.findViewById(ViewIds.passwordInput);

                mPasswordEditText.setText(m_AppPrefs.getString("Windows_Print_Password", ""));
                // Password text input with the characters masked by the transformation method.
                mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                credentialDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EditText usernameEditText = (EditText)credentialDialog.findViewById(ViewIds.usernameInput);
                                EditText passwordEditText = (EditText)credentialDialog.findViewById(ViewIds.passwordInput);
                                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                String loginName = usernameEditText != null ? usernameEditText.getText().toString().trim() : "";
                                String password = passwordEditText.getText().toString().trim();

                                // The username is saved before the password is checked. An empty
                                // password keeps the dialog open with a required-field hint, but
                                // the username is already stored.
                                if (!loginName.isEmpty()) {
                                    AppUtils.saveWindowsUsername(m_AppPrefs, loginName, 0);
                                    if (!password.isEmpty()) {
                                        AppUtils.saveWindowsPassword(m_AppPrefs, password, 0);
                                        credentialDialog.dismiss();
                                    } else {
                                        passwordEditText.setHint(StringIds.requiredFieldHint);
                                    }
                                } else {
                                    usernameEditText.setHint(StringIds.requiredFieldHint);
                                }
                            }
                        });
                credentialDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                credentialDialog.dismiss();
                            }
                        });

            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing result code reads as -1 and is ignored. A null output path or a request id
            // other than the latest is ignored as well.
            int result = intent.getIntExtra("outputResultCode", -1);
            outputFilePath = intent.getStringExtra("filePathOutput");
            String requestId = intent.getStringExtra("requestId");
            if (result >= 0 && outputFilePath != null
                    && requestId.equals(QRPrintPreviewActivity.this.requestId)) {
                List<File> printFiles = new ArrayList<>();
                File pdfFile = new File(outputFilePath);
                printFiles.add(pdfFile);
                // Print settings are rebuilt from this activity before each print.
                printSettings = new PrintSettings(QRPrintPreviewActivity.this);
                // Non-SMB printers print the PDF directly. SMB printers get a PrintTask2 that is
                // handed the credential dialog.
                if (!printer.isSmbPrinterType()) {
                    printTask = new
                            PrintTask(
                            activityHolder,
                            printFiles,
                            QRPrintPreviewActivity.this,
                            previewFragment.getCopyCount(),
                            previewFragment.getPaperSize(),
                            printSettings);
                    printTask.execute(printer.getName());
                } else {
                    credentialDialog = createCredentialDialog(QRPrintPreviewActivity.this, onShowListener);
                    printTask = new PrintTask2(
                            activityHolder,
                            printFiles,
                            QRPrintPreviewActivity.this,
                            credentialDialog,
                            previewFragment.getCopyCount(),
                            previewFragment.getPaperSize(),
                            printSettings);
                    printTask.execute(printer.getName());
                }
            }
        }
    };
}
