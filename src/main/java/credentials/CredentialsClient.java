/*
 * Binds to the credentials service through GmsClient by supplying its descriptor, start action and
 * minimum APK version, and turns the returned binder into a CredentialsServiceProxy. The
 * constructor builds the request options once, with a freshly generated token, and
 * getGetServiceRequestExtraArgs hands their bundle to each service request.
 */
package credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth.AuthCredentialsOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CredentialsClient extends GmsClient {
    /**
     * Set only in the constructor, so each instance carries its own random token.
     */
    private final AuthCredentialsOptions clientSettings;

    public CredentialsClient(Context context, Looper looper, ClientSettings config,
                             AuthCredentialsOptions settings, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                             GoogleApiClient.OnConnectionFailedListener failedListener) {

        super(context, looper, 68, config, connectionCallbacks, failedListener);
        // A null settings falls back to the default options (zba) before the token (log session id) is set.
        AuthCredentialsOptions.Builder builder = new AuthCredentialsOptions.Builder(settings == null ? AuthCredentialsOptions.zba : settings);
        builder.zba(TokenGenerator.generateToken());
        clientSettings = new AuthCredentialsOptions(builder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return clientSettings.zba();
    }

    @Override
    protected final String getServiceDescriptor() {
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
        CredentialsServiceProxy service;

        // A null binder yields a null interface rather than a proxy.
        if (binder == null)
            service = null;
        else {
            // When the binder's local object is already a CredentialsServiceProxy it is reused;
            // any other result, including null for a remote binder, gets a new proxy over the
            // binder.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
            if (localInterface instanceof CredentialsServiceProxy)
                service = (CredentialsServiceProxy) localInterface;
            else
                service = new CredentialsServiceProxy(binder);
        }
        return service;
    }
}
