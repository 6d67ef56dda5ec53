/*
 * Contract for a request that sends to a URL, producing a PrinterSource, and exposes its HTTP
 * body.
 */
package app.dalvofen;

import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import org.apache.http.HttpEntity;

public interface RemoteRequest {
	public PrinterSource send(String url);
	public HttpEntity getEntity() throws RequestException;
}
