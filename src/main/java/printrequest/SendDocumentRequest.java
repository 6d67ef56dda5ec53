package printrequest;

import android.os.ParcelFileDescriptor;

import com.selletor.dse.ebridge.acme.common.mfp.PJLHelper;
import com.selletor.dse.ebridge.acme.common.mfp.StringLengthException;
import com.selletor.dse.ebridge.acme.common.util.InputStreamBodyWithPJL;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.SoapRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import app.dalvofen.PrintSettings;
import app.dalvofen.PrinterSource;
import printer.SendDocumentResponse;

/**
 * WS-Print SendDocument as an MTOM message: the SOAP part, then the document wrapped in the PJL
 * header built from the print settings. The header's job-end lines (split off at the
 * EBPC_SPLIT_MULTISTATION marks) follow the document.
 */
public class SendDocumentRequest extends SoapRequest {
    private static final String SPLIT = "EBPC_SPLIT_MULTISTATION";
    private final InputStream document;
    private final String fileName;
    private final String mimeType;
    private final String jobId;
    private final int documentNumber;
    private final boolean last;
    private final String pjl;

    public SendDocumentRequest(String url, File file, String jobId, int documentNumber, boolean last,
                               PrintSettings settings) throws StringLengthException, IOException {
        this(url, new FileInputStream(file), file.getName(), mimeTypeOf(file.getName()), jobId, documentNumber, last, settings);
    }

    public SendDocumentRequest(String url, ParcelFileDescriptor descriptor, String mimeType, String jobId,
                               int documentNumber, PrintSettings settings) throws StringLengthException {
        this(url, new ParcelFileDescriptor.AutoCloseInputStream(descriptor), settings.getJobTitle(), mimeType, jobId,
                documentNumber, true, settings);
    }

    private SendDocumentRequest(String url, InputStream document, String fileName, String mimeType, String jobId,
                                int documentNumber, boolean last, PrintSettings settings) throws StringLengthException {
        super(url, PRINT_ACTION + "SendDocument");
        this.document = document;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.jobId = jobId;
        this.documentNumber = documentNumber;
        this.last = last;
        this.pjl = PJLHelper.createPjl(settings);
    }

    private static String mimeTypeOf(String name) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".pdf"))
            return "application/pdf";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            return "image/jpeg";
        if (lower.endsWith(".png"))
            return "image/png";
        return "application/octet-stream";
    }

    @Override
    protected String getBody() {
        return "<wprt:SendDocumentRequest><wprt:JobId>" + escape(jobId) + "</wprt:JobId>"
                + "<wprt:DocumentDescription><wprt:DocumentId>" + documentNumber + "</wprt:DocumentId>"
                + "<wprt:DocumentName>" + escape(fileName) + "</wprt:DocumentName></wprt:DocumentDescription>"
                + "<wprt:DocumentProcessing><wprt:Format>" + mimeType + "</wprt:Format></wprt:DocumentProcessing>"
                + "<wprt:LastDocument>" + last + "</wprt:LastDocument>"
                + "<wprt:DocumentData><xop:Include xmlns:xop=\"http://www.w3.org/2004/08/xop/include\" href=\"cid:document\"/>"
                + "</wprt:DocumentData></wprt:SendDocumentRequest>";
    }

    @Override
    public HttpEntity getEntity() throws RequestException {
        String[] pieces = pjl.split(SPLIT);
        String header = pieces[0];
        String jobCommand = pieces.length > 2 ? pieces[1] : "";
        String jobSuffix = pieces.length > 2 ? pieces[2] : "";
        return MultipartEntityBuilder.create()
                .setContentType(ContentType.create("multipart/related",
                        new BasicNameValuePair("type", "application/xop+xml"),
                        new BasicNameValuePair("start", "<envelope>"),
                        new BasicNameValuePair("start-info", "application/soap+xml")))
                .addPart(FormBodyPartBuilder.create("envelope", new StringBody(getEnvelope(),
                        ContentType.create("application/xop+xml", StandardCharsets.UTF_8)))
                        .addField("Content-ID", "<envelope>").build())
                .addPart(FormBodyPartBuilder.create("document", new InputStreamBodyWithPJL(document, fileName, mimeType,
                        header, PJLHelper.getCharset(), jobCommand, jobSuffix))
                        .addField("Content-ID", "<document>").build())
                .build();
    }

    @Override
    protected PrinterSource parseResponse(String xml) {
        return new SendDocumentResponse(xml);
    }
}
