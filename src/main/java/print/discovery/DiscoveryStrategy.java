package print.discovery;

import android.print.PrinterId;

import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;

import print.service.PrinterInfo2;

/**
 * One way of finding printers on the network for the discovery session.
 */
public interface DiscoveryStrategy {

    void startDiscovery();

    void stopDiscovery();

    /** Resolves a found printer's connection and reports it through onPrinterResolved. */
    void startTracking(PrinterId printerId);

    /** A printer the session now lists. */
    void addPrinter(PrinterInfo2 printer);

    void removePrinter(PrinterId printerId);

    DiscoveryProtocol getProtocol();
}
