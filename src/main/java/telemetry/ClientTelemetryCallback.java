/*
 * Remote call that sends one TelemetryData record through the connected telemetry service, then
 * completes the task with null.
 */
package telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ClientTelemetryCallback implements RemoteCall {
    /**
     * The record handed to zae; set once by the constructor.
     */
    public final TelemetryData request;

    public ClientTelemetryCallback(TelemetryData request) {
        this.request = request;
    }

    /**
     * The two Object arguments must be a zap client and a TaskCompletionSource, or the casts throw
     * ClassCastException. setResult runs only after zae returns, so a RemoteException from zae
     * propagates and leaves the task uncompleted.
     */
    @Override
    public final void accept(Object telemetryClient, Object taskCompletionSource) throws RemoteException {
        TelemetryData request = this.request;
        BaseGmsClient client = (zap) telemetryClient;
        TaskCompletionSource completionSource = (TaskCompletionSource) taskCompletionSource;
        int i = TelemetryClient.DEFAULT_FLAGS;
        ((zai) client.getService()).zae(request);
        completionSource.setResult(null);
    }
}
