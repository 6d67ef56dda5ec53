package callbacks;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connection callbacks of a Play services client whose every member does nothing by default.
 */
public interface ClientCallbacks extends GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Empty defaults let implementers override only what they need. A failed connection is ignored
     * unless onConnectionFailed is overridden.
     */
    @Override
    default void onConnected(Bundle connectionHint) {
    }

    @Override
    default void onConnectionSuspended(int cause) {
    }

    @Override
    default void onConnectionFailed(ConnectionResult result) {
    }
}
