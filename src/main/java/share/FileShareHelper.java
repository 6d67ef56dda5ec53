package share;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class FileShareHelper {

    public static void shareFiles(Context context, String printerName, ArrayList<File> fileList) {
    }

}
