package com.selletor.dse.ebridge.acme.common.ws;

import app.dalvofen.PrinterSource;
import app.dalvofen.SoapMetadataParser;

/**
 * A WS-Transfer Get of a device's DPWS metadata (names, model, hosted print and scan services),
 * addressed to the device's endpoint reference when the probe gave one, else to its URL.
 */
public class MetadataRequest extends SoapRequest {

    public MetadataRequest(String url) {
        super(url, "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get");
    }

    /**
     * Here the wsa:To carries the endpoint reference in place of the URL.
     */
    public MetadataRequest(String url, String reference) {
        super(reference, "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get");
    }

    @Override
    protected String getBody() {
        // A WS-Transfer Get has an empty Body, so the action in the header alone names the
        // request.
        return "";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new SoapMetadataParser(xml);
    }
}
