/*
 * Holds what is known about one discovered printer: the Android PrinterInfo, connection endpoint,
 * manufacturer, model, firmware, capabilities, the chosen print settings, authentication info and
 * SNMP community strings. Setters fill these in as discovery and probing proceed. initCapabilities
 * stores the capabilities and builds default settings only if none exist yet. Getters that depend
 * on authInfo fall back to empty, false, null or NONE when it is absent. The DPI and media-size
 * getters fall back to the capabilities when no override was set. PrintJobParams reads this object
 * to build a job.
 */
package print.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrinterId;
import android.print.PrinterInfo;

import com.selletor.dse.printservice.authentication.AuthenticationType;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession;
import com.selletor.dse.printservice.ipp.constants.IPPPrinterAttribute;

import com.selletor.dse.printservice.mfp.constants.MFPModel;

import deviceoptions.DeviceOptions;
import device.ModelFamily;
import k7.PrintSettings;
import nordeno.PrinterCapability;

import java.util.List;

public class PrinterInfo2 {

    private PrinterInfo printerInfo;
    private String address;
    private int protocolValue = 0;
    private PrinterCapability capabilities;
    private PrintSettings selectedOptions;
    private int port;
    private String contactPath;
    private String payloadPath;
    private String manufacturer;
    private String model;
    private String firmware;
    private boolean sendJobRegardless;
    private DeviceOptions authInfo;
    /**
     * These are boxed so that null can mean "no override", which makes the getters fall back to
     * the capabilities.
     */
    private Integer horizontalDpi, verticalDpi;
    private PrintAttributes.MediaSize mediaSize;
    private String community, secondaryCommunity;
    private String deviceAddress, deviceLabel, deviceNote;
    private int colorMode;
    private int duplexMode;
    // Flags of a stored printer entry. No code here sets them, so they stay false unless the
    // stored JSON has them.
    private boolean skipAuthentication, customized, limitedMode, checkSnmpFirst, checkSnmpSecond;

    /**
     * The constructor starts with empty strings, port -1, and null capabilities, settings and
     * auth. colorMode stays 0, and duplex starts at NONE. discoveryProtocol must be non-null
     * because its value is read.
     */
    public PrinterInfo2(PrinterInfo PrinterInfo, PrinterDiscoverySession.DiscoveryProtocol discoveryProtocol) {
        printerInfo = PrinterInfo;
        address = "";
        port = -1;
        contactPath = "";
        payloadPath = "";
        manufacturer = "";
        model = "";
        firmware = "";
        capabilities = null;
        selectedOptions = null;
        authInfo = null;
        sendJobRegardless = false;
        community = "";
        secondaryCommunity = "";
        duplexMode = PrintAttributes.DUPLEX_MODE_NONE;
        this.protocolValue = discoveryProtocol.value;
    }

    /**
     * Builds the initial print settings from a capability. For each of print mode, staple and
     * toner mode, the first decoded name becomes the default. The toner-save and omit-blank flags
     * default to false, and the media type is stored as null; each of these is added only when the
     * printer supports that option.
     */
    private static PrintSettings createDefaultOptions(PrinterCapability cap, Context context) {

        PrintSettings.PrintSettingsStore defaultOptionMap = new PrintSettings.PrintSettingsStore();

        //print mode
        List<String> printModeList = IPPPrinterAttribute.PrintMode.fromStatusCode(context, cap.getPrintMode());
        // An empty list leaves the key out. For example, decoded modes ["A", "B"] store "A". A
        // null or empty first entry fails with AssertionError instead of storing a blank default.
        if (printModeList.size() > 0) {
            String printMode = printModeList.get(0);
            if ((printMode == null) || (printMode.length() == 0)) {
                throw new AssertionError("Empty PrintMode default");
            }
            defaultOptionMap.putString("print_mode_selection", printMode);
        }

        //staple
        List<String> stapleModeList = IPPPrinterAttribute.Staple.fromStatusCode(context, cap.getStaples());
        if (stapleModeList.size() > 0) {
            String staple = stapleModeList.get(0);
            if ((staple == null) || (staple.length() == 0)) {
                throw new AssertionError("Empty StapleMode default");
            }
            defaultOptionMap.putString("staple_selection", staple);
        }

        //toner mode
        List<String> tonerModeList = IPPPrinterAttribute.TonerMode.fromStatusCode(context, cap.getTonerModes());
        if (tonerModeList.size() > 0) {
            String tonerMode = tonerModeList.get(0);
            if ((tonerMode == null) || (tonerMode.length() == 0)) {
                throw new AssertionError("Empty TonerMode default");
            }
            defaultOptionMap.putString("toner_mode_selection", tonerMode);
        }

        //toner saving
        if(cap.isTonerSaveSupported())
            defaultOptionMap.putBoolean("toner_save_selection", false);

        //omitBlankSelection
        if(cap.isOmitBlankSupported())
            defaultOptionMap.putBoolean("omit_blank_selection", false);

        //mediaType
        if (cap.getPaperTypeOptions().size() > 0)
            defaultOptionMap.putString("media_type", null);

        // The keys stored above are the same ones PrintJobParams later reads through getString and
        // getBoolean.
        return defaultOptionMap.build();
    }

