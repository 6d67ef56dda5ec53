package deviceoptions;

import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import com.selletor.dse.printservice.authentication.AuthenticationType;

import java.util.ArrayList;
import java.util.List;

/**
 * What a WS printer asks of a job, read from its device: the kind of authentication, the servers
 * and the output-management endpoint that verify it, and the PIN and personal-authentication
 * flags. PrinterInfo2 keeps it as its authentication info, so Gson stores it with the printer.
 */
public class DeviceOptions {

    private AuthenticationType type;
    private String serverName;
    private List<String> methods;
    private String endpoint;
    private boolean pinRequired;
    private boolean personalAuthEnabled;
    private boolean supported;

    /**
     * User authentication wins over the department code when the device has both on.
     */
    public DeviceOptions(PrintDevice device) {
        if (device.isUserAuthenticationEnabled()) {
            // Maps by constant name. A name that AuthenticationType lacks makes valueOf throw
            // IllegalArgumentException.
            type = AuthenticationType.valueOf(device.getAuthType().name());
        } else if (device.isDepartmentCodeEnabled()) {
            type = AuthenticationType.DEPARTMENT_CODE;
        } else {
            type = AuthenticationType.NONE;
        }
        // A device with no server or endpoint yields "" here rather than null.
        serverName = device.getPrimaryAuthServer() == null ? "" : device.getPrimaryAuthServer();
        // Copied, so later changes to the device's list don't show here. A null list throws
        // NullPointerException.
        methods = new ArrayList<>(device.getAuthServers());
        endpoint = device.getOutputManagementEndpoint() == null ? "" : device.getOutputManagementEndpoint();
        pinRequired = device.isPasswordRequired();
        personalAuthEnabled = device.getPersonalAuth();
        supported = device.isOutputManagementEnabled();
    }

    public AuthenticationType getType() { return type; }

    public String getServerName() { return serverName; }

    public List<String> getMethods() { return methods; }

    /** The device names no user: the user name comes from the plug-in's settings. */
    public String getUserName() { return ""; }

    /** The output-management endpoint the credentials are verified at. */
    public String getEndpoint() { return endpoint; }

    public boolean isPinRequired() { return pinRequired; }

    public boolean isPersonalAuthEnabled() { return personalAuthEnabled; }

    /** Whether the device has an output-management service to verify credentials at. */
    public boolean isSupported() { return supported; }

    /**
     * A device with only the department code counts as enabled too.
     */
    public boolean isEnabled() { return type != AuthenticationType.NONE; }
}
