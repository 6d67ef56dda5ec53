/*
 * Models a scanner as an MFPDevice that carries ScanCapabilities and its own ADF flag. The full
 * constructor always passes true where PrintDevice passes its psOptionEnabled value, getFirmware
 * always reports an empty string, and updateDevice replaces the capabilities after the base fields
 * are refreshed.
 */
package com.selletor.dse.ebridge.acme.common.mfp;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;

import java.util.ArrayList;

public class ScanDevice extends MFPDevice {
    private static final long serialVersionUID = 5585192673471923703L;
    private ScanCapabilities m_ScanCapabilities;
    private boolean mIsADFSupported;

    public ScanDevice(String name) {
        super(name);
    }

    public ScanDevice(String name, String endpoint, String baseUrl, String manufacturer, String model,
			boolean departmentCodeEnabled, boolean passwordRequired,UserAuthenticationType authType, boolean addedThroughNFC,
								DeviceStatus deviceStatus, ScanCapabilities scanCapabilities, String outputManagementEndpoint, ArrayList<String> authServers,
								String primaryAuthServer, String firmware, boolean projectCodeEnabled, boolean isADFSupported) {
		super(name, endpoint, baseUrl, manufacturer, model, departmentCodeEnabled, passwordRequired, authType,
				deviceStatus, authServers, primaryAuthServer, addedThroughNFC, outputManagementEndpoint, firmware, true, projectCodeEnabled);
		this.m_ScanCapabilities = scanCapabilities;
		this.mIsADFSupported = isADFSupported;
	}

	@Override
	public String getFirmware() {
		return "";
	}

	public ScanCapabilities getScanCapabilities() {
        return m_ScanCapabilities;
    }

    public boolean isADFSupported() {
        return this.mIsADFSupported;
    }

	@Override
	public void updateDevice(MFPDevice updatedDeviceDetails) {
		super.updateDevice(updatedDeviceDetails);
		// Casts without a type check, so any argument other than a ScanDevice throws
		// ClassCastException.
		this.m_ScanCapabilities = ((ScanDevice)updatedDeviceDetails).getScanCapabilities();
	}
}
