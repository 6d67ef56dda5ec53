package logging;

import timber.log.Timber;

/**
 * The app's static logging facade (also imported as {@code log.Logger} and {@code d9.Logger});
 * every call goes to Timber's planted trees.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * d and debug are the same call. message is a format string, so a literal % in it needs
     * escaping.
     */
    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    /** Logs {@code message} under {@code tag} as an error. */
    public static void errorWithTag(String tag, String message) {
        // message is passed as the argument, not as the format, so a % in it is printed as is.
        Timber.tag(tag).e("%s", message);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message) {
        Timber.e("%s", message);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void logError(String message) {
        Timber.e("%s", message);
    }

    public static void logMessage(String message) {
        // Logs at warning level, not info.
        Timber.w("%s", message);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void logThrowable(Throwable t) {
        Timber.e(t);
    }

    public static void logInterrupted(InterruptedException e) {
        Timber.w(e);
        // Sets the interrupt flag again, so callers further up still see the interruption.
        Thread.currentThread().interrupt();
    }
}
