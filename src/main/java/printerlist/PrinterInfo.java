package printerlist;

import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;

/**
 * A printer added by hand: the name the user gave it, the address it answered at, and its WS
 * endpoint. The list is kept as JSON under "add_printer_data", which the discovery session reads.
 */
public class PrinterInfo {

    private String name;
    private String address;
    private String hostName;
    private DiscoveryProtocol protocol;

    public PrinterInfo(String name, String address, String hostName, DiscoveryProtocol protocol) {
        this.name = name;
        this.address = address;
        this.hostName = hostName;
        this.protocol = protocol;
    }

    public String getName() { return name; }

    public String getAddress() { return address; }

    /** The device's endpoint. */
    public String getHostName() { return hostName; }
}
