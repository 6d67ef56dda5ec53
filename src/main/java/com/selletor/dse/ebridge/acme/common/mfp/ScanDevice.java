package com.selletor.dse.ebridge.acme.common.mfp;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;

import java.util.ArrayList;

/**
 * Scanner form of MFPDevice holding its ScanCapabilities and an ADF flag.
 */
public class ScanDevice extends MFPDevice {
    private static final long serialVersionUID = 5585192673471923703L;
    private ScanCapabilities m_ScanCapabilities;
    private boolean mIsADFSupported;

    public ScanDevice(String id) {
        super(id);
    }

    public ScanDevice(String id, String name, String networkAddress, String model, String sn,
			boolean ssd, boolean isNetworkSettingStatic,UserAuthenticationType userAuthenticationType, boolean blocked,
								DeviceStatus deviceStatus, ScanCapabilities scanCapabilities, String hostname, ArrayList<String> tags,
								String firmware, String location, boolean online, boolean isADFSupported) {
		super(id, name, networkAddress, model, sn, ssd, isNetworkSettingStatic, userAuthenticationType,
				deviceStatus, tags, firmware, blocked, hostname, location, true, online);
		this.m_ScanCapabilities = scanCapabilities;
		this.mIsADFSupported = isADFSupported;
	}

	/**
	 * Always reports an empty firmware string for scanners, whatever was passed in.
	 */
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
		// Assumes the update is a ScanDevice; any other MFPDevice throws ClassCastException after
		// the base fields are already updated.
		super.updateDevice(updatedDeviceDetails);
		this.m_ScanCapabilities = ((ScanDevice)updatedDeviceDetails).getScanCapabilities();
	}
}
