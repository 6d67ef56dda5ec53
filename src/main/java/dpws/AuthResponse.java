package dpws;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.BaseDeviceInfo;

/**
 * The reply to Authenticate: whether the device accepted the user or code.
 */
public class AuthResponse extends BaseDeviceInfo {

    public AuthResponse(String xml) {
        super(xml);
        // A fault, or an Accepted value other than "true" in any case, counts as a rejection.
        ready = !SoapRequest.isFault(xml) && "true".equalsIgnoreCase(SoapRequest.element(xml, "Accepted"));
    }

    public boolean isSuccess() {
        return ready;
    }
}