    public boolean isPinRequired() {
        // Without auth info, no PIN is required.
        if (authInfo == null) return false;
        return  authInfo.isPinRequired();
    }

    public boolean isSendJobRegardlessEnabled() { return sendJobRegardless; }

    public void setSelectedOptions(PrintSettings selectedOptions) { this.selectedOptions = selectedOptions; }

    public void setAuthInfo(DeviceOptions info) { authInfo = info; }

    public void setFirmware(String firmware) { this.firmware = firmware; }

    public void setHorizontalDpi(int dpi) { horizontalDpi = dpi; }

    public void setVerticalDpi(int dpi) { verticalDpi = dpi; }

    public void setMediaSize(PrintAttributes.MediaSize mediaSize) { this.mediaSize = mediaSize; }

    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

    public void setModel(String model) { this.model = model; }

    /**
     * Sets all four endpoint fields at once, unlike updateConnection.
     */
    public void setConnection(String address, int port, String contactPath, String payloadPath) {
        this.address = address;
        this.port = port;
        this.contactPath = contactPath;
        this.payloadPath = payloadPath;
    }

    /**
     * The secondary address is the contact path, the endpoint the jobs are sent to.
     */
    public void updateConnection(String address, String community, String secondaryAddress, String secondaryCommunity) {
        // Port and payload path are left unchanged here. Only the address, the contact path and
        // the two community strings are replaced.
        this.address = address;
        this.community = community;
        this.contactPath = secondaryAddress;
        this.secondaryCommunity = secondaryCommunity;
    }

    public void setColorMode(int colorMode) { this.colorMode = colorMode; }

    public void setDuplexMode(int duplexMode) { this.duplexMode = duplexMode; }

