/*
 * Logs each Timber call twice. The parent DebugTree writes it to logcat, then this method appends
 * a timestamped line to the file for that day, opening and closing the file again for every
 * message.
 */
package app.logging;

import android.util.Log;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Debug-build log tree: besides logcat, appends each log line to a file per day in eBRIDGE/Debug.
 */
public class FileLoggingTree extends Timber.DebugTree {

    /**
     * These letters stand for priorities 2 to 7, that is Log.VERBOSE to Log.ASSERT, and are
     * indexed by priority minus Log.VERBOSE.
     */
    private static final String LEVELS = "VDIWEA";

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, tag, message, t);
        Date now = new Date();
        File dir = new File(Constants.StoragePaths.eBridgeDir, "Debug");
        dir.mkdirs();
        // One Date feeds both the file name and the line's time, so a line logged at midnight
        // lands in the file of its own date.
        File file = new File(dir, new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(now) + ".log");
        // For example, Log.WARN (5) gives index 3, which is 'W'. A priority outside 2 to 7 is
        // written as '?'.
        char level = priority >= Log.VERBOSE && priority <= Log.ASSERT ? LEVELS.charAt(priority - Log.VERBOSE) : '?';
        // Append mode keeps the earlier lines of the same day.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now))
                    .append(' ').append(level).append('/').append(tag).append(": ").append(message).append('\n');
        } catch (IOException e) {
            // A failed write is reported to logcat and not thrown to the caller.
            Log.e("FileLoggingTree", "Failed to write the debug log", e);
        }
    }
}
