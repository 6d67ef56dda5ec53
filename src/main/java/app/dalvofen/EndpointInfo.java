package app.dalvofen;

import app.evlatra.FileUtils;

/**
 * Parses a DPWS SOAP response for the session UUID in the endpoint reference
 * and for the service endpoint address of the print or scan device.
 */
public class EndpointInfo implements PrinterSource
{

    protected String sessionUuid;
    protected boolean sessionFound = false;
    protected String xmlResponse;
    protected String endpointAddress;
    protected boolean hasPathSegment;
    protected boolean configured;
    protected boolean noPathSegment;
    protected boolean https;



    public EndpointInfo(String xmlString, boolean isPrinterType) {
        sessionUuid = null;
        hasPathSegment = false;
        configured = false;
        noPathSegment = false;
        https = false;
        xmlResponse = xmlString;
        endpointAddress = parseEndpoint(xmlResponse, isPrinterType);
    }



    /**
     * Get the uuid of the printer session.
     * @return The uuid of the session with the printer.
     */
    public String getSessionUuid() {
        return sessionUuid;
    }

    /**
     * Get the endpoint address of the service.
     * @return The appropriate endpoint for the service
     */
    public String getEndpointAddress() {
        return endpointAddress;
    }

    public boolean isSessionFound() {
        return sessionFound;
    }

    public boolean hasPathSegment() {
        return hasPathSegment;
    }

    public boolean isConfigured() {
        return configured;
    }

    public boolean hasNoPathSegment() {
        return noPathSegment;
    }

    public boolean isHttps() {
        return https;
    }

    /** Whether the reply is a ProbeMatch (the device answered the probe for this type). */
    public boolean isMatch() {
        return xmlResponse.contains("ProbeMatch");
    }

    /** Whether the reply is a SOAP Fault. */
    public boolean isFault() {
        return xmlResponse.contains(":Fault>") || xmlResponse.contains("<Fault>");
    }

    public String parseEndpoint(String reply, boolean isPrinterType)
    {
        String endpointUrl = null;


        // An empty reply skips the session search. A null reply throws here.
        if(!reply.isEmpty()) {
        // This is plain text splitting, not XML parsing, so any namespace prefix before
        // ":EndpointReference>" matches.
        String[] parts = reply.split(":EndpointReference>");

            for (int x = 0; x < parts.length; x++) {

                String[] ep = parts[x].split(":Address>");

                if (ep.length > 1) {
                    ep = ep[1].split("</");
                    if (ep.length > 1) {
                        sessionFound = true;
                        sessionUuid = ep[0];

                        FileUtils.logWithCaller("Session UUID in VendorExtension 'Address': " + sessionUuid);

                    }
                    // Stops at the first part containing an Address tag, even if no closing tag
                    // followed it and no UUID was taken.
                    break;
                }
            }
        }

        String scanType = null;


        // Only the text after the first occurrence of the device type name is searched.
        if (isPrinterType) {
            String[] parts = reply.split("PrintDeviceType");

            if (parts.length > 1)
                scanType = parts[1];
        } else {

            String[] parts = reply.split("ScanDeviceType");

            if (parts.length > 1)
                scanType = parts[1];
        }

        if (scanType != null) {

            // Takes the text after the first XAddrs tag and cuts it at the next closing tag.
            String[] xAddrParts = scanType.split(":XAddrs>");
            String xAddrs = xAddrParts.length > 1 ? xAddrParts[1].split(":Xaddrs>")[0] : null;

            if (xAddrs != null) {
                xAddrs = xAddrs.split("</")[0];

            }

            endpointUrl = xAddrs;
        }

        if (endpointUrl != null) {

            // keep only the first of the space-separated addresses
            if (endpointUrl.contains(" "))
                endpointUrl = endpointUrl.split(" ")[0];

            String[] path = endpointUrl.split(":");

            String pathSegment = null;
            if(path.length>2)
                pathSegment = path[2];


            if (pathSegment == null) {
                endpointUrl = path[0] + ":" + path[1];
                noPathSegment = true;
            } else {
                pathSegment = pathSegment.split("/")[0];
                endpointUrl = path[0] + ":" + path[1] + ":" + pathSegment;

                // https is only detected when a port is present.
                if(path[0].contains("https"))
                    https = true;

                hasPathSegment = true;

            }
        }
        return endpointUrl;
    }

    public void setHasPathSegment(boolean value)
    {

        this.hasPathSegment = value;
    }


    public void setConfigured(boolean value) {
        configured = value;
    }
    public void setEndpointAddress(String value) {
        endpointAddress = value;
    }
}
