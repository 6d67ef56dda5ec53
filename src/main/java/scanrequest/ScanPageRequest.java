package scanrequest;

import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import java.io.InputStream;

import org.apache.http.Header;

import app.dalvofen.PrinterSource;
import net.sydalor.MultipartResponse;

/**
 * WS-Scan RetrieveImage for the next page of a job. The reply stream is handed on unread past its
 * SOAP part, so the image can be written straight to a file.
 */
public class ScanPageRequest extends SoapRequest {
    private final String jobId;
    private final String jobToken;
    private final String documentName;

    public ScanPageRequest(String url, String jobId, String jobToken, String documentName) {
        super(url, SCAN_ACTION + "RetrieveImage");
        this.jobId = jobId;
        this.jobToken = jobToken;
        this.documentName = documentName;
    }

    @Override
    protected String getBody() {
        // Every value is escaped, so an id, token or name holding <, & or quotes cannot break the
        // XML.
        return "<wscn:RetrieveImageRequest><wscn:JobId>" + escape(jobId) + "</wscn:JobId>"
                + "<wscn:JobToken>" + escape(jobToken) + "</wscn:JobToken><wscn:DocumentDescription>"
                + "<wscn:DocumentName>" + escape(documentName) + "</wscn:DocumentName>"
                + "</wscn:DocumentDescription></wscn:RetrieveImageRequest>";
    }

    @Override
    public PrinterSource parse(Header[] headers, InputStream stream) {
        return new MultipartResponse(stream);
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        // Used only when the reply arrives here already as a string; it is encoded back to UTF-8
        // bytes for the same parser.
        return new MultipartResponse(new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
}
