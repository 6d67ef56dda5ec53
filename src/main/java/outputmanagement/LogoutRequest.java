/*
 * Builds a Logout call to the output-management URN that carries the escaped session id; the
 * device's reply is parsed into a LogoutResponse.
 */
package outputmanagement;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;

/**
 * Ends an output-management session.
 */
public class LogoutRequest extends SoapRequest {
    private final String sessionId;

    public LogoutRequest(String sessionId) {
        super("urn:selletor:mfp:outputmanagement", VENDOR_ACTION + "Logout");
        // The id is sent as given; an empty one, which LoginResponse returns for a failed sign-in,
        // still produces a Logout body.
        this.sessionId = sessionId;
    }

    @Override
    protected String getBody() {
        return "<om:Logout><om:SessionId>" + escape(sessionId) + "</om:SessionId></om:Logout>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new LogoutResponse(xml);
    }
}
