/*
 * Turns a Logout reply into a success flag.
 */
package outputmanagement;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.BaseDeviceInfo;

/**
 * The reply to Logout.
 */
public class LogoutResponse extends BaseDeviceInfo {

    public LogoutResponse(String xml) {
        super(xml);
        // Success needs no SOAP fault and the name LogoutResponse anywhere in the text.
        ready = !SoapRequest.isFault(xml) && xml.contains("LogoutResponse");
    }

    public boolean isSuccess() {
        return ready;
    }
}
