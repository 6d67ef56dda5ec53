package outputmanagement;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.BaseDeviceInfo;

/**
 * The reply to Login: the session id, empty when the sign-in failed.
 */
public class LoginResponse extends BaseDeviceInfo {
    private final String sessionId;

    public LoginResponse(String xml) {
        super(xml);
        // ready depends on the session id alone: a fault gives an empty id, and an empty id means
        // failure.
        sessionId = SoapRequest.isFault(xml) ? "" : SoapRequest.element(xml, "SessionId");
        ready = !sessionId.isEmpty();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRawResponse() {
        return address;
    }
}
