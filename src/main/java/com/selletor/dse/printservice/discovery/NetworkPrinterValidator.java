/*
 * Declares a checked exception, created through an outer validator instance, that carries a
 * message about an invalid printer.
 */
package com.selletor.dse.printservice.discovery;

public class NetworkPrinterValidator {

    public class InvalidPrinterException extends Exception {
        public InvalidPrinterException(final String message) {
            super(message);
        }
    }
}
