package com.selletor.dse.ebridge.acme.common.evlatra;

/**
 * The JSON reply of the cloud print service to a submitted job, read with Gson. Cloud printing is
 * no longer offered by the app.
 */
public class GoogleEvlaTraJobResponse {
    /**
     * Gson fills these fields by name, so they must match the reply's JSON keys.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
