package printrequest;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;
import printer.StatusResponse;

/**
 * WS-Print GetPrinterElements for the printer's description, configuration, capabilities and
 * status, all read from the one reply.
 */
public class StatusRequest extends SoapRequest {

    public StatusRequest(String url) {
        super(url, PRINT_ACTION + "GetPrinterElements");
    }

    @Override
    protected String getBody() {
        return "<wprt:GetPrinterElementsRequest><wprt:RequestedElements>"
                + "<wprt:Name>wprt:PrinterDescription</wprt:Name><wprt:Name>wprt:PrinterConfiguration</wprt:Name>"
                + "<wprt:Name>wprt:PrinterCapabilities</wprt:Name><wprt:Name>wprt:PrinterStatus</wprt:Name>"
                + "</wprt:RequestedElements></wprt:GetPrinterElementsRequest>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new StatusResponse(xml);
    }
}
