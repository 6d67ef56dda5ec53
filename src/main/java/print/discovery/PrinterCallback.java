package print.discovery;

import android.print.PrinterId;

import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;

/**
 * What a discovery strategy reports to the discovery session.
 */
public interface PrinterCallback {

    void onPrinterFound(String name, String address, DiscoveryProtocol protocol);

    /** The printer's connection, asked for by {@link DiscoveryStrategy#startTracking}. */
    void onPrinterResolved(PrinterId printerId, String address, int port, String model, String suffix);

    void onPrinterRemoved(PrinterId printerId);
}
