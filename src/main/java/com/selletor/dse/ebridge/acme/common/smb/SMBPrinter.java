package com.selletor.dse.ebridge.acme.common.smb;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.mfp.PrintCapabilities;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;

/**
 * A print device reached through an SMB (Windows) print share.
 */
public class SMBPrinter extends PrintDevice {

    private static final long serialVersionUID = 2515093655573213495L;
    private static final String FIRMWARE = "";
    public static final String MFP_MANUFACTURER_WINDOWS_TYPE = "windows";
    public static final String SMB_URL_PREFIX = "smb://";
    private String mPrinterName;
    private String mSmbPrinterUrl;
    private String mSmbServerUrl;

    /**
     * Constructor from printer details
     *
     * @param smbDomain   domain (not used)
     * @param smbServer   server
     * @param printerName name of printer
     */
    public SMBPrinter(final String smbDomain, final String smbServer,
                      final String printerName) {
        super(printerName,
                smbServer + "/" + printerName,
                SMB_URL_PREFIX + smbServer,
                MFP_MANUFACTURER_WINDOWS_TYPE, FIRMWARE, false, false,
                MFPDevice.UserAuthenticationType.NONE, null, false, new DeviceStatus(true),
                new PrintCapabilities(), null, null, Constants.PrintModeSetting.NORMAL,
                false, "", true, false, false, true);
        this.mPrinterName = printerName;
        this.mSmbServerUrl = SMB_URL_PREFIX + smbServer;
        this.mSmbPrinterUrl = this.mSmbServerUrl + "/" + this.mPrinterName + "/";
        this.setSmbPrinterType(true);
    }

    /**
     * SMB printers are always reported as online.
     */
    public boolean isOnLine(final String pAddress) {
        // The address is ignored and no network check is made.
        return true;
    }

}
