package app.settings;

/**
 * Status callbacks of a running scan job (ScanJobTask), implemented by the scan settings screen.
 */
public interface PrintViewCallback {
    /** The job stopped or failed: the screen goes back to its idle state. */
    void onPrint();

    /** The job is starting. */
    void onRetry();

    /** The job ended with the given error message. */
    void onFileSelected(String errorMessage);

    /** The job delivered its files. */
    void onCancel2();

    /** The job ended with the message of the given string resource. */
    void onPageChanged(int resId);
}
