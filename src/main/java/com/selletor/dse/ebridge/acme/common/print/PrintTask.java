/*
 * Runs one print job off the UI thread. doInBackground checks the total file size, turns JPEG
 * files into one PDF for one resolved manufacturer, fills the settings from the stored preferences
 * and sends the files. When the event subscription worked, it also starts a PrintJobMonitor that
 * posts job states to uiHandler. Back on the UI thread, onPostExecute or onCancelled reports
 * through the Notifier and PrintListener that attach set. The file list is copied, so replacing it
 * with the PDF leaves the caller's list unchanged, but the PrintSettings object passed in is
 * filled in place.
 */
package com.selletor.dse.ebridge.acme.common.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.dalvofen.PrintSettings;
import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;
import app.evlatra.FileUtils;
import app.evlatra.StringResolver;
import app.fetch.HttpRequestServer;
import app.fetch.MfpDeviceFinder;
import app.fetch.PrintJobMonitor;
import app.res.StringIds;

import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.PDFDocument;
import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.main.settings.custompapersize.CustomPaperSize;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends the files to the selected MFP as one WS-Print job (MfpDeviceFinder.sendFileList, with the
 * PJL header made from the print settings), subscribes to the job's events and follows the job
 * with a PrintJobMonitor, which reports the job state to the UI handler.
 */
public class PrintTask extends AsyncTask<String, Void, Boolean> {

    /** Told when the task is over, successful or not. */
    public interface PrintListener {
        /**
         * Called from onPostExecute after the outcome has been shown; onCancelled does not call
         * it, so after a cancel it is showCancelled that re-enables the print button.
         */
        void onPrintFinished();
    }

    /** Shows the outcome of the task to the user. */
    public interface Notifier {
        void showCompleted();

        /**
         * Gets errorMessage as set by the failure branch of doInBackground that ran, for example
         * the size-limit text or the print-failed text followed by ": " and the exception message.
         */
        void showError(String message);

        void showCancelled();
    }

    /**
     * Tracker taken from the application's getPrintDialog; the finally block of doInBackground
     * sends one event per run to it.
     */
    protected Tracker analytics;
    protected Context context;
    protected MFPDevice device;
    protected String errorMessage = "";
    protected List<File> files;
    protected boolean finished;
    protected PrintListener listener;
    protected Notifier notifier;
    /**
     * Set on the UI thread in onPreExecute and onPostExecute; cleanUp clears running but leaves
     * finished false.
     */
    protected boolean running;
    /**
     * Receives the PrintJobMonitor's job-state messages; attach replaces it when the activity is
     * re-created.
     */
    protected Handler uiHandler;

    private final PrintSettings printSettings;
    private final SharedPreferences prefs;
    /** Pages of the document (1 for an image), the end of the "all pages" range. */
    private final int pageCount;
    private final String paperSize;
    /** Whether the user chose to keep the password entered for this job. */
    private final boolean keepCredentials;
    /**
     * Non-null only while a job is being followed; cleanUp stops it and sets it back to null.
     */
    private PrintJobMonitor monitor;

    public PrintTask(Handler handler, List<File> files, BasePrintActivity activity, int pageCount,
                     String paperSize, PrintSettings printSettings) {
        this(handler, files, activity, true, pageCount, paperSize, printSettings);
    }

