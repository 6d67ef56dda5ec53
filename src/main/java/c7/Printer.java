package c7;

import print.service.PrintJobParams;

/**
 * A printer the print service sends its jobs to, made by {@link PrinterFactory} for the discovery
 * protocol in use.
 */
public abstract class Printer {

    /**
     * Prints the job and waits for it. Returns 0 when the first attempt got through, a positive
     * count when it took further attempts (the caller then keeps the address that worked), and a
     * negative value when the job failed.
     */
    public abstract int checkAttempts(PrintJobParams request);
}