    public void setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; }

    public void setDeviceLabel(String deviceLabel) { this.deviceLabel = deviceLabel; }

    public void setDeviceNote(String deviceNote) { this.deviceNote = deviceNote; }

    public void initCapabilities(PrinterCapability cap, Context context) {
        // The capabilities are always replaced, even when settings already exist.
        capabilities = cap;

        // Settings that already exist, whether loaded or chosen by the user, are kept. Defaults
        // are built only while selectedOptions is null.
        if (selectedOptions != null) { return; }
        selectedOptions = createDefaultOptions(cap, context);
    }

    public void setPrinterInfo(PrinterInfo info) { printerInfo = info; }

    public void setSendJobRegardless(boolean isEnabled) { sendJobRegardless = isEnabled; }

    public String getAddress() { return address; }

    public String getCommunity() { return community; }

    public String getSecondaryCommunity() { return secondaryCommunity; }

    /** The output-management endpoint that verifies credentials; empty without one. */
    public String getPassword() { return authInfo == null ? "" : authInfo.getEndpoint(); }

    /** The colour mode of the last job, offered as the default. */
    public int getColorModes() { return colorMode; }

    /** The duplex mode of the last job, offered as the default. */
    public int getDuplexModes() { return duplexMode; }

    public boolean isSkipAuthentication() { return skipAuthentication; }

    public boolean isCustomized() { return customized; }

    public boolean isLimitedMode() { return limitedMode; }

    public boolean isCheckSnmpFirst() { return checkSnmpFirst; }

    public boolean isCheckSnmpSecond() { return checkSnmpSecond; }

    public PrintSettings getSelectedOptions(){ return selectedOptions; }

    public String getAuthServerName(){ return authInfo == null ?"":  authInfo.getServerName(); }

    public List<String> getAuthMethods(){ return authInfo == null ?null: authInfo.getMethods(); }

    /**
     * With no auth info the type is NONE, which PrintJobParams stores as the job's authentication
     * type.
     */
    public AuthenticationType getAuthType(){ return authInfo == null ? AuthenticationType.NONE: authInfo.getType(); }

    public PrinterCapability getCapabilities() { return capabilities; }

    public String getContactPath() { return contactPath; }

    public String getFirmware(){ return firmware; }

    /**
     * Both ID getters require printerInfo to be non-null; the constructor or setPrinterInfo
     * provides it.
     */
    public PrinterId getPrinterId() { return printerInfo.getId(); }

    public String getPrinterLocalId() { return printerInfo.getId().getLocalId(); }

    public String getManufacturer() { return manufacturer; }

    public String getModel() { return model; }

    public String getAuthUserName(){ return authInfo == null ?"" : authInfo.getUserName(); }

    public String getPayloadPath() { return payloadPath; }

    public int getPort() { return port; }

    public PrinterInfo getPrinterInfo() { return printerInfo; }

    /**
     * An override set with setHorizontalDpi wins. Otherwise the capability resolution is used,
     * which requires initCapabilities to have run.
     */
    public int getHorizontalDpi() { return horizontalDpi != null ? horizontalDpi : capabilities.getResolution().getHorizontalDpi(); }

    @TargetApi(23)
    public int getVerticalDpi() { return verticalDpi != null ? verticalDpi : capabilities.getResolution().getVerticalDpi(); }

    /**
     * A media size set with setMediaSize wins. Otherwise the capabilities' default media is used,
     * which again needs capabilities.
     */
    public PrintAttributes.MediaSize getMediaSize() { return mediaSize != null ? mediaSize : capabilities.getDefaultMedia().getMediaSize(); }

    public boolean isDr2Ph2Model() { return MFPModel.isDr2Ph2(model); }

    public boolean isDr3Ph3Model() { return MFPModel.isDr3Ph3(model); }

    public boolean isDr4Ph4Model() { return ModelFamily.isPhoenix4Model(model); }

    /**
     * Each auth flag is false when no auth info has been set.
     */
    public boolean isAuthSupported() { return authInfo == null ? false : authInfo.isSupported(); }

    public boolean isAuthEnabled() { return authInfo == null ? false : authInfo.isEnabled(); }

    public boolean isPersonalAuthEnabled() { return authInfo == null ? false : authInfo.isPersonalAuthEnabled(); }

    @Override
    public String toString(){

        // getPrinterInfo().toString() needs a non-null PrinterInfo. Settings and capabilities are
        // appended only when present, and the capabilities are appended without a label.
        StringBuffer sb = new StringBuffer();
        sb.append("\nPrinter:");
        sb.append("\n\t\tPrinterInfo: "+getPrinterInfo().toString());
        sb.append("\n\t\tAddress: "+getAddress());
        sb.append("\n\t\tPort: "+getPort());
        sb.append("\n\t\tContactPath: "+getContactPath());
        sb.append("\n\t\tPayloadPath: "+getPayloadPath());
        sb.append("\n\t\tManufacturer: "+getManufacturer());
        sb.append("\n\t\tModel: "+getModel());
        sb.append("\n\t\tFirmWare: "+getFirmware());
        sb.append("\n\t\tAuthType: "+getAuthType());
        sb.append("\n\t\tAuthServerName: "+getAuthServerName());
        sb.append("\n\t\tIsPersonalAuthEnabled: "+isPersonalAuthEnabled());
        if (getSelectedOptions() != null) sb.append("\n\t\tSelectedOptions: "+getSelectedOptions().toString());
        if (getCapabilities() != null) sb.append(getCapabilities().toString());
        sb.append("\n\t\tisSendJobRegardlessEnabled: "+isSendJobRegardlessEnabled());

        return sb.toString();
    }
}
