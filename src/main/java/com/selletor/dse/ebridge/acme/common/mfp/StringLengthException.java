/*
 * A checked exception that carries only the message given by whoever throws it.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

public class StringLengthException extends Exception {
    private static final long serialVersionUID = 819061867933219317L;

    public StringLengthException(String message) {
        super(message);
    }
}
