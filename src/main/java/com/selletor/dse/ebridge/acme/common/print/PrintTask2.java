/*
 * Sends a list of files to a Windows print share over SMB as a background print task and reports
 * the outcome to analytics. doInBackground calls prepareImageFiles when the first file is a JPEG.
 * It then calls sendAllJobs, which builds a PJL header for each file and passes the file to
 * sendFile. sendFile buffers the file in memory, signs in to the server named in the printer
 * endpoint and streams the file to the share. sendFile leaves its result code in the shared status
 * field, which sendAllJobs reads after each file and onPostExecute reads again to decide whether
 * to show the constructor's dialog.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;
import app.dalvofen.PrintSettings;
import app.res.StringIds;
import app.smbclient.SmbClient;

import com.google.android.gms.analytics.HitBuilders;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.mfp.PJLHelper;
import com.selletor.dse.ebridge.acme.common.mfp.StringLengthException;
import com.selletor.dse.ebridge.acme.common.smb.SMBPrinter;
import com.selletor.dse.ebridge.acme.common.util.InputStreamBodyWithPJL;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class PrintTask2 extends PrintTask {

	private SMBPrinter printer;
	private SharedPreferences preferences;
	private Charset charset;
	/**
	 * Last result code from sendFile: 2 when the file could not be read, otherwise the
	 * authentication code, which is replaced by the listShared code when authentication returned
	 * 0.
	 */
	private int status;
	private AlertDialog dialog;
	/**
	 * Rebuilt for every file; if createPjl throws, the header from the previous file is sent
	 * again, or null for the first file.
	 */
	private String pjlHeader;
	private Activity activity;

	public PrintTask2(Handler handler, List<File> files,
					  BasePrintActivity activity, AlertDialog dialog, int total, String title, PrintSettings printSettings) {
		super(handler, files, activity, total, title, printSettings);
		this.activity = activity;
		preferences = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
		// The device comes from the superclass; when the cast yields null, sendAllJobs logs and
		// skips every file.
		printer = (SMBPrinter) device;
		this.dialog = dialog;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean v = false;
		if(!isCancelled()) {
			PrintSettings settings = getPrintSettings(MFPDetail.MFPManufacturer.MANUFACTURER_WINSERVER);
			int copies = getCopies(settings);
			String target = device.getBaseUrl();

			String tester = settings.getAppInfo();

			// The event starts as "failed" and only becomes "success" when sendAllJobs returns
			// true, so any exception leaves it marked failed.
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("print")
					.setCustomDimension(1, device.getModel())
					.setCustomDimension(3, Integer.toString(settings.getResolution()))
					.setCustomDimension(5, settings.getColorMode())
					.setCustomDimension(6, tester)
					.setCustomDimension(7, settings.getPageScaling())
					.setCustomDimension(10, device.getFirmware())
					.setCustomDimension(12, target)
					.setCustomDimension(13, Integer.toString(copies))
					.setAction("failed");

			// The bundle mirrors the event, using the dimension numbers as keys; for example, key
			// "13" holds the copy count.
			Bundle bundle = new Bundle();
			bundle.putString("print", "print");
			bundle.putString(String.valueOf(1), device.getModel());
			bundle.putString(String.valueOf(3), Integer.toString(settings.getResolution()));
			bundle.putString(String.valueOf(5), settings.getColorMode());
			bundle.putString(String.valueOf(6), tester);
			bundle.putString(String.valueOf(7), settings.getPageScaling());
			bundle.putString(String.valueOf(10), device.getFirmware());
			bundle.putString(String.valueOf(12), target);
			bundle.putString(String.valueOf(13), Integer.toString(copies));
			bundle.putString("action", "failed");

			try {
				// Only the first file's extension is checked. With an empty list, get(0) throws
				// IndexOutOfBoundsException, which ends in the generic Exception branch.
				if(FileUtils.getExtension(files.get(0).getName()).equalsIgnoreCase("JPG")
						|| FileUtils.getExtension(files.get(0).getName()).equalsIgnoreCase("JPEG")) {
					prepareImageFiles();
				}

				if(!sendAllJobs(settings, files)){
					v = false;
					errorMessage = context.getString(StringIds.print_failed);
				} else {
					FileUtils.logWithCaller("Job sent!");
					v = true;
					event = event.setAction("success");
					bundle.putString("action", "success");
				}

				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// the jobs were already sent before the pause
				v = true;
			} catch (IllegalStateException e) {
				FileUtils.logWithCaller(e.toString());
				Log.e("StartPrintJob", e.getMessage(), e);
				errorMessage = context.getString(StringIds.print_failed) + ": IllegalStateException";
			} catch (IOException e) {
				FileUtils.logWithCaller(e.toString());
				Log.e("StartPrintJob", e.getMessage(), e);
				errorMessage = context.getString(StringIds.print_failed) + ": IOException";
			} catch (RequestException e) {
				errorMessage = context.getString(StringIds.print_failed) + ": RequestException";
			} catch (Exception e) {
				FileUtils.logWithCaller(e.toString());
				Log.e("StartPrintJob", e.getMessage(), e);
				errorMessage = context.getString(StringIds.print_failed) + ": Exception";
			} finally {
				// Runs on success and on every caught exception, so exactly one event is sent for
				// each run that was not cancelled up front.
				analytics.send(event.build());

				if (BaseActivity.analytics != null && AppUtils.isStoredFlagSet(activity)) {
					BaseActivity.analytics.logEvent(PrintTask2.class.getSimpleName(), bundle);
				}
			}
		} else {
			// Cancelled before any work started, so no analytics are sent and cleanup happens
			// here.
			v = false;
			cleanUp();
		}

		return v;
	}

	@Override
	protected void onCancelled(Boolean v) {
		FileUtils.logWithCaller("Entering Cancel...");
		cleanUp();
		notifier.showCancelled();
		FileUtils.logWithCaller("Leaving Cancel...");
	}

	@Override
	protected void onPostExecute(Boolean v) {
		FileUtils.logWithCaller("Entering... v is " + v);
		finished = true;
		running = false;
		if (v == true) {
			notifier.showCompleted();
		} else {
			notifier.showError(errorMessage);
		}
		listener.onPrintFinished();

		// The UI handler is told the job status changed whatever the outcome, after the listener
		// has been notified.
		Message m = AppUtils.createMessage("jobStatusMessage", "");
		uiHandler.sendMessage(m);

		// status holds the code left by the last file processed, not a summary of all files.
		if(status == 1 || status == 10) {
			dialog.show();
		}
		FileUtils.logWithCaller("Leaving...");
	}

	private boolean sendAllJobs(PrintSettings printSettings, List<File> files) {
		boolean v = false;
		// v is never reset to false, so the result is true if any file ended with status 9. An
		// exception on one file is logged and the loop moves on to the next file.
		for(int i = 0; i < files.size(); i++) {
			try {
				pjlHeader = PJLHelper.createPjl(printSettings);
				FileUtils.logWithCaller("mPJLHeader: " + pjlHeader);
			} catch (StringLengthException e) {
				FileUtils.logWithCaller(e.toString());
				Log.e("StartPrintJob", e.getMessage(), e);
			}
			charset = printSettings.getCharset();
			FileUtils.logWithCaller("mPJLCharset: " + charset);

			try {
				if (printer != null) {
					String path = files.get(i).getAbsolutePath();
					// Credentials come from the private preferences, with empty strings when a key
					// is absent.
					sendFile(printer.getEndpoint(), preferences.getString("Windows_Domain", ""),
							preferences.getString("Windows_Print_Username", ""), preferences.getString("Windows_Print_Password", ""),
							new File(path), pjlHeader);
					FileUtils.logWithCaller("job name: " + files.get(i).getName());
					if(status == 2) {
						FileUtils.logWithCaller("Error submitting job name: " + files.get(i).getName());
						continue;
					} else if(status == 9) {
						v = true;
					}
				} else {
					FileUtils.logWithCaller("null printer!");
				}
			} catch (Exception e) {
				FileUtils.logWithCaller(e.toString());
				Log.e("StartPrintJob", e.getMessage(), e);
			}
		}
		FileUtils.logWithCaller("Returning jobOk: " + v);

		return v;
	}

	public void sendFile(String endpoint, String domain, String userName, String password, File file, String pjlHeader) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			FileInputStream fis = new FileInputStream(file);
			// The whole file plus its PJL header is written to memory before any connection is
			// made, so memory use grows with file size.
			InputStreamBodyWithPJL mem = new InputStreamBodyWithPJL(fis, file.getName(), pjlHeader, com.google.common.base.Charsets.UTF_8, "", "");
			mem.writeTo(baos);
		} catch (IOException e) {
			FileUtils.logWithCaller(e.toString());
			status = 2;
			return;
		}

		byte[] bytes = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// endpoint has the form "<server>/<printer share>"
		String[] path = endpoint.split("/");
		String domainControllerName = path[0];
		String printerName = path[1];
		SmbClient smbClient = new SmbClient("", domainControllerName);

		// The authentication result overwrites any earlier status.
		status = smbClient.authenticate(domain, userName, password, "printer");
		if(status == 0) {
			 status = smbClient.listShared("printer");
			// The stream is sent whenever authentication returned 0, whatever listShared returned.
			// Its outcome is not stored, so status reflects listShared.
			smbClient.printStream(printerName, bais);
		}
		// Reached on both authentication outcomes, but skipped if printStream or listShared
		// throws.
		smbClient.disconnect();
	}
}
