package com.selletor.dse.ebridge.acme.common.discovery.nfc.structures;

public class WiFiDirect
{
    public final String SSID;
    public final String Passphrase;
    public final String IPAddress;

    public WiFiDirect(String SSID, String Passphrase, String IPAddress)
    {
        this.SSID = SSID;
        this.Passphrase = Passphrase;
        this.IPAddress = IPAddress;
    }

    /**
     * This method validates a WiFiDirect object
     *
     * @param wifiDirect WiFiDirect object
     * @return true if supplied object is valid
     */
    public static boolean isValidWifiDirectInfo(final WiFiDirect wifiDirect)
    {
        // Only the SSID is checked; the passphrase and address may be null or empty and still
        // pass.
        return wifiDirect != null && wifiDirect.SSID != null && !wifiDirect.SSID.isEmpty();
    }
}
