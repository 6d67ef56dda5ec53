/*
 * Callback contract a transfer uses to report start, progress and completion for a
 * TransferSession.
 */
package callback;

import ndr.io.TransferSession;

import java.io.IOException;

public interface TransferCallback {
    void onStart(TransferSession session) throws IOException;

    void onProgress(TransferSession session) throws IOException;

    void onFinish(TransferSession session) throws IOException;
}
