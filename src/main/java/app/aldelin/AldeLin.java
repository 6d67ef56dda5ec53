/*
 * Checks whether one fixed external package is installed and enabled, then opens it or shows a
 * short toast saying which check failed. When launchEbpcEntry gets a non-empty path, it shares
 * that one file with the package; otherwise it starts the package's launch activity. openInStore
 * sends the user to the package's store listing, trying the market scheme first and the web page
 * second. All members are static and hold no state.
 */
package app.aldelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import app.evlatra.AppUtils;
import app.evlatra.FileUtils;

public class AldeLin {
    /**
     * Package name used by every lookup, intent and store link in this class.
     */
    private static final String EBPC_ENTRY_PACKAGE = "jp.co.toshibatec.pcode_6B000001117.e_bridge_print___capture_entry";

    public static void openInStore(Activity activity) {
        try {
            // The market scheme needs a store app to handle it; if none does,
            // ActivityNotFoundException sends the user to the https listing for the same id
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + EBPC_ENTRY_PACKAGE)));
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + EBPC_ENTRY_PACKAGE)));
        }
    }

    private static boolean isEbpcEntryAppEnabled(Context context) {
        try {
            android.content.pm.ApplicationInfo ai = context.getPackageManager().getApplicationInfo(EBPC_ENTRY_PACKAGE, 0);
            // An app that is installed but disabled resolves here with enabled false, so this
            // check is separate from the install check.
            return ai != null && ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isEbpcEntryAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The returned info is ignored; the call only serves as a presence test, because it
            // throws NameNotFoundException when the package is absent.
            @SuppressWarnings("unused")
            final PackageInfo packageInfo = pm.getPackageInfo(EBPC_ENTRY_PACKAGE, PackageManager.GET_ACTIVITIES);
            FileUtils.logWithCaller("isEbpcEntryAppInstalled: package '" + EBPC_ENTRY_PACKAGE + "' is installed :)");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            FileUtils.logWithCaller("isEbpcEntryAppInstalled: package name not found; e=" + e);
            return false;
        }
    }

    public static void launchEbpcEntry(Context context, String tFilePath) {
        String errorMessage;
        if (isEbpcEntryAppInstalled(context)) {
            if (isEbpcEntryAppEnabled(context)) {
                Intent launchIntent;
                // tFilePath must be non-null, since equals is called on it. An empty string
                // selects a plain launch with no file attached.
                if (!tFilePath.equals("")) {
                    ArrayList<File> fileList = new ArrayList<>();
                    fileList.add(new File(tFilePath));

                    launchIntent = AppUtils.createShareIntent(context, fileList);
                    // Restricting the intent to one package keeps the share from resolving to any
                    // other app that accepts the same content.
                    launchIntent.setPackage(EBPC_ENTRY_PACKAGE);
                    // NEW_TASK allows starting from a non-Activity context, and together with
                    // CLEAR_TASK it replaces any existing task of the target app, so the shared
                    // file starts in a fresh screen.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    launchIntent = context.getPackageManager().getLaunchIntentForPackage(EBPC_ENTRY_PACKAGE);
                }
                context.startActivity(launchIntent);
                return;
            } else {
                errorMessage = "eBPC-Entry app is not enabled.";
            }
        } else {
            errorMessage = "eBPC-Entry app is not installed.";
        }

        // Reached only through the two failure branches, because the launch path returns right
        // after startActivity.
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
