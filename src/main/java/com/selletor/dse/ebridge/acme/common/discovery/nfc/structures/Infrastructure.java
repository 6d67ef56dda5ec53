package com.selletor.dse.ebridge.acme.common.discovery.nfc.structures;

import app.evlatra.SecurityUtils;

public class Infrastructure
{
    public final String IPAddress;

    public Infrastructure(String IPAddress)
    {
        this.IPAddress = IPAddress;
    }

    /**
     * This method validates a Infrastructure object
     *
     * @param infrastructure Infrastructure object
     * @return true if supplied object is valid
     */
    public static boolean isValidInfrastructureInfo(final Infrastructure infrastructure)
    {
        // A null or empty address fails before SecurityUtils.isValidIpAddress is reached, so that
        // check only ever sees a non-empty string.
        return infrastructure != null &&
                infrastructure.IPAddress != null &&
                !infrastructure.IPAddress.isEmpty() &&
                SecurityUtils.isValidIpAddress(infrastructure.IPAddress);
    }
}
