/*
 * Builds a WS-Eventing Subscribe call to the device at url: getBody writes the push delivery
 * address, the lifetime and the action filter, and parseResponse turns the device's reply into a
 * SubscribeResponse.
 */
package eventing;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import java.util.ArrayList;

import app.dalvofen.PrinterSource;

/**
 * WS-Eventing Subscribe: the device pushes the listed events (job status, job end state) to the
 * given address for the given number of minutes.
 */
public class SubscribeRequest extends SoapRequest {
    private final String notifyTo;
    private final ArrayList<String> actions;
    private final int minutes;

    public SubscribeRequest(String url, String notifyTo, ArrayList<String> actions, int minutes) {
        super(url, "http://schemas.xmlsoap.org/ws/2004/08/eventing/Subscribe");
        this.notifyTo = notifyTo;
        // The list is kept by reference, so changes made to it before getBody runs show up in the
        // body.
        this.actions = actions;
        this.minutes = minutes;
    }

    @Override
    protected String getBody() {
        // Expires is an ISO 8601 duration, so minutes 30 gives PT30M; the action URIs are joined
        // with single spaces into one Filter text, and that text is escaped as a whole.
        return "<wse:Subscribe><wse:Delivery Mode=\"http://schemas.xmlsoap.org/ws/2004/08/eventing/DeliveryModes/Push\">"
                + "<wse:NotifyTo><wsa:Address>" + escape(notifyTo) + "</wsa:Address></wse:NotifyTo></wse:Delivery>"
                + "<wse:Expires>PT" + minutes + "M</wse:Expires>"
                + "<wse:Filter Dialect=\"http://schemas.xmlsoap.org/ws/2006/02/devprof/Action\">"
                + escape(String.join(" ", actions)) + "</wse:Filter></wse:Subscribe>";
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new SubscribeResponse(xml);
    }
}
