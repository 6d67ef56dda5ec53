package com.selletor.dse.ebridge.acme.common.ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;

import app.dalvofen.PrinterSource;
import app.dalvofen.RemoteRequest;
import app.dalvofen.ResponseParser;
import app.dalvofen.ServerCertTrustManager;

/**
 * Sends SOAP requests over HTTP or HTTPS to one endpoint of a device (the directed discovery
 * probe, the metadata, the print service on 50082 and the scan service on 50083, the output
 * management service). Over HTTPS every server certificate is accepted for the connection, and
 * the last one is kept with whether the system trusts it, so the user can be asked.
 */
public class DPWSRequester {
    /**
     * In milliseconds: 5 s to connect, 30 s to wait for a reply.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 30000;

    private String url;
    private final int connectTimeout;
    private final int defaultReadTimeout;
    /**
     * Changed by setTimeout and restored to defaultReadTimeout by resetTimeout.
     */
    private int readTimeout;
    private final ServerCertTrustManager trustManager = new ServerCertTrustManager();
    private boolean closed;

    public DPWSRequester() {
        this(null);
    }

    public DPWSRequester(String url) {
        this(url, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public DPWSRequester(String url, int connectTimeout, int readTimeout) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.defaultReadTimeout = readTimeout;
        this.readTimeout = readTimeout;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * setUrl, setAddress, setEndpoint and setEndpointUrl all set the same field.
     */
    public void setAddress(String url) {
        this.url = url;
    }

    public void setEndpoint(String url) {
        this.url = url;
    }

    public String getEndpointUrl() {
        return url;
    }

    public void setEndpointUrl(String url) {
        this.url = url;
    }

    /** How long to wait for an answer, for example a long feeder scan. */
    public void setTimeout(int timeoutMillis) {
        this.readTimeout = timeoutMillis;
    }

    public void resetTimeout() {
        this.readTimeout = defaultReadTimeout;
    }

    public X509Certificate getServerCertificate() {
        return trustManager.getLastCertificate();
    }

    public boolean isTrusted() {
        return trustManager.isTrusted();
    }

    /** Whether the certificate the server showed is one the system trusts. */
    public boolean verifyCertificate() {
        return getServerCertificate() != null && isTrusted();
    }

    /** Usable: not closed, with an endpoint, and over HTTPS only with a trusted server. */
    public boolean isReady() {
        return !closed && url != null && (!url.toLowerCase().startsWith("https") || isTrusted());
    }

    /**
     * After close, every sendRequest throws RequestException; nothing reopens the requester.
     */
    public void close() {
        closed = true;
    }

    /**
     * Posts the request to the endpoint and returns what the request reads from the answer. A
     * device that cannot be reached (refused, unknown, no route) gives its IOException, which
     * MfpDeviceFinder reads as no device; an error status without a reply body gives a
     * RequestException; a connect timeout is a ConnectTimeoutException.
     */
    public PrinterSource sendRequest(RemoteRequest request) throws RequestException, IOException {
        if (closed || url == null) {
            throw new RequestException("No endpoint to send to");
        }
        // A request that cannot read a reply is refused before any connection is opened.
        if (!(request instanceof ResponseParser)) {
            throw new RequestException("Request has no reply reader: " + request);
        }
        HttpEntity entity = request.getEntity();
        HttpURLConnection connection = open();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (entity.getContentType() != null) {
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        }
        // With a known length, the body is streamed with that fixed length. With a negative
        // length, it is sent in 8192-byte chunks rather than buffered whole.
        if (entity.getContentLength() >= 0) {
            connection.setFixedLengthStreamingMode(entity.getContentLength());
        } else {
            connection.setChunkedStreamingMode(8192);
        }
        try {
            connection.connect();
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException("Connect to " + url + " timed out");
        }
        // try-with-resources closes the request body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            entity.writeTo(out);
        }
        int status = connection.getResponseCode();
        // For status 400 or more, the error stream is read, because its body may still hold a
        // reply for the parser.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new RequestException("HTTP " + status + " from " + url, RequestException.RequestError.MFP_REFUSED_REQUEST);
        }
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key; it is skipped.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return ((ResponseParser) request).parse(headers.toArray(new Header[0]), in);
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each HTTPS connection gets its own TLS context with trustManager, which records the
        // server certificate for getServerCertificate and isTrusted.
        if (connection instanceof HttpsURLConnection) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
            } catch (GeneralSecurityException e) {
                // A failure in the TLS setup surfaces as an IOException, like any other connection
                // failure.
                throw new IOException(e);
            }
        }
        return connection;
    }
}
