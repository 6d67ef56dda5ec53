package com.selletor.dse.printservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.text.format.Formatter;
import android.widget.Toast;

import c7.Printer;
import c7.PrinterFactory;
import c7.PrintOptionsStrings;

import com.selletor.dse.ebridge.acme.common.main.BaseActivity;
import com.selletor.dse.printservice.authentication.AuthenticationType;
import com.selletor.dse.printservice.authentication.VerifyAuthentication;
import com.selletor.dse.printservice.discovery.PrinterCache;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;

import logging.Logger;

import app.evlatra.AppUtils;
import app.evlatra.CredentialStore;
import app.evlatra.PlistSettingsParser;

import print.service.PrintJobParams;
import print.service.PrinterInfo2;

import k7.PrintSettings;

import app.printer.ActivityHelper;

import m7.WsPrinter;

/**
 * {@link PrintService} subclass that directly handles the Toshiba printers.
 */
public class ToshibaPrintService extends PrintService
{
    // Modify the technology used to discover printers and print to native devices using IPP or WS
    // protocols.
    private static final DiscoveryProtocol discoveryProtocol = DiscoveryProtocol.WS;

    private Printer printer;
    private Thread printThread;

    /**
     * Runs the print job, verifying the authentication first if required, and posts the result
     * back to the UI thread.
     */
    private class PrintJobThread extends Thread implements VerifyAuthentication.AuthenticationCallback
    {

        private Context context;
        private PrintJob printJob;
        private PrintJobParams printRequest;
        // Status of the attempt
        private int attempts;
        private String password = "";
        private boolean directPrint = true;

        PrintJobThread(PrintJob printJob, PrintJobParams printRequest, Context context)
        {
            this.printJob = printJob;
            this.printRequest = printRequest;
            this.context = context;
            // -1 means no print attempt has finished yet; postResult treats any value other than
            // Successful's code (0) as a failed job.
            attempts = -1;
        }

        /**
         * Constructs a new PrintJobThread to run a print job.  This is called when one needs to
         * have authentication verified before printing.
         *
         * @param printJob the print job to run
         * @param printRequest the print request
         * @param context the context from the service
         * @param password the password to use for verification
         */
        PrintJobThread(PrintJob printJob, PrintJobParams printRequest, Context context,
                String password)
        {
            this(printJob, printRequest, context);
            this.password = password;
            // Credentials must be verified first; run only prints after an
            // onSnmpResult or onAuthResult callback reports SUCCESS.
            this.directPrint = false;
        }

        @Override
        public void run()
        {
            AuthenticationType type = printRequest.getAuthenticationType();
            SharedPreferences settings = context.
                    getSharedPreferences("PreferenceFileName", Context.MODE_PRIVATE);

            if (directPrint)
            {
                // Users have gotten through the authentication already
                startPrinting();
            }
            else
            {
                // Users still need to verify
                if (type == AuthenticationType.DEPARTMENT_CODE)
                {
                    // If using the Department Code, use the code as the ID & send to the WS
                    // verifier to attempt to verify whether the authentication will be allowed or
                    // not.
                    String departmentCode = settings.getString(context.getString(PrintOptionsStrings.prefDepartmentCodePin),
                            "");
                    VerifyAuthentication verifyAuth;
                    // The SNMP flags pass the printer address instead of the password; SNMP-first
                    // takes precedence when both flags are set.
                    if (printRequest.isCheckSnmpFirst())
                    {
                        verifyAuth = new VerifyAuthentication(this, departmentCode,
                                printRequest.getAddress(), true, false);
                    }
                    else if (printRequest.isCheckSnmpSecond())
                    {
                        verifyAuth = new VerifyAuthentication(this, departmentCode,
                                printRequest.getAddress(), false, true);
                    }
                    else
                    {
                        verifyAuth = new VerifyAuthentication(this, departmentCode,
                                password, false, false);
                    }
                    verifyAuth.execute();
                }
                else
                {
                    // Else, get the saved user name & get back the password from the credential
                    // store and use them & give them to the WS verifier to attempt to verify
                    // whether the authentication will be allowed or not.
                    String userName = settings.getString(context.getString(PrintOptionsStrings.prefUserName),
                            "AndroidUser");
                    // An empty stored name is treated like a missing one, so the credential lookup
                    // always uses a non-empty user name.
                    if (userName.isEmpty())
                    {
                        userName = "AndroidUser";
                    }
                    String pwd = CredentialStore.getStoredPassword(context, userName);

                    VerifyAuthentication verifyAuth = new VerifyAuthentication(this, userName,
                            pwd, printRequest.getCommunity(), password);
                    verifyAuth.execute();

                }
            }
        }

