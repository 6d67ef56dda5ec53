package com.selletor.dse.ebridge.acme.common.network;

/**
 * Checked exception carrying only a detail message; no cause is chained.
 */
public class ClientErrorException extends Exception {


    /**
     * Constructs a <code>ClientErrorException</code> with the specified detail message.
     */
    public ClientErrorException(String msg) {
        super(msg);
    }

    private static final long serialVersionUID = -3017683926263584930L;

}
