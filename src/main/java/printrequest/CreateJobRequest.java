package printrequest;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrintSettings;
import app.dalvofen.PrinterSource;
import printer.CreateJobResponse;

/**
 * WS-Print CreatePrintJob: a job with the title and copies of the settings; the job's own options
 * travel in the PJL header of each document.
 */
public class CreateJobRequest extends SoapRequest {
    private final PrintSettings settings;

    public CreateJobRequest(String url, PrintSettings settings) {
        super(url, PRINT_ACTION + "CreatePrintJob");
        this.settings = settings;
    }

    @Override
    protected String getBody() {
        return "<wprt:CreatePrintJobRequest><wprt:PrintTicket><wprt:JobDescription>"
                + "<wprt:JobName>" + escape(settings.getJobTitle()) + "</wprt:JobName>"
                + "<wprt:JobOriginatingUserName>" + escape(settings.getSerialNumber()) + "</wprt:JobOriginatingUserName>"
                + "</wprt:JobDescription><wprt:JobProcessing><wprt:Copies>" + settings.getCopies() + "</wprt:Copies>"
                + "</wprt:JobProcessing></wprt:PrintTicket></wprt:CreatePrintJobRequest>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new CreateJobResponse(xml);
    }
}
