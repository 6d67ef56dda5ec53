package com.selletor.dse.ebridge.acme.common.capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A <code>BroadcastReceiver</code> implementation for receiving operation results.
 */
public abstract class OperationResultReceiver extends BroadcastReceiver {

    /**
     * Called when an operation completes.
     *
     * @param result {@code true} if the operation succeeded, {@code false} otherwise.
     * @param outputFilePath The path to file
     */
    public abstract void onResult(final boolean result, final String outputFilePath);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing code defaults to -1, which counts as a failure.
        final int resultCode = intent.getIntExtra("outputResultCode", -1);
        final String filePathOutput = intent.getStringExtra("filePathOutput");

        // A response without a request ID is treated as a failure
        final String responseRequestId = intent.getStringExtra("requestId");
        // Returning here skips unregisterReceiver, so the receiver stays registered and can take a
        // later broadcast.
        if (responseRequestId == null) {
            onResult(false, "");
            return;
        }

        if (resultCode != 0) {
            onResult(false, "");
        } else {
            // On success the path may still be null if the extra was absent.
            onResult(true, filePathOutput);
        }

        // One result per registration: the receiver removes itself after handling a reply that
        // carries a request ID.
        context.unregisterReceiver(this);
    }
}
