package c7;

import m7.WsPrinter;

/**
 * Makes the printer for a discovery protocol name.
 */
public class PrinterFactory {

    /**
     * "WS" gives the WS printer. No other protocol has a printer here, so any other name throws,
     * and the service falls back to a WS discovery session.
     */
    public static Printer create(String protocol) {
        // Exact, case-sensitive match; null also falls to the exception.
        if ("WS".equals(protocol)) {
            return new WsPrinter();
        }
        // Never returns null; callers must catch this to fall back.
        throw new IllegalArgumentException("No printer for protocol " + protocol);
    }
}
