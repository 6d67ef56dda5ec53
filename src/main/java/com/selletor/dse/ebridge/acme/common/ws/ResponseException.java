package com.selletor.dse.ebridge.acme.common.ws;

/**
 * A device's reply that cannot be read as the answer to the request sent.
 */
public class ResponseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so parse can throw it although its signature declares no exceptions.
     */
    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
