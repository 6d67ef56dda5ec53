/*
 * Apache HttpClient SSL socket factory that overrides only the two createSocket methods the
 * connection manager calls, delegating both to the SSLContext held in sslContext. sslContext must
 * be set before a socket is created.
 */
package com.selletor.dse.ebridge.acme.common.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * This SSLSocketFactory just mixin the minimal methods for org.apache.http.conn.ClientConnectionManager of SSLSocketFactory
 */
public class SimpleSSLSocketFactory extends SSLSocketFactory {
    SSLContext sslContext;

    // 最低限の設定だけ行う
    protected SimpleSSLSocketFactory() throws java.security.GeneralSecurityException {
        // A null KeyStore is passed up only to satisfy the parent constructor; sockets come from
        // sslContext instead.
        super((KeyStore) null);
    }

    // SSLSocketを返す
    @Override
    public Socket createSocket() {
        try {
            // createSocket() cannot declare IOException, so rethrowUnchecked throws the same
            // checked exception without wrapping, using an erased generic cast.
            return sslContext.getSocketFactory().createSocket();
        } catch (final IOException e) {
            // rethrow the checked exception without declaring it
            throw rethrowUnchecked(e);
        }
    }

    // SSLSocketを返す
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
            throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
