package scanrequest;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;
import app.dalvofen.ScanParameters;
import net.sydalor.JobResponse;

/**
 * WS-Scan CreateScanJob with the ticket made from the scan parameters; the reply gives the job id
 * and token the pages are fetched with.
 */
public class ScanJobRequest extends SoapRequest {
    private final ScanParameters parameters;

    public ScanJobRequest(String url, ScanParameters parameters) {
        super(url, SCAN_ACTION + "CreateScanJob");
        this.parameters = parameters;
    }

    @Override
    protected String getBody() {
        // The ticket is inserted as it is, without escaping, so getTicket must return well-formed
        // WS-Scan XML.
        return "<wscn:CreateScanJobRequest>" + parameters.getTicket() + "</wscn:CreateScanJobRequest>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        // The JobResponse carries the job id and token that ScanPageRequest needs.
        return new JobResponse(xml);
    }
}
