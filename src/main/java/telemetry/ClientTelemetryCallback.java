package telemetry;

import d2.f_2;

import k1.i_2;

import l1.u_2;

/**
 * Runs against the connected client. It sends the stored request through the service and then
 * completes the task with null.
 */
public final class ClientTelemetryCallback implements i_2 {
    public final u_2 request;

    public ClientTelemetryCallback(u_2 request) {
        this.request = request;
    }

    @Override
    public final void a(Object telemetryClient, Object taskCompletionSource) {
        u_2 request = this.request;
        l1.c_2 client = (TelemetryServiceClient) telemetryClient;
        f_2 completionSource = (f_2) taskCompletionSource;
        int i = TelemetryClient.DEFAULT_FLAGS;
        ((TelemetryService) client.D()).log(request);
        // Reached only if log returns without throwing.
        completionSource.c(null);
    }
}
