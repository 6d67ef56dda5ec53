package share;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import app.evlatra.AppUtils;

public class FileShareHelper {

    /**
     * Hands the files (documents and their ReRite configs) to the share target named in the
     * settings, through the app's FileProvider. With no target set, the user picks one.
     */
    public static void shareFiles(Context context, String shareTargetPackage, ArrayList<File> fileList) {
        Intent shareIntent = AppUtils.createShareIntent(context, fileList);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (shareTargetPackage == null || shareTargetPackage.isEmpty()) {
            shareIntent = Intent.createChooser(shareIntent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            shareIntent.setPackage(shareTargetPackage);
        }
        context.startActivity(shareIntent);
    }

}
