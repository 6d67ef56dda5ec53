/*
 * Builds a WS-Scan GetScannerElements SOAP request asking for three elements and turns the reply
 * XML into a ScannerStatusParser. SoapRequest gets the endpoint URL and the action, and the two
 * overrides supply the body and the reply parsing.
 */
package scanrequest;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;
import net.sydalor.ScannerStatusParser;

/**
 * WS-Scan GetScannerElements for the scanner's description, configuration and status, all read
 * from the one reply.
 */
public class ScannerStatusRequest extends SoapRequest {

    public ScannerStatusRequest(String url) {
        super(url, SCAN_ACTION + "GetScannerElements");
    }

    @Override
    protected String getBody() {
        // The body holds no caller data, only fixed wscn element names, so nothing here needs
        // escaping, unlike the job id and token in ScanPageRequest.
        return "<wscn:GetScannerElementsRequest><wscn:RequestedElements>"
                + "<wscn:Name>wscn:ScannerDescription</wscn:Name><wscn:Name>wscn:ScannerConfiguration</wscn:Name>"
                + "<wscn:Name>wscn:ScannerStatus</wscn:Name></wscn:RequestedElements></wscn:GetScannerElementsRequest>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new ScannerStatusParser(xml);
    }
}
