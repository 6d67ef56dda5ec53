package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import k1.h_2;

import l1.x_2;

/**
 * Builds the service client for TELEMETRY_API. The options object is cast to x_2, so any other
 * type throws ClassCastException.
 */
final class TelemetryClientFactory extends Api.AbstractClientBuilder {
    TelemetryClientFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, l1.d_2 clientSettings, Object o,
            k1.c_2 callbacks, h_2 failedListener) {
        x_2 telemetryOptions = (x_2) o;
        return new TelemetryServiceClient(context, looper, clientSettings, telemetryOptions, callbacks, failedListener);
    }
}
