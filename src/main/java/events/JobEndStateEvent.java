package events;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

/**
 * A WS-Print JobEndStateEvent pushed by the printer: the job and the state it ended in
 * (Completed, Aborted, Canceled).
 */
public class JobEndStateEvent {
    private final String jobId;
    private final String jobState;

    public JobEndStateEvent(String soapMessage) {
        jobId = SoapRequest.element(soapMessage, "JobId");
        // The end state is read from the JobCompletedState element.
        jobState = SoapRequest.element(soapMessage, "JobCompletedState");
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobState() {
        return jobState;
    }
}
