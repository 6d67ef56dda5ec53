package app.settings;

/**
 * Status callbacks of a running scan job (ScanJobTask), implemented by the scan settings screen.
 */
public interface PrintViewCallback {
    /** The job stopped or failed: the screen goes back to its idle state. */
    void onScanIdle();

    /** The job is starting. */
    void onScanStarted();

    /** The job ended with the given error message. */
    void onScanError(String errorMessage);

    /** The job delivered its files. */
    void onFilesScanned();

    /** The job ended with the message of the given string resource. */
    void onScanMessage(int resId);
}
