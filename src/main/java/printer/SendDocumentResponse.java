package printer;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.BaseDeviceInfo;

/**
 * The reply to SendDocument: success, or the fault the printer gave.
 */
public class SendDocumentResponse extends BaseDeviceInfo {
    private final String fault;

    public SendDocumentResponse(String xml) {
        super(xml);
        boolean isFault = SoapRequest.isFault(xml);
        fault = isFault ? SoapRequest.faultText(xml) : "";
        ready = !isFault && xml.contains("SendDocumentResponse");
    }

    public boolean isSuccessful() {
        return ready;
    }

    public String getFault() {
        return fault;
    }
}
