package credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import auth.AuthApi.Settings;

import client.ClientConfig;
import client.ServiceClient;

/**
 * Binder client for the credentials service; every instance carries its own newly generated token.
 */
public final class CredentialsClient extends ServiceClient {
    private final Settings clientSettings;

    public CredentialsClient(Context context, Looper looper, ClientConfig config,
                             Settings settings, com.google.android.gms.common.api.d_2.a_2 connectionCallbacks,
                             com.google.android.gms.common.api.d_2.b_2 failedListener) {

        super(context, looper, 68, config, connectionCallbacks, failedListener);
        // A null settings falls back to Settings.DEFAULT before the token is set.
        Settings.Builder builder = new Settings.Builder(settings == null ? Settings.DEFAULT : settings);
        builder.setToken(TokenGenerator.generateToken());
        clientSettings = new Settings(builder);
    }

    @Override
    protected final Bundle getExtraArgs() {
        // The settings built in the constructor are sent to the service as the extra arguments.
        return clientSettings.toBundle();
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor passed to queryLocalInterface in createServiceInterface.
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 0xc35000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // A null binder gives null. An in-process object of the proxy type is used directly; any
        // other binder is wrapped in a new proxy.
        CredentialsServiceProxy service;

        if (binder == null)
            service = null;
        else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
            if (localInterface instanceof CredentialsServiceProxy)
                service = (CredentialsServiceProxy) localInterface;
            else
                service = new CredentialsServiceProxy(binder);
        }
        return service;
    }
}
