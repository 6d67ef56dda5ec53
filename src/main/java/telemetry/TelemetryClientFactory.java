/*
 * Creates the zap client that the telemetry API connects through, passing the context, looper,
 * settings, options and callbacks unchanged to zap's constructor.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zap;

/**
 * Builds the service client for TELEMETRY_API. The options object is cast to TelemetryLoggingOptions, so any other
 * type throws ClassCastException.
 */
final class TelemetryClientFactory extends Api.AbstractClientBuilder {
    /**
     * Package-private, so only classes in the telemetry package, such as TelemetryClient's static
     * block, can create the factory.
     */
    TelemetryClientFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object o,
            ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        TelemetryLoggingOptions telemetryOptions = (TelemetryLoggingOptions) o;
        return new zap(context, looper, clientSettings, telemetryOptions, callbacks, failedListener);
    }
}
