package dpws;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;

/**
 * Asks the device whether a user and password (user authentication) or a department code
 * (community) are accepted, before a job is sent to it.
 */
public class AuthRequest extends SoapRequest {
    private final String user;
    private final String password;
    private final String community;
    private final boolean userAuthentication;

    /**
     * community carries the department code.
     */
    public AuthRequest(String user, String password, String address, String community, boolean userAuthentication) {
        super(address, VENDOR_ACTION + "Authenticate");
        this.user = user;
        this.password = password;
        this.community = community;
        this.userAuthentication = userAuthentication;
    }

    @Override
    protected String getBody() {
        // Only one kind of credential is sent: user and password when userAuthentication is true,
        // otherwise the department code. The unused fields are ignored.
        return "<om:Authenticate>" + (userAuthentication
                ? "<om:UserName>" + escape(user) + "</om:UserName><om:Password>" + escape(password) + "</om:Password>"
                : "<om:DepartmentCode>" + escape(community) + "</om:DepartmentCode>") + "</om:Authenticate>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new AuthResponse(xml);
    }
}
