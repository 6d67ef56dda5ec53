/*
 * Records, rather than enforces, the platform's verdict on a server certificate chain.
 * checkServerTrusted stores the first certificate, asks the default trust manager built in the
 * constructor, and sets a flag from the outcome without throwing. getLastCertificate and isTrusted
 * report the most recent check, and each new check overwrites both.
 */
package app.dalvofen;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import logging.Logger;

public class ServerCertTrustManager implements X509TrustManager {

    X509Certificate lastCertificate;
    /**
     * Starts true, so isTrusted reports false before any chain has been checked.
     */
    private Boolean untrusted = true;
    X509TrustManager defaultManager;

    public ServerCertTrustManager()
    {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            defaultManager = (X509TrustManager)factory.getTrustManagers()[0];
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }
    public X509Certificate getLastCertificate()
    {
        return lastCertificate;
    }
    public Boolean isTrusted()
    {
        return !untrusted;
    }
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        // Client certificates are not checked.
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) {
        // The first entry is kept even when validation fails, so it can still be inspected
        // afterwards.
        lastCertificate = certs[0];
        try {
            defaultManager.checkServerTrusted(certs, authType);
            untrusted = false;
        }
        catch (CertificateException e) {
            untrusted = true;
            Logger.logException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
