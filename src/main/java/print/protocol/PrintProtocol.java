package print.protocol;

import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;

import deviceoptions.DeviceOptions;
import print.service.PrintJobParams;
import print.service.PrinterInfo2;

import java.io.IOException;

/**
 * The steps of printing through one protocol: reach the device, read what it asks of a job, and
 * send a job.
 */
public interface PrintProtocol {

    DeviceOptions createJob(PrintDevice printDevice);

    /** Sends the job; see {@link c7.Printer#checkAttempts} for the result. */
    int countPages(PrintJobParams printJob);

    PrintDevice connect(PrinterInfo2 printerInfo) throws IOException;
}
