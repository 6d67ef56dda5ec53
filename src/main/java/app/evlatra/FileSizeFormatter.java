/*
 * Formats a byte count with 1024-based units and at most two decimals: 1536 gives "1.5 KB" and 500
 * gives "500 Bytes".
 */
package app.evlatra;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    /**
     * This field is shared by all calls and overwritten by each one.
     */
    private static double value = -1.0;

    public static String formatSize(long fileSize) {
        String sizeMeasure = null;
        DecimalFormat df = new DecimalFormat("#.##");
        value = (double)fileSize;
        if (value >= 1.073741824E9D) {
            value = value / 1.073741824E9D;
            sizeMeasure = df.format(value) + " GB";
        } else if (value >= 1048576.0D) {
            value = value / 1048576.0D;
            sizeMeasure = df.format(value) + " MB";
        } else if (value >= 1024.0D) {
            value = value / 1024.0D;
            sizeMeasure = df.format(value) + " KB";
        } else {
            sizeMeasure = df.format(value) + " Bytes";
        }

        return sizeMeasure;
    }
}
