/*
 * Lets the user pick images to print. A single picked file opens directly in an image preview,
 * while several files are first merged into one PDF by PDFIntentService and then opened in a
 * document preview. The conversion runs asynchronously: a broadcast receiver tagged with a random
 * request id waits for the service's reply. Whichever comes first of success, failure or onDestroy
 * unregisters that receiver. The PDF engine is initialised in onCreate and released in onDestroy.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import explorer.BaseImageExplorer;
import pdf.PdfEngine;
import app.res.StringIds;
import app.evlatra.AppUtils;

import com.selletor.dse.ebridge.acme.common.capture.PDFIntentService;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFException;
import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class PrintImageExplorer extends BaseImageExplorer
{
	public class ConversionReceiver extends BroadcastReceiver
	{
		private String requestId;

		public ConversionReceiver(String requestId)
		{
			this.requestId = requestId;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String receivedId = intent.getStringExtra("requestId");
			// Replies that carry a different request id are ignored, so a broadcast meant for
			// another conversion cannot close this screen.
			if (!requestId.equals(receivedId)) return;

			int resultCode = intent.getIntExtra("outputResultCode", -1);
			String pdfPath = intent.getStringExtra("filePathOutput");
			// A missing result code reads as -1, so a reply counts as success only if it has a
			// non-negative code and an output path.
			if (resultCode >= 0 && pdfPath != null)
				PrintImageExplorer.this.openDocumentPreview(pdfPath);
			else
				PrintImageExplorer.this.onConversionFailed();
		}
	}

	private void openImagePreview(String path)
	{
		ArrayList<String> paths = new ArrayList<>();
		paths.add(path);

		Intent launchIntent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
		launchIntent.putStringArrayListExtra("filepaths", paths);

		Bundle extras = new Bundle();
		extras.putInt("actionIcon", m_ActionBarWorkflow.getIconId());
		// The image preview gets workflow value 1, and the document preview below gets 2.
		extras.putInt("ActionWorkflow", 1);

		launchIntent.putExtra("ActionBarBundle", extras);

		startActivity(launchIntent);
		finish();
	}

	private void startPdfConversion(String fileName, ArrayList<String> list)
	{
		final String requestId = UUID.randomUUID().toString();
		// Stored in the field before registration, so onDestroy can unregister it if no reply ever
		// arrives.
		receiver = new ConversionReceiver(requestId);

		IntentFilter filter = new IntentFilter(
			"com.selletor.dse.ebridge.acme.common.capture.pdfintentservice.action.MESSAGE_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From Android 14 a context-registered receiver must state its export flag, hence the
		// version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			registerReceiver(receiver, filter);

		// Replaces the extension with "pdf": "scan.jpg" gives "scan.pdf", and a name with no dot,
		// such as "scan", also gives "scan.pdf".
		final int lastIndex = fileName.lastIndexOf(".");
		final StringBuilder outputFile
			= new StringBuilder(lastIndex >= 0 ? fileName.substring(0, lastIndex + 1) : fileName + ".");
		outputFile.append("pdf");
		File output = new File(Constants.StoragePaths.ebpcPhotoDocDir, outputFile.toString());

		Intent intent = new Intent(this, PDFIntentService.class);
		intent.putExtra("requestId", requestId);
		intent.putExtra("originFilePath", output.getPath());
		intent.putExtra("fileList", list);
		intent.putExtra("filesToAdd", list);

		// Shown before the service starts, and dismissed by both result handlers.
		progressDialog = AppUtils.createProgressDialog(this, false);
		progressDialog.show();
		startService(intent);
	}

	@Override
	protected void onSetupComplete() {}

	ConversionReceiver receiver;

	@Override
	protected void onFilesSelected(String fileName, ArrayList<String> list)
	{
		// An empty list does nothing.
		if (list.size() == 1)
			openImagePreview(fileName);
		else if (list.size() > 1)
			startPdfConversion(fileName, list);
	}

	/**
	 * Called when the conversion to PDF failed.
	 */
	void onConversionFailed()
	{
		// Setting the field to null after unregistering keeps onDestroy from unregistering the
		// same receiver a second time.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		progressDialog.dismiss();
		Toast.makeText(this, StringIds.pdfConversionFailed, Toast.LENGTH_LONG).show();
	}

	/**
	 * Called when the conversion to PDF has finished; opens the resulting document.
	 *
	 * @param pdfPath path of the generated PDF
	 */
	void openDocumentPreview(String pdfPath)
	{
		if (receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}

		progressDialog.dismiss();

		Intent launchIntent = new Intent(this, DocumentPreviewActivity.class);
		ArrayList<String> paths = new ArrayList<>();
		paths.add(pdfPath);
		launchIntent.putStringArrayListExtra("filepaths", paths);

		Bundle extras = new Bundle();
		extras.putInt("actionIcon", m_ActionBarWorkflow.getIconId());
		extras.putInt("ActionWorkflow", 2);
		launchIntent.putExtra("ActionBarBundle", extras);

		startActivity(launchIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			PdfEngine.init(this);
		} catch (PDFException e)
		{
			// A failed initialisation is only logged, and the activity still opens.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		if(receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
		// Released after super.onDestroy, pairing with the init call in onCreate.
		PdfEngine.release();
	}
}
