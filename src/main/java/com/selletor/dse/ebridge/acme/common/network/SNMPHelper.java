/*
 * SNMP client helpers that read and write single OIDs on a device at a given IP over UDP port 161,
 * and turn the numeric strings the device returns into ints and booleans. The three GET entry
 * points differ only in protocol version, timeout and whether non-printable octet strings are
 * decoded as UTF-8, and all funnel into snmpGet. set writes one string value and reports success
 * as a boolean. Each request opens its own transport and closes it before returning, so no state
 * is shared between calls.
 */
package com.selletor.dse.ebridge.acme.common.network;

import java.io.IOException;

import app.evlatra.FileUtils;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The type SNMPHelper
 */
public class SNMPHelper {
    // SNMP community for GET requests
    private static final String COMMUNITY_GET = "public";

    /**
     * Maps the device's integer codes to constants; valueOf(int) sends 2 and any code outside 1, 3
     * and 4 to UNKNOWN, e.g. 7 gives UNKNOWN.
     */
    public static enum YES_NO_RESPONSE {
        OTHER,           //1:Other
        UNKNOWN,		 //2:Unknown(Default)
        YES,             //3:yes
        NO;              //4:no

        public static YES_NO_RESPONSE valueOf(int n) {
            switch (n) {
                case 1:
                    return OTHER;
                case 3:
                    return YES;
                case 4:
                    return NO;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * SNMPv1 GET with community "public", one retry and a 1500 ms timeout, decoding non-printable
     * octet strings as UTF-8; returns "" when no value was read.
     */
    public static String get(String strIpAddress, String oid) {
        return snmpGet(strIpAddress, COMMUNITY_GET, oid, 1, 1500, SnmpConstants.version1, true);
    }

    /**
     * Same request as get, but octet strings are never UTF-8 decoded, so the value always comes
     * from the binding's text form.
     */
    public static String getRaw(String strIpAddress, String oid) {
        return snmpGet(strIpAddress, COMMUNITY_GET, oid, 1, 1500, SnmpConstants.version1, false);
    }

    /**
     * SNMPv2c GET whose timeout, in milliseconds, comes from the caller; octet strings are not
     * UTF-8 decoded.
     */
    public static String getWithTimeout (String strIpAddress, String oid, int timeout) {
        return snmpGet(strIpAddress, COMMUNITY_GET, oid, 1, timeout, SnmpConstants.version2c, false);
    }

    /**
     * Returns "" on every failure path: unparsable address, no response within the timeout, an
     * error status, or an IOException, which is only printed.
     */
    private static String snmpGet(String strIpAddress, String community, String oid, int retry, int timeout,
                                 int version, boolean decodeOctetAsUTF8) {
        String result = "";
        PDU pdu = null;
        Snmp snmp = null;
        DefaultUdpTransportMapping transport = null;
        try {
            //Get IP Address
            Address targetAddress = GenericAddress.parse("udp:" + strIpAddress + "/161");
            if (targetAddress != null) {
                transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                // The transport must listen before the request is sent, or the response datagram
                // is never received.
                transport.listen();

                // Setting CommunityTarget
                CommunityTarget target = new CommunityTarget(targetAddress, new OctetString(community));
                target.setRetries(retry);
                target.setTimeout(timeout);
                target.setVersion(version);

                // Creating Request PDU
                pdu = new PDU();
                pdu.add(new VariableBinding(new OID(oid)));
                pdu.setType(PDU.GET);

                //Staring Request
                ResponseEvent responseEvent = snmp.get(pdu, target);
                // A timeout gives a ResponseEvent whose response is null, which the check below
                // filters out.
                if(responseEvent != null) {
                    pdu = responseEvent.getResponse();
                }

                // Getting result
                if (responseEvent != null && pdu != null && pdu.getErrorStatusText().equalsIgnoreCase("success")) {
                    Variable value = pdu.getVariableBindings().get(0).getVariable();
                    if (decodeOctetAsUTF8 && value instanceof OctetString && !((OctetString) value).isPrintable()) {
                        result = decodeUtf8((OctetString) value);
                    } else {
                        // A binding's text has the form "oid = value"; the part after the first
                        // "=" is trimmed, e.g. "1.3.6.1.2.1.1.5.0 = dev01" gives "dev01". If "="
                        // is missing or last, the whole text is kept.
                        result = (pdu.getVariableBindings().get(0)).toString();
                        final int parseOffset = result.indexOf("=");
                        if (parseOffset >= 0 && (parseOffset + 1) < result.length()) {
                            result = result.substring(parseOffset+1, result.length()).trim();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (snmp != null) {
                    snmp.close();
                }
                if (transport != null) {
                    transport.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * SNMPv2c SET with community "private", one retry and a 1500 ms timeout; the value is always
     * sent as an OctetString. Returns true only when the agent answers with error status 0, and
     * logs the outcome on every path.
     */
    public static boolean set(String strIpAddress, String oid, String value) {
        boolean result = false;
        PDU response = null;
        Snmp snmp = null;
        TransportMapping transport = null;
        ResponseEvent responseEvent = null;

        try {
            transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            transport.listen();
            CommunityTarget target = new CommunityTarget();
            target.setCommunity(new OctetString("private"));
            target.setVersion(SnmpConstants.version2c);
            target.setAddress(new UdpAddress(strIpAddress+"/161"));
            target.setRetries(1);
            target.setTimeout(1500);

            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid), new OctetString(value)));
            pdu.setType(PDU.SET);
            // The request ID is fixed at 1 for every SET.
            pdu.setRequestID(new Integer32(1));

            String errorString = null;
            responseEvent = snmp.set(pdu, target);
            if (responseEvent != null) {
                response = responseEvent.getResponse();
                if (response != null) {
                    if (response.getErrorStatus() == 0) {
                        errorString = "Snmp Set Response = " + responseEvent.getResponse().getVariableBindings();
                        result = true;
                    } else {
                        errorString = "Request Failed! Error Status Text = " + response.getErrorStatusText();
                    }
                } else {
                    errorString = "Error: Response PDU is null";
                }
            } else {
                // A null ResponseEvent is logged as a timeout, separately from a response event
                // that carries no PDU.
                errorString = "Error: Agent Timeout...";
            }
            FileUtils.logWithCaller(errorString);
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.logWithCaller(e.toString());
        } finally {
            try {
                if (snmp != null) {
                    snmp.close();
                }
                if (transport != null) {
                    transport.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                FileUtils.logWithCaller(e2.toString());
            }
        }
        return result;
    }

    /**
     * Maps "3" to 1, "4" to 0, and any other number or "" to -1; value must be non-null, and
     * non-numeric text throws NumberFormatException.
     */
    public static int parseMode(String value) {
        int ret = -1;
        if (!value.isEmpty()) {
            switch (Integer.parseInt(value)) {
                case 3: ret = 1; break;
                case 4: ret = 0; break;
            }
        }
        return ret;
    }

    /**
     * True only for "3", the YES code; "" gives false, and non-numeric text throws
     * NumberFormatException.
     */
    public static boolean parseYesNo(String value) {
        boolean ret = false;
        if (!value.isEmpty()) {
            ret = (YES_NO_RESPONSE.valueOf(Integer.parseInt(value)).equals(YES_NO_RESPONSE.YES));
        }
        return ret;
    }

    /**
     * True only for "1"; "" and any other number give false.
     */
    public static boolean parseFlag(String value) {
        boolean ret = false;
        if (!value.isEmpty()) {
            ret = (Integer.parseInt(value) == 1);
        }
        return ret;
    }

    /**
     * True for the codes 3, 4 and 5 only; "" and other numbers give false.
     */
    public static boolean isStatusActive(String value){
        boolean ret = false;
        if (!value.isEmpty()) {
            switch (Integer.parseInt(value)) {
                case 3:
                case 4:
                case 5:
                    ret = true;
            }
        }
        return ret;
    }

    private static String decodeUtf8(final OctetString octetString) {
        String strValue;
        try {
            // UnsupportedEncodingException is an IOException, so the fallback to the OctetString's
            // own text form is caught here.
            strValue = new String(octetString.getValue(), "UTF-8");
        } catch (final IOException e) {
            strValue = octetString.toString();
        }
        return strValue;
    }

    /**
     * True for the codes 3 and 4 only, a narrower set than isStatusActive, which also accepts 5.
     */
    public static boolean isStatusOn(String value){
        boolean ret = false;
        if (!value.isEmpty()) {
            switch (Integer.parseInt(value)) {
                case 3: 
                case 4: 
                    ret = true;
            }
        }
        return ret;
    }

}
