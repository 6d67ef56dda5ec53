package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;

import d2.e_2;

import l1.u_2;
import l1.w_2;
import l1.x_2;

public final class TelemetryClient extends GoogleApi<x_2> implements w_2 {
    private static final Api.ClientKey<TelemetryServiceClient> CLIENT_KEY;
    private static final Api.AbstractClientBuilder<TelemetryServiceClient, x_2> CLIENT_FACTORY;
    private static final Api<x_2> TELEMETRY_API;
    public static final int DEFAULT_FLAGS;

    static {
        // The factory and key must exist before the Api is constructed, because the Api takes
        // both.
        CLIENT_KEY = new Api.ClientKey<>();
        CLIENT_FACTORY = new TelemetryClientFactory();
        TELEMETRY_API = new Api<>("ClientTelemetry.API", CLIENT_FACTORY, CLIENT_KEY);
        DEFAULT_FLAGS = 0;
    }

    public TelemetryClient(Context context, x_2 telemetryOptions) {
        super(context, TELEMETRY_API, telemetryOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Each call builds a new task that runs ClientTelemetryCallback with the request. Missing
     * features are not resolved automatically.
     */
    @Override
    public final e_2<Void> a(u_2 request) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(v1.d_2.a);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new ClientTelemetryCallback(request));
        return e(builder.build());
    }
}
