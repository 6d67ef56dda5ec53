/*
 * Holds what is known about one discovered device and answers questions about it from those
 * fields. The full constructor fills every field except renameFriendly, smbPrinterType and
 * trusted, and keeps the field defaults wherever authType, deviceStatus or authServers are null.
 * updateDevice later copies a newer query's fields onto the stored object but keeps the user's
 * rename, the NFC flag and the SMB flag. The family checks match the model string against
 * MFPDetail patterns, and the static helpers turn an SNMP number into an authentication type and
 * probe a host's model over SNMP.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A discovered multifunction device: its name, WS service endpoint and base address, maker and
 * model, what it asks of the user (department code, password, user authentication and its
 * servers), its output-management endpoint, firmware and last known status. Subclasses add the
 * print or scan capabilities. Stored by the device caches, so it is serialisable.
 */
public abstract class MFPDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type { PRINTER, SCANNER }

    public enum UserAuthenticationType { NONE, LOCAL, DOMAIN, LDAP }

    /**
     * The SNMP object isDr3LNic reads to get a host's model string.
     */
    private static final String MODEL_OID = "1.3.6.1.4.1.1129.2.3.50.1.2.4.1.3.1.1";

    private String name;
    /**
     * Empty means not renamed; see isMfpRenamed.
     */
    private String renameFriendly = "";
    private String endpoint;
    private String baseUrl;
    private String manufacturer;
    private String model;
    private boolean departmentCodeEnabled;
    private boolean passwordRequired;
    /**
     * authType, deviceStatus and authServers start as NONE, a new DeviceStatus and an empty list.
     * The full constructor keeps these defaults when it is passed null.
     */
    private UserAuthenticationType authType = UserAuthenticationType.NONE;
    private DeviceStatus deviceStatus = new DeviceStatus();
    private ArrayList<String> authServers = new ArrayList<String>();
    private String primaryAuthServer;
    private boolean addedThroughNFC;
    private String outputManagementEndpoint;
    private String firmware;
    private boolean psOptionEnabled;
    private boolean projectCodeEnabled;
    private boolean smbPrinterType;
    private boolean trusted;
    /**
     * Milliseconds since the epoch, set when the object is built and taken from the newer object
     * by updateDevice.
     */
    private long lastUpdateTimestamp;

    public MFPDevice(String name) {
        this.name = name;
        this.lastUpdateTimestamp = System.currentTimeMillis();
    }

    public MFPDevice(String name, String endpoint, String baseUrl, String manufacturer, String model,
                     boolean departmentCodeEnabled, boolean passwordRequired, UserAuthenticationType authType,
                     DeviceStatus deviceStatus, ArrayList<String> authServers, String primaryAuthServer,
                     boolean addedThroughNFC, String outputManagementEndpoint, String firmware,
                     boolean psOptionEnabled, boolean projectCodeEnabled) {
        // Sets the name and the creation time before the remaining fields.
        this(name);
        this.endpoint = endpoint;
        this.baseUrl = baseUrl;
        this.manufacturer = manufacturer;
        this.model = model;
        this.departmentCodeEnabled = departmentCodeEnabled;
        this.passwordRequired = passwordRequired;
        if (authType != null)
            this.authType = authType;
        if (deviceStatus != null)
            this.deviceStatus = deviceStatus;
        if (authServers != null)
            this.authServers = authServers;
        this.primaryAuthServer = primaryAuthServer;
        this.addedThroughNFC = addedThroughNFC;
        this.outputManagementEndpoint = outputManagementEndpoint;
        this.firmware = firmware;
        this.psOptionEnabled = psOptionEnabled;
        this.projectCodeEnabled = projectCodeEnabled;
    }

    /** The user-authentication process the MFP reports over SNMP: 2 local, 3 domain, 4 LDAP. */
    public static UserAuthenticationType convertAuthProcessOIDResult(int value) {
        // Example: 3 gives DOMAIN, while 0, 1 or any value above 4 gives NONE, which makes
        // isUserAuthenticationEnabled false.
        switch (value) {
            case 2:
                return UserAuthenticationType.LOCAL;
            case 3:
                return UserAuthenticationType.DOMAIN;
            case 4:
                return UserAuthenticationType.LDAP;
            default:
                return UserAuthenticationType.NONE;
        }
    }

    /** A Dragon 3 L NIC answers no WS service: its model is read over SNMP from its address or URL. */
    public static boolean isDr3LNic(String url) {
        try {
            String host = url.contains("://") ? new URI(url).getHost() : url;
            // matches requires the whole reply to fit the DRAGON_3LNIC pattern.
            return host != null && SNMPHelper.getRaw(host, MODEL_OID)
                    .matches(MFPDetail.MFPModel.DRAGON_3LNIC.getPattern());
        } catch (Exception e) {
            // A URI syntax error or any failure of the SNMP query counts as not being that NIC.
            return false;
        }
    }

    /** A Dragon/Phoenix 2 or 3 device without the PostScript option prints images only. */
    public static boolean IsOnlySupportedImage(MFPDevice device) {
        // A null model fails both family checks, so such a device is not treated as image-only.
        return (device.isDr2OrPh2() || device.isDr3Ph3()) && !device.getIsPSOptionEnabled();
    }

    /** Takes over what a new query found; the user's own name and the NFC flag stay. */
    public void updateDevice(MFPDevice updated) {
        // The reported name is replaced, but renameFriendly is left alone, so getFriendlyName
        // keeps showing the user's name. addedThroughNFC and smbPrinterType are not copied either.
        name = updated.name;
        endpoint = updated.endpoint;
        baseUrl = updated.baseUrl;
        manufacturer = updated.manufacturer;
        model = updated.model;
        departmentCodeEnabled = updated.departmentCodeEnabled;
        passwordRequired = updated.passwordRequired;
        authType = updated.authType;
        // deviceStatus and authServers now share the updated object's instances rather than
        // copies.
        deviceStatus = updated.deviceStatus;
        authServers = updated.authServers;
        primaryAuthServer = updated.primaryAuthServer;
        outputManagementEndpoint = updated.outputManagementEndpoint;
        firmware = updated.firmware;
        psOptionEnabled = updated.psOptionEnabled;
        projectCodeEnabled = updated.projectCodeEnabled;
        trusted = updated.trusted;
        lastUpdateTimestamp = updated.lastUpdateTimestamp;
    }

    public String getName() {
        return name;
    }

    /** The name the user gave the device, else the name it reports. */
    public String getFriendlyName() {
        return isMfpRenamed() ? renameFriendly : name;
    }

    public void setFriendlyName(String name) {
        // Writes the reported name, not renameFriendly, so while a rename is set getFriendlyName
        // still returns the rename.
        this.name = name;
    }

    /** An empty name clears the user's rename. */
    public void setRenameFriendly(String renameFriendly) {
        this.renameFriendly = renameFriendly;
    }

    public boolean isMfpRenamed() {
        // Null and empty both count as not renamed.
        return renameFriendly != null && !renameFriendly.isEmpty();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getOutputManagementEndpoint() {
        return outputManagementEndpoint;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public UserAuthenticationType getAuthType() {
        return authType;
    }

    public List<String> getAuthServers() {
        return authServers;
    }

    public String getPrimaryAuthServer() {
        return primaryAuthServer;
    }

    public boolean isAddedThroughNFC() {
        return addedThroughNFC;
    }

    public void setAddedThroughNFC(boolean addedThroughNFC) {
        this.addedThroughNFC = addedThroughNFC;
    }

    public boolean isSmbPrinterType() {
        return smbPrinterType;
    }

    public void setSmbPrinterType(boolean smbPrinterType) {
        this.smbPrinterType = smbPrinterType;
    }

    public boolean checkIsSSLDevice() {
        return endpoint != null && endpoint.toLowerCase().startsWith("https");
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    private MFPDetail.MFPManufacturer resolveManufacturer() {
        // Worked out again on each call from the current manufacturer and model, so
        // setManufacturer or setModel changes every manufacturer check below.
        return MFPDetail.detectManufacturer(manufacturer, model);
    }

    public boolean isGoogleEvlaTraDevice() {
        return resolveManufacturer() == MFPDetail.MFPManufacturer.MANUFACTURER_GOOGLECLOUDPRINT;
    }

    public boolean isCloudDevice() {
        // The only cloud kind checked here is the one isGoogleEvlaTraDevice detects.
        return isGoogleEvlaTraDevice();
    }

    public boolean isToshibaDevice() {
        return resolveManufacturer() == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA;
    }

    public boolean isLxkOEM() {
        return resolveManufacturer() == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM;
    }

    public boolean isToshibaOrToshibaOEMDevice() {
        // True for either of the two manufacturer results above.
        return isToshibaDevice() || isLxkOEM();
    }

    private boolean modelMatches(MFPDetail.MFPModel... models) {
        // Returns at the first pattern the whole model string matches. A null model matches none,
        // so every family check is then false.
        for (MFPDetail.MFPModel m : models) {
            if (model != null && model.matches(m.getPattern()))
                return true;
        }
        return false;
    }

    public boolean isDr2OrPh2() {
        return modelMatches(MFPDetail.MFPModel.PHOENIX2_3IN1, MFPDetail.MFPModel.PHOENIX2_4IN1,
                MFPDetail.MFPModel.PHOENIX2_MULTILOW, MFPDetail.MFPModel.DRAGON_2H);
    }

    public boolean isDr3Ph3() {
        return modelMatches(MFPDetail.MFPModel.PHOENIX3_3IN1, MFPDetail.MFPModel.PHOENIX3_4IN1,
                MFPDetail.MFPModel.DRAGON_3LNIC, MFPDetail.MFPModel.DRAGON_3H, MFPDetail.MFPModel.DRAGON_3L);
    }

    public boolean isDP3DragonLNIC() {
        return modelMatches(MFPDetail.MFPModel.DRAGON_3LNIC);
    }

    /** The e-STUDIO2050C and 2550C are not supported. */
    public boolean isUnsupported() {
        // A null model is not counted as unsupported.
        return model != null && !Constants.PrinterModels.isNot2050Or2550(model);
    }

    public boolean isDepartmentCodeEnabled() {
        return departmentCodeEnabled;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public boolean isProjectCodeEnabled() {
        return projectCodeEnabled;
    }

    public boolean isOutputManagementEnabled() {
        // A null or empty endpoint means output management is off.
        return outputManagementEndpoint != null && !outputManagementEndpoint.isEmpty();
    }

    public boolean isUserAuthenticationEnabled() {
        // Only NONE disables it, so LOCAL, DOMAIN and LDAP all count as enabled.
        return authType != UserAuthenticationType.NONE;
    }

    /** The user tab applies whenever the device signs users in, by account or by password. */
    public boolean isUserAuthenticationTabEnabled() {
        // Example: authType NONE with passwordRequired true still enables the tab.
        return isUserAuthenticationEnabled() || passwordRequired;
    }

    /** The PostScript option: without it a printer takes images only; scans fit the paper. */
    public boolean isPaperSizeNeed() {
        // Reads the same field that getIsPSOptionEnabled returns.
        return psOptionEnabled;
    }

    public boolean getIsPSOptionEnabled() {
        return psOptionEnabled;
    }

    @Override
    public String toString() {
        // A null manufacturer, model or endpoint prints as "null".
        return getFriendlyName() + " (" + manufacturer + " " + model + ") " + endpoint + " " + deviceStatus;
    }
}
