package app.settings;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.selletor.dse.ebridge.acme.common.mfp.StringLengthException;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;

import app.dalvofen.PrintSettings;
import app.evlatra.AppUtils;
import app.fetch.MfpDeviceFinder;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Sends one print-service job to a WS printer: a CreatePrintJob with the job's settings, then the
 * PDF document in it. A printer that cannot be reached at its endpoint is tried once more with
 * the other scheme (http or https).
 */
public class PrintJob2 implements Callable<Integer> {

    private final PrintSettings settings;
    private final ParcelFileDescriptor document;
    private final String endpoint;

    public PrintJob2(PrintSettings settings, ParcelFileDescriptor document, String endpoint) {
        this.settings = settings;
        this.document = document;
        this.endpoint = endpoint;
    }

    /**
     * Returns the number of further attempts the job took (0 when the endpoint answered at once,
     * 1 when the other scheme did), or -1 when the printer refused the job or neither scheme
     * reached it.
     */
    @Override
    public Integer call() {
        String url = endpoint;
        // At most two tries: the given endpoint, then the same printer under the other scheme.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                MfpDeviceFinder finder = new MfpDeviceFinder(new DPWSRequester(url));
                String jobId = finder.sendDescriptorJob(settings, document, "application/pdf");
                // The finder reports a refused job as the id "-1". Any other id counts as success
                // and returns the try number.
                return "-1".equals(jobId) ? -1 : attempt;
            } catch (RequestException | IOException e) {
                Log.w("PrintJob2", "Sending to " + url + " failed", e);
                // Switches the scheme for the second try only after a request or I/O failure.
                url = AppUtils.normalizeUrl(url);
            } catch (StringLengthException e) {
                // A too-long settings string would fail under either scheme, so there is no retry.
                Log.w("PrintJob2", e.getMessage(), e);
                return -1;
            }
        }
        // Reached only when both tries threw a request or I/O error.
        return -1;
    }
}
