package outputmanagement;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.PrinterSource;

/**
 * Signs in to the device's output management before a scan, with the user (and password when the
 * device asks for one) or the department and project codes; the reply gives a session id.
 */
public class LoginRequest extends SoapRequest {
    private final String user;
    private final String password;
    private final String departmentCode;
    private final String projectCode;
    private final boolean passwordRequired;

    public LoginRequest(String user, String password, String departmentCode, String projectCode, boolean passwordRequired) {
        // The request is addressed to the output-management URN, not to a device address.
        super("urn:selletor:mfp:outputmanagement", VENDOR_ACTION + "Login");
        this.user = user;
        this.password = password;
        this.departmentCode = departmentCode;
        this.projectCode = projectCode;
        this.passwordRequired = passwordRequired;
    }

    @Override
    protected String getBody() {
        // The password element is left out entirely unless passwordRequired is true. The
        // department and project codes are always sent.
        return "<om:Login><om:UserName>" + escape(user) + "</om:UserName>"
                + (passwordRequired ? "<om:Password>" + escape(password) + "</om:Password>" : "")
                + "<om:DepartmentCode>" + escape(departmentCode) + "</om:DepartmentCode>"
                + "<om:ProjectCode>" + escape(projectCode) + "</om:ProjectCode></om:Login>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new LoginResponse(xml);
    }
}
