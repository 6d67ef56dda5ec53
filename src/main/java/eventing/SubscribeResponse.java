/*
 * Turns a Subscribe reply into a success flag and a one-line message.
 */
package eventing;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import app.dalvofen.BaseDeviceInfo;

/**
 * The reply to Subscribe: the subscription's identifier and expiry, or the fault.
 */
public class SubscribeResponse extends BaseDeviceInfo {
    private final String message;

    public SubscribeResponse(String xml) {
        super(xml);
        // Success needs no SOAP fault and the name SubscribeResponse anywhere in the text.
        ready = !SoapRequest.isFault(xml) && xml.contains("SubscribeResponse");
        // On success this reads, for example, "uuid:1 expires PT30M"; on failure it holds the
        // fault text.
        message = ready ? SoapRequest.element(xml, "Identifier") + " expires " + SoapRequest.element(xml, "Expires")
                : SoapRequest.faultText(xml);
    }

    public boolean isSuccessful() {
        return ready;
    }

    public String getMessage() {
        return message;
    }
}
