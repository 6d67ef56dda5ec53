package credentials;

import android.os.IBinder;

/**
 * Client-side proxy of the credentials service binder; requests carry the service descriptor as
 * their token.
 */
public final class CredentialsServiceProxy extends RemoteProxy {
    /**
     * The descriptor goes out as each request's interface token, so it must match the remote
     * service's descriptor exactly.
     */
    CredentialsServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
