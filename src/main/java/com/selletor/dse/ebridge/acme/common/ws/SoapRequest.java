/*
 * Builds a SOAP 1.2 request around a subclass's body and turns the reply stream into a
 * PrinterSource. A subclass gives the To address and Action through the constructor and implements
 * getBody and parseResponse. getEnvelope wraps the body, getEntity sends it as HTTP content, and
 * parse reads the reply, rejects non-SOAP text and hands the rest to parseResponse. The static
 * helpers read XML text with regular expressions, not an XML parser.
 */
package com.selletor.dse.ebridge.acme.common.ws;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import app.dalvofen.PrinterSource;
import app.dalvofen.RemoteRequest;
import app.dalvofen.ResponseParser;

/**
 * A SOAP 1.2 message with WS-Addressing header (To, Action, MessageID) sent to a device, which
 * also reads the device's answer into the reply type it expects.
 */
public abstract class SoapRequest implements RemoteRequest, ResponseParser {
    /**
     * Declared once on the Envelope so subclass bodies can use these prefixes directly, as
     * ProbeRequest's Probe body does with wsd, wsdp, wprt and wscn.
     */
    public static final String NAMESPACES =
            " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:wsd=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:wsdp=\"http://schemas.xmlsoap.org/ws/2006/02/devprof\""
            + " xmlns:wse=\"http://schemas.xmlsoap.org/ws/2004/08/eventing\""
            + " xmlns:wprt=\"http://schemas.microsoft.com/windows/2006/08/wdp/print\""
            + " xmlns:wscn=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\""
            + " xmlns:twscn=\"urn:selletor:mfp:scan\""
            + " xmlns:om=\"urn:selletor:mfp:outputmanagement\"";
    public static final String PRINT_ACTION = "http://schemas.microsoft.com/windows/2006/08/wdp/print/";
    public static final String SCAN_ACTION = "http://schemas.microsoft.com/windows/2006/08/wdp/scan/";
    public static final String VENDOR_ACTION = "urn:selletor:mfp:outputmanagement/";

    private final String to;
    private final String action;

    protected SoapRequest(String to, String action) {
        this.to = to;
        this.action = action;
    }

    /** The content of the SOAP Body. */
    protected abstract String getBody();

    /** Reads the device's answer (the whole SOAP text). */
    protected abstract PrinterSource parseResponse(String xml);

    public String getEnvelope() {
        // Each call draws a fresh random MessageID, so two calls give different envelopes. The
        // anonymous ReplyTo asks for the answer in the HTTP response itself.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope" + NAMESPACES + "><soap:Header>"
                + "<wsa:To>" + escape(to) + "</wsa:To><wsa:Action>" + action + "</wsa:Action>"
                + "<wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID>"
                + "<wsa:ReplyTo><wsa:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</wsa:Address></wsa:ReplyTo>"
                + "</soap:Header><soap:Body>" + getBody() + "</soap:Body></soap:Envelope>";
    }

    @Override
    public HttpEntity getEntity() throws RequestException {
        return new StringEntity(getEnvelope(), ContentType.create("application/soap+xml", StandardCharsets.UTF_8));
    }

    @Override
    public PrinterSource parse(Header[] headers, InputStream stream) {
        String xml;
        try {
            // Reads to the end and closes the stream; a read error becomes the unchecked
            // ResponseException.
            xml = readAll(stream);
        } catch (IOException e) {
            throw new ResponseException("Reply could not be read", e);
        }
        // This is a substring test, not a parse. A 1,000-character HTML error page fails here, and
        // its first 200 characters go into the message.
        if (!xml.contains("Envelope")) {
            throw new ResponseException("Not a SOAP reply: " + xml.substring(0, Math.min(200, xml.length())));
        }
        return parseResponse(xml);
    }

    /** Sends this request on its own to the given URL; null when that fails. */
    @Override
    public PrinterSource send(String url) {
        try {
            // Every exception, including a ResponseException from parse, ends as null, so callers
            // cannot tell a transport failure from an unreadable reply.
            return new DPWSRequester(url).sendRequest(this);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            // Bytes are collected whole and decoded only at the end, so a UTF-8 character split
            // across two 8192-byte reads still decodes. The finally closes the stream even when a
            // read fails.
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        return out.toString("UTF-8");
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The & is replaced first so the entities made by the later replacements are not escaped
        // again: "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The text of the first element with this local name, or "" when there is none. */
    public static String element(String xml, String localName) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "<(?:[\\w.-]+:)?" + localName + "(?:\\s[^>]*)?>([^<]*)</(?:[\\w.-]+:)?" + localName + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    /** The fault codes and reason of a SOAP Fault, for example "soap:Sender wscn:ClientErrorJobIdNotFound ...". */
    public static String faultText(String xml) {
        StringBuilder sb = new StringBuilder();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "<(?:[\\w.-]+:)?(?:Value|Text)(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
        while (m.find()) {
            // Every Value or Text element anywhere in the reply is appended in document order, one
            // space apart; with none the result is "".
            sb.append(sb.length() > 0 ? " " : "").append(m.group(1).trim());
        }
        return sb.toString();
    }

    /** Whether the reply holds a SOAP Fault. */
    public static boolean isFault(String xml) {
        // (?s) lets .* cross line breaks, and the required whitespace or '>' after Fault means
        // <soap:Fault> matches but <soap:FaultCode> alone does not.
        return xml.matches("(?s).*<(?:[\\w.-]+:)?Fault[\\s>].*");
    }
}