    public PrintTask(Handler handler, List<File> files, BasePrintActivity activity, boolean regardlessOfCredential,
                     int pageCount, String paperSize, PrintSettings printSettings) {
        // A copy, because prepareImageFiles clears and refills this list.
        this.files = new ArrayList<>(files);
        this.context = activity;
        this.keepCredentials = regardlessOfCredential;
        this.pageCount = pageCount;
        this.paperSize = paperSize;
        this.printSettings = printSettings;
        // The preferences that getPrintSettings reads every print option from.
        this.prefs = activity.getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);
        BaseActivity app = (BaseActivity) activity.getApplication();
        this.device = app.getPrintDevice();
        this.analytics = app.getPrintDialog();
        // restoreState makes the same call on a retained task, so the listener and notifier point
        // at the current activity.
        attach(activity, handler);
    }

    /** Points the task at a (re-created) activity. */
    void attach(BasePrintActivity activity, Handler handler) {
        this.uiHandler = handler;
        this.listener = activity;
        this.notifier = activity;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        finished = false;
    }

    @Override
    protected Boolean doInBackground(String... deviceName) {
        FileUtils.logWithCaller("Printing to " + (deviceName.length > 0 ? deviceName[0] : ""));
        MFPDetail.MFPManufacturer manufacturer = MFPDetail.MFPManufacturer.autoResolveManufacturer(device.getManufacturer());
        PrintSettings settings = getPrintSettings(manufacturer);
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("print")
                .setCustomDimension(1, device.getModel())
                .setCustomDimension(10, device.getFirmware())
                .setCustomDimension(13, Integer.toString(getCopies(settings)))
                .setAction("failed");
        HttpRequestServer server = ((BaseActivity) ((BasePrintActivity) context).getApplication()).getConnection();
        MfpDeviceFinder finder = new MfpDeviceFinder(new DPWSRequester(device.getEndpoint()));
        try {
            // Sum of the file lengths in bytes: for example, a 2 MB file and a 3 MB file give 5 MB
            // to check against the limit. File.length() counts a missing file as 0.
            long size = 0;
            for (File file : files) {
                size += file.length();
            }
            if (AppUtils.isOverSizeLimit(context, size)) {
                errorMessage = context.getString(StringIds.sizeLimitReached);
                return false;
            }
            if (manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_HEWLETT && isImageJob()) {
                prepareImageFiles();
            }
            // The subscription is tried before the files are sent. Without a server connection,
            // subscribed is false and no monitor starts, but the job is still sent.
            boolean subscribed = server != null && finder.subscribeToEvents(server);
            String jobId = finder.sendFileList(settings, files);
            // A job id of "-1" is treated as a failed send.
            if ("-1".equals(jobId)) {
                errorMessage = context.getString(StringIds.print_failed);
                return false;
            }
            event = event.setAction("success");
            // Read after prepareImageFiles may have replaced the images with the PDF; in that case
            // this reports "pdf".
            BaseActivity.sendPrintAnalytics(isImageJob() ? "Image" : "pdf");
            // A task cancelled while sending still returns true. AsyncTask then calls onCancelled
            // instead of onPostExecute, and onCancelled stops any monitor started here.
            if (subscribed && !isCancelled()) {
                monitor = new PrintJobMonitor(uiHandler, server, jobId, new StringResolver(jobStateNames()));
                monitor.start();
            }
            return true;
        } catch (RequestException e) {
            // The text after the colon comes from the string resource that the request error
            // carries.
            errorMessage = context.getString(StringIds.print_failed) + ": " + context.getString(e.getRequestError().getTextResourceId());
        } catch (Exception e) {
            FileUtils.logWithCaller(e.toString());
            errorMessage = context.getString(StringIds.print_failed) + ": " + e.getMessage();
        } finally {
            finder.close();
            analytics.send(event.build());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        finished = true;
        running = false;
        // Unless the user chose to keep it, the stored password of the current user is overwritten
        // with an empty one after each finished job on a device that needs a password. A cancelled
        // task skips this.
        if (!keepCredentials && device.isPasswordRequired()) {
            CredentialStore.savePassword(context, AppUtils.getUsername(context), "");
        }
        if (sent) {
            notifier.showCompleted();
        } else {
            notifier.showError(errorMessage);
        }
        listener.onPrintFinished();
    }

    @Override
    protected void onCancelled(Boolean sent) {
        cleanUp();
        notifier.showCancelled();
    }

    /** Stops following the job. */
    protected void cleanUp() {
        running = false;
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }

    protected int getCopies(PrintSettings settings) {
        // A stored copy count of 0 or less is reported and sent as 1.
        return Math.max(1, settings.getCopies());
    }

    private boolean isImageJob() {
        // Only the first file's extension decides: "scan.JPG" counts as an image and a PNG does
        // not. The list must not be empty here.
        String extension = FileUtils.getExtension(files.get(0).getName());
        return extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg");
    }

    /** Puts the images into one PDF (TempHP.pdf), for printers that take no JPEG. */
    protected void prepareImageFiles() throws Exception {
        PDFDocument document = new PDFDocument();
        // Image i becomes page i, so the PDF keeps the order of the list.
        for (int i = 0; i < files.size(); i++) {
            document.insertImage(files.get(i), i);
        }
        File pdf = new File(Constants.StoragePaths.hiddenEbridgeDir, "TempHP.pdf");
        document.save(pdf.getAbsolutePath());
        document.close();
        // From here on the task sends only the PDF, and files.get(0) names it.
        files.clear();
        files.add(pdf);
    }

    private HashMap<String, String> jobStateNames() {
        // Maps job state names to the localized texts that the StringResolver hands to the monitor
        // for the status line.
        HashMap<String, String> names = new HashMap<>();
        names.put("Started", context.getString(StringIds.jobStateStarted));
        names.put("Pending", context.getString(StringIds.jobStatePending));
        names.put("Pending-Held", context.getString(StringIds.jobStateHeld));
        names.put("Processing", context.getString(StringIds.jobStateProcessing));
        names.put("Completed", context.getString(StringIds.jobStateCompleted));
        names.put("Aborted", context.getString(StringIds.jobStateAborted));
        names.put("Canceled", context.getString(StringIds.jobStateCanceled));
        return names;
    }

    /**
     * The chosen print settings (the panel's preferences) in the PrintSettings slots that
     * PJLHelper reads: note that several slots carry another value than their name says.
     */
    protected PrintSettings getPrintSettings(MFPDetail.MFPManufacturer manufacturer) {
        // Not a copy: the PrintSettings given to the constructor is filled in and returned.
        PrintSettings s = printSettings;
        String user = AppUtils.getUsername(context);
        // A stored paper size wins over the one the preview passed in, which serves only as the
        // fallback.
        String pageSize = prefs.getString("Paper_Size", paperSize);
        s.setJobTitle(files.get(0).getName());
        s.setCopies(prefs.getInt("Copies", 1));
        s.setColorMode(prefs.getString("Color_Mode", null));
        s.setPrintMode(prefs.getString("Twin_Color", null));
        s.setPaperSize(prefs.getString("Toner_Mode", null));
        s.setLocale(prefs.getString("Print_Mode", null));
        s.setDeptCode(prefs.getString("Duplex", null));
        s.setPaperType(prefs.getString("Stapling", null));
        s.setTwinColorMode(pageSize);
        s.setCustomPaperSize(CustomPaperSize.find(pageSize, prefs));
        s.setPaperTypeName(prefs.getString("Paper_Type", null));
        s.setPageScaling(prefs.getString("Page_Scaling", null));
        s.setTonerMode(prefs.getString("Toner_Save", null));
        s.setDuplexMode(prefs.getString("Omit_Blank", null));
        // An unset Page_All counts as all pages, so with pageCount 12 the range is 1 to 12. With
        // Page_All false, Page_Start 3 and no Page_End, the range is 3 to 12.
        boolean allPages = prefs.getBoolean("Page_All", true);
        s.setAuthEnabled(!allPages);
        s.setStartPage(allPages ? 1 : prefs.getInt("Page_Start", 1));
        s.setEndPage(allPages ? pageCount : prefs.getInt("Page_End", pageCount));
        // Carries the user name only when the device has user authentication on, otherwise an
        // empty string.
        s.setSerialNumber(device.isUserAuthenticationEnabled() ? user : "");
        s.setAuthType(device.getAuthType());
        // Department and project codes are sent only when the device has them enabled, otherwise
        // empty strings.
        String deptCode = device.isDepartmentCodeEnabled() ? prefs.getString(context.getString(StringIds.key_department_code), "") : "";
        String projectCode = device.isProjectCodeEnabled() ? prefs.getString(context.getString(StringIds.key_project_code), "") : "";
        // slots: private print PIN, department code, personal authentication password, domain,
        // auth type, project code, collate, staple
        s.configure(prefs.getString(context.getString(StringIds.key_secure_pin), "1234"), deptCode,
                device.isPasswordRequired() ? CredentialStore.getStoredPassword(context, user) : "",
                prefs.getString(context.getString(StringIds.key_auth_server), device.getPrimaryAuthServer()),
                device.getAuthType(), projectCode, true, prefs.getString("Stapling", "").length() > 0);
        s.setManufacturer(manufacturer);
        return s;
    }
}
