package printer;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.BaseDeviceInfo;

/**
 * The reply to CreatePrintJob: the new job's id, or the fault the printer gave.
 */
public class CreateJobResponse extends BaseDeviceInfo {
    private final String jobId;
    private final String fault;

    public CreateJobResponse(String xml) {
        super(xml);
        boolean isFault = SoapRequest.isFault(xml);
        fault = isFault ? SoapRequest.faultText(xml) : "";
        jobId = SoapRequest.element(xml, "JobId");
        ready = !isFault && !jobId.isEmpty();
    }

    public boolean isSuccessful() {
        return ready;
    }

    public String getJobId() {
        return jobId;
    }

    public String getFault() {
        return fault;
    }
}