        private void startPrinting()
        {
            // Printing runs on yet another thread, so this thread or the verification callback
            // returns without waiting for the job.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (printer == null)
                    {
                        // Only called for its side effect of creating printer; the discovery
                        // session it returns is discarded.
                        onCreatePrinterDiscoverySession();
                    }

                    // Attempt to print and wait for the result of the attempt.
                    if (printer != null)
                    {
                        attempts = printer.checkAttempts(printRequest);
                    }

                    // A positive count is turned into 0 (Successful) here, and the cached printer
                    // entry is rebuilt with normalised primary and secondary addresses.
                    if (attempts > 0)
                    {
                        attempts = 0;
                        PrinterCache cache = PrinterCache.getInstance(ToshibaPrintService.this);

                        // Get the declared printer & attempt to redo the connection.
                        PrinterInfo2 oldPrinter = cache.getPrinter(printRequest.getAddress());

                        if (oldPrinter != null)
                        {
                            // Remove the declared printer from 'storage' & give it a new
                            // connection.
                            cache.removePrinter(printRequest.getAddress());

                            // Normalize the secondary & primary URLs
                            oldPrinter.updateConnection(
                                    AppUtils.normalizeUrl(oldPrinter.getAddress()),
                                    oldPrinter.getCommunity(),
                                    AppUtils.normalizeUrl(oldPrinter.getContactPath()),
                                    oldPrinter.getSecondaryCommunity());
                            // Removed and added again rather than edited in place, so the cache
                            // stores the entry with its updated connection.
                            cache.addPrinter(oldPrinter);
                        }
                    }
                    String message = PrintResult.getMessage(context, attempts);
                    // Updates the UI with the print result from the attempt
                    postResult(message);

                }
            }).start();
        }

        /**
         * Called after verifying the department code credentials. If the verification succeeded,
         * printing is started; otherwise the failure is posted to the user.
         *
         * @param result the result of the verification
         * @param community the department code ID
         */
        @Override
        public void onSnmpResult(VerifyAuthentication.Result result, String community)
        {
            // Result of Verification is OK
            if (result == VerifyAuthentication.Result.SUCCESS)
            {
                // Attempt to print
                startPrinting();
            }
            else
            {
                postResult(getString(PrintOptionsStrings.msgPrintJobFailed));
            }
        }

        /**
         * Called after verifying the User credentials. If the verification succeeded, printing is
         * started; otherwise the failure is posted to the user.
         *
         * @param result the result of the verification
         * @param user the user name - this is ignored.
         * @param password the password - this is ignored.
         */
        @Override
        public void onAuthResult(VerifyAuthentication.Result result, String user, String password)
        {
            if (result == VerifyAuthentication.Result.SUCCESS)
            {
                // Attempt to print
                startPrinting();
            }
            else
            {
                postResult(getString(PrintOptionsStrings.msgPrintJobFailed));
            }
        }

        /**
         * Posts the result of the print job
         *
         * @param result the message to display
         */
        private void postResult(final String result)
        {
            // PrintJob methods and toasts run on the main looper, while the result arrives from a
            // worker thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checks whether the print was successful, was cancelled, or failed
                    if (printJob.isFailed() || printJob.isCancelled() ||
                            attempts != PrintResult.Successful.getCode())
                    {
                        printJob.fail(getString(PrintOptionsStrings.msgPrintJobFailed));
                    }
                    else
                    {
                        printJob.complete();
                    }
                    Logger.d("ContentValues", "Print Result: " + result);
                    showToast(result);
                }
            });
        }

        /**
         * Shows a toast with the given message; the printThread is also set to null.
         *
         * @param message the message to show
         */
        private void showToast(final String message)
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            // Clears the reference so a later cancel request does not interrupt a finished thread.
            printThread = null;
        }

        /**
         * This function is called when the authentication verification starts.
         */
        @Override
        public void onVerifyStarted()
        {
            // Do nothing.
        }
    }

    /**
     * @return the printer used for printing.
     */
    public WsPrinter getPrinter()
    {
        return (WsPrinter) printer;
    }

    /**
     * Creates the printer for the selected discovery protocol and a matching
     * PrinterDiscoverySession.
     *
     * @return PrinterDiscoverySession object to discover the possible print devices
     *
     * @see android.printservice.PrinterDiscoverySession
     */
    @Override
    protected android.printservice.PrinterDiscoverySession onCreatePrinterDiscoverySession()
    {
        Logger.d("onCreatePrinterDiscoverySession");
        android.printservice.PrinterDiscoverySession session;

        try
        {
            // discoveryProtocol is a constant, so this choice is fixed at build time; the printer
            // type and the session kind must match.
            if (discoveryProtocol == DiscoveryProtocol.IPP)
            {
                printer = PrinterFactory.create("IPP");
                session = PrinterDiscoverySession.createNsdSession(this);
            }
            else
            {
                printer = PrinterFactory.create("WS");
                // Set the printer's authentication/access/security settings, as required
                PlistSettingsParser settings = AppUtils.openKeyStore(this);
                ((WsPrinter) printer).setSettings(settings);

                session = PrinterDiscoverySession.createWsSession(this);
            }
        }
        catch (Exception e)
        {
            Logger.errorWithTag("ContentValues", "onCreatePrinterDiscoverySession: " + e);
            // Fall back to a WS discovery session
            session = PrinterDiscoverySession.createWsSession(this);
        }

        return session;
    }

    /**
     * This function is called when a print job is queued; it starts the print job.
     *
     * @param printJob PrintJob object containing the print job request
     *
     * @see android.printservice.PrintJob
     */
    @Override
    protected void onPrintJobQueued(PrintJob printJob)
    {
        // Jobs that are no longer queued are ignored; every queued job is either handed to a
        // PrintJobThread or cancelled at the end.
        if (printJob.isQueued())
        {
            // Mark the print job as started.
            printJob.start();

            // Get the printer & establish the location of it.
            PrinterId printerId = printJob.getInfo().getPrinterId();
            if (printerId == null)
            {
                Logger.errorWithTag("ContentValues", "Print task with null ID");
            }
            else
            {
                PrinterCache cache = PrinterCache.getInstance(this);
                // Get the address of the printer.
                PrinterInfo2 printerInfo = cache.getPrinter(printerId.getLocalId());
                if (printerInfo != null)
                {
                    // Queue the print job
                    PrintDocumentInfo info = printJob.getDocument().getInfo();

                    BaseActivity.sendPrintAnalytics(info.getName());

                    PrintAttributes printAttributes = printJob.getInfo().getAttributes();
                    printerInfo.setColorMode(printAttributes.getColorMode());
                    printerInfo.setDuplexMode(printAttributes.getDuplexMode());
                    printerInfo.setMediaSize(printAttributes.getMediaSize());
                    // Puts the entry back after copying this job's colour, duplex and media size
                    // onto it, so the cache holds the latest attributes.
                    cache.addPrinter(printerInfo);

                    // Log the print job settings.
                    logPrintJob(printJob, info);

                    SharedPreferences settings = getSharedPreferences("PreferenceFileName",
                            Context.MODE_PRIVATE);
                    String userId = settings.getString(getString(PrintOptionsStrings.prefUserName),
                            "AndroidUser");
                    if (userId.isEmpty())
                    {
                        userId = "AndroidUser";
                    }
                    String password = CredentialStore.getStoredPassword(this, userId);
                    String departmentCode = settings.getString(getString(
                            PrintOptionsStrings.prefDepartmentCode), "");
                    String dpCodePin = settings.getString(getString(PrintOptionsStrings.prefDepartmentCodePin),
                            "");
                    // If no PIN is stored, the default "1234" is used.
                    String pin = settings.getString(getString(PrintOptionsStrings.prefPin), "1234");

                    // Get the device's IP address.
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    String ipAddress = Formatter.formatIpAddress(
                            wm.getConnectionInfo().getIpAddress());

                    // Get the app name & version.
                    String appName = "";
                    String versionName;

                    try
                    {
                        PackageManager pm = getPackageManager();
                        PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
                        versionName = pInfo.versionName;
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        Logger.errorWithTag("ContentValues", "Can't get version name with this package name: " + e);
                        // "1.0" is used when the package cannot be found, so appName is always the
                        // label, a space and a version.
                        versionName = "1.0";
                    }

                    appName += getResources().getString(PrintOptionsStrings.appNameLabel) +
                            " " + versionName;

                    // Get the printer settings
                    PrintSettings setting = printerInfo.getSelectedOptions();

                    // Tracking the reserve print mode value
                    IPPPrinterAttribute.PrintMode printMode = ActivityHelper.getPrintMode(setting, this);

                    // Tracking the copies value
                    int copies = ActivityHelper.getDuplexMode(setting, printJob.getInfo(), this);

                    // Tracking the staple value
                    IPPPrinterAttribute.Staple staple = ActivityHelper.getStaple(setting, this);

                    // Tracking the toner save value
                    IPPPrinterAttribute.TonerMode tonerMode = ActivityHelper.getTonerMode(setting, this);

                    PrintJobParams printRequest = new PrintJobParams(printerInfo, printJob, info,
                            userId, password, departmentCode, dpCodePin, pin, printMode, copies,
                            staple, tonerMode, ipAddress, appName);

                    AuthenticationType authType = printerInfo.getAuthType();
                    // Printers flagged to skip authentication print directly even when an
                    // authentication type is set.
                    if (authType != AuthenticationType.NONE && !printerInfo.isSkipAuthentication())
                    {
                        // The credentials need to be verified before printing.
                        printThread = new PrintJobThread(printJob, printRequest, this,
                                printerInfo.getPassword());
                    }
                    else
                    {
                        // No verification needed; print directly.
                        printThread = new PrintJobThread(printJob, printRequest, this);
                    }

                    printThread.start();
                    // Returns here so that only jobs with no printer ID or no cached printer reach
                    // the cancel below.
                    return;
                }
                else
                {
                    Logger.errorWithTag("ContentValues", "Target printer not found in cache");
                }
            }
            printJob.cancel();
        }
    }

    /**
     * Request that the print service cancel the specified print job.  Attempt to stop the
     * print job by interrupting the print thread running the print job, if thread started.  After
     * that, the print job is canceled if it is queued or blocked.
     *
     * @param printJob  PrintJob object containing the printjob request with the job ID and the
     *                  printer ID
     *
     * @see android.printservice.PrintJob
     */
    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob)
    {
        // STOP THE PRINT TASK if possible
        Thread thread = printThread;
        if (thread != null)
        {
            // Interrupting only stops work that checks for interrupts; the inner printing thread
            // started by startPrinting is not interrupted.
            thread.interrupt();
        }

        // Started jobs are left for postResult, which fails them because isCancelled or isFailed
        // is checked there.
        if (printJob.isQueued() || printJob.isBlocked())
        {
            printJob.cancel();
        }
    }

    /**
     * Logs the print job settings chosen before printing: name, page count, color mode, media
     * size and duplex mode.
     *
     * @param printJob PrintJob object containing the printjob request with the job ID and the
     *                 printer ID
     * @param info information about the printer document requesting for printing
     *
     * @see android.printservice.PrintJob
     */
    private void logPrintJob(PrintJob printJob, PrintDocumentInfo info)
    {
        Logger.i("Queueing printjob.Name: %s\n" +
                "Pages: %s\n" +
                "Colormode: %d\n" +
                "Mediasize: %s\n",
                info.getName(),
                info.getPageCount(),
                printJob.getInfo().getAttributes().getColorMode(),
                printJob.getInfo().getAttributes().getMediaSize().toString());
        // Duplex mode is logged in a separate call, after the other attributes.
        Logger.i("Duplexmode: %d\n", printJob.getInfo().getAttributes().getDuplexMode());
    }

    /**
     * This enum represents the interpretation of the values of the result from print; defined
     * constants are Successful, Failure, AUTHENTICATION_FAILED, and UNKNOWN for the respective
     * states of the print job.  The method getMessage(Context, int) will give the string
     * associated with the result code passed in.  The method getCode() gets the result code.
     */
    private enum PrintResult
    {
        /** Successful print */
        Successful(0),
        /** Error - Print failed */
        Failure(1035),
        /** The result of authentication is no success. */
        AUTHENTICATION_FAILED(1),
        /** Unknown error */
        UNKNOWN(-1);

        private final int code;

        PrintResult(int resultCode)
        {
            this.code = resultCode;
        }

        /**
         * Gives the message describing the result of the print operation, e.g. if the print is
         * successful or not.
         *
         * @param ctx the context to get the resources
         * @param resultCode the result code of the print
         *
         * @return the message for the result code
         */
        public static String getMessage(Context ctx, int resultCode)
        {
            // Only the codes 0 and non-zero are told apart here: 0 gives the success message, any
            // other value (1035, 1 or -1) gives the failure message.
            return ctx.getString(resultCode != 0 ? PrintOptionsStrings.msgPrintResultFailed :
                        PrintOptionsStrings.msgPrintResultSuccessful);
        }

        /**
         * @return the result code
         */
        public int getCode()
        {
            return this.code;
        }
    }

}
