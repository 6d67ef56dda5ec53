package com.selletor.dse.ebridge.acme.common.ws;

import app.dalvofen.EndpointInfo;
import app.dalvofen.PrinterSource;

/**
 * A WS-Discovery Probe sent directly to a device's discovery endpoint, for its print or its scan
 * service; the ProbeMatch gives the device's address.
 */
public class ProbeRequest extends SoapRequest {
    private final boolean printService;

    public ProbeRequest(boolean printService) {
        // Sent to the WS-Discovery well-known To, as a Probe is, rather than to a device address.
        super("urn:schemas-xmlsoap-org:ws:2005:04:discovery", "http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe");
        this.printService = printService;
    }

    @Override
    protected String getBody() {
        // Types names both the generic DPWS device type and the print or scan type, so only
        // devices hosting that service should match.
        return "<wsd:Probe><wsd:Types>wsdp:Device " + (printService ? "wprt:PrintDeviceType" : "wscn:ScanDeviceType")
                + "</wsd:Types></wsd:Probe>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        // The flag tells EndpointInfo which service the match was for.
        return new EndpointInfo(xml, printService);
    }
}
