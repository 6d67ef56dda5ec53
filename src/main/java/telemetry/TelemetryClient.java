/*
 * Google Play services API client that logs TelemetryData records. The static block registers one
 * Api named ClientTelemetry.API, pairing TelemetryClientFactory with a client key, and every
 * instance is built against it with default settings. log wraps the record in a
 * ClientTelemetryCallback inside a TaskApiCall and submits it as a best-effort write, returning
 * that write's Task.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.internal.base.zad;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    private static final Api.ClientKey<zap> CLIENT_KEY;
    private static final Api.AbstractClientBuilder<zap, TelemetryLoggingOptions> CLIENT_FACTORY;
    private static final Api<TelemetryLoggingOptions> TELEMETRY_API;
    public static final int DEFAULT_FLAGS;

    static {
        CLIENT_KEY = new Api.ClientKey<>();
        CLIENT_FACTORY = new TelemetryClientFactory();
        TELEMETRY_API = new Api<>("ClientTelemetry.API", CLIENT_FACTORY, CLIENT_KEY);
        DEFAULT_FLAGS = 0;
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions telemetryOptions) {
        super(context, TELEMETRY_API, telemetryOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData request) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        // The call declares the zad.zaa features and, because of the next line, does not
        // auto-resolve them if the service lacks them.
        builder.setFeatures(zad.zaa);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new ClientTelemetryCallback(request));
        return doBestEffortWrite(builder.build());
    }
}
