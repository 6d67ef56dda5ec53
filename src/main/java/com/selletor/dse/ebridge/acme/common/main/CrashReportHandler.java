package com.selletor.dse.ebridge.acme.common.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class to catch any unhandled exceptions that might be causing the application crash
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashReportHandler.class.getSimpleName();

    //CrashReportHandler object reference
    private final Context context;

    /**
     * Constructor for the class
     *
     * @param context of the MainActivity
     */
    public CrashReportHandler(Context context) {
        this.context = context;
    }

    /**
     * Method = called when the crash occurs and writes the crash report
     * @param crashReport is the crash message to be saved
     */
    private void saveCrashReport(String crashReport) {
        FileWriter fw;
        try {
            // Reports go to a fixed folder under external storage, which is created on first use.
            File dir = new File(Constants.StoragePaths.externalDir, "EBPC_Crash_Reports");
            if (!dir.exists())
                dir.mkdirs();
            // A second-resolution timestamp names the file, so two crashes within one second write
            // to the same name.
            String filename = (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US)).format(new Date())+".txt";
            File crashReportFile = new File(dir, filename);
            fw = new FileWriter(crashReportFile);
            fw.append(crashReport);
            fw.flush();
            fw.close();
        } catch (Exception e) {
            // Any failure is only logged so the crash handler itself never throws.
            Log.e("ExceptionHandler", e.getMessage());
        }
    }

    /**
     * @see Thread.UncaughtExceptionHandler#uncaughtException(Thread, Throwable)
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Logger.logException(e);
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The stack trace is rendered to a string so it can be written to the report file.
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        saveCrashReport(stacktrace);

        //Intent to start the main screen again when the crash occurs.
        Intent intent = new Intent(context, MainActivity.class);
        // Relaunch the main screen flagged isCrash before the process is killed, so the user lands
        // back in the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isCrash", true);
        context.startActivity(intent);

        //finally killing the current process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
