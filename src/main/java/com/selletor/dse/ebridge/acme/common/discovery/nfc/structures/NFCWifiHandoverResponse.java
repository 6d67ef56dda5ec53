/*
 * Immutable pair of the Wi-Fi Direct and infrastructure connection details of an NFC Wi-Fi
 * handover; the constructor accepts null for either.
 */
package com.selletor.dse.ebridge.acme.common.discovery.nfc.structures;

public class NFCWifiHandoverResponse
{
    public final WiFiDirect WiFiDirect;
    public final Infrastructure Infrastructure;

    public NFCWifiHandoverResponse(WiFiDirect WiFiDirect, Infrastructure Infrastructure)
    {
        this.WiFiDirect = WiFiDirect;
        this.Infrastructure = Infrastructure;
    }
}
