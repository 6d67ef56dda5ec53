/*
 * Converts numeric authentication codes into this enum and converts the enum into the MFPDevice
 * user authentication type; the two methods are independent and neither keeps state.
 */
package com.selletor.dse.printservice.authentication;

import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

public enum AuthenticationType {
    NONE, LOCAL, DOMAIN, LDAP, DEPARTMENT_CODE;

    public static AuthenticationType fromOIDCode(int oid) {
        switch (oid) {
            // The default label shares the NONE branch with code 1, so any unlisted code, such as
            // 2, 3 or 8, yields NONE.
            default:
            case 1:
                return NONE;
            case 4:
            case 6:
                return DOMAIN;
            case 5:
                return LDAP;
            case 7:
                return LOCAL;
        }
    }

    public static MFPDevice.UserAuthenticationType toEBPCType(final AuthenticationType type) {
        switch (type) {
            case NONE:
                return MFPDevice.UserAuthenticationType.NONE;
            case LOCAL:
                return MFPDevice.UserAuthenticationType.LOCAL;
            case DOMAIN:
                return MFPDevice.UserAuthenticationType.DOMAIN;
            case LDAP:
                return MFPDevice.UserAuthenticationType.LDAP;
            // DEPARTMENT_CODE has no matching case and lands here, so it maps to NONE.
            default:
                return MFPDevice.UserAuthenticationType.NONE;
        }
    }
}
