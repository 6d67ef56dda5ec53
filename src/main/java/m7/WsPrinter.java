package m7;

import app.evlatra.PlistSettingsParser;
import c7.Printer;
import com.selletor.dse.ebridge.acme.common.mfp.PrintDevice;
import deviceoptions.DeviceOptions;
import print.service.PrintJobParams;
import print.service.PrinterInfo2;
import print.service2.MfpPrintService;

import java.io.IOException;

/**
 * A printer reached over WS-Discovery, DPWS and WS-Print. The work is done by
 * {@link MfpPrintService}.
 */
public class WsPrinter extends Printer {

    private final MfpPrintService protocol = new MfpPrintService();

    /** The app's settings file, which the WS job builder needs before any job can be sent. */
    public void setSettings(PlistSettingsParser settings) {
        protocol.setConfig(settings);
    }

    /**
     * Probes the printer's address and copies the device's maker, model and firmware onto the
     * printer info.
     */
    public PrintDevice getDevice(PrinterInfo2 printerInfo) throws IOException {
        // If the printer can't be reached, this throws before printerInfo is touched, leaving it
        // unchanged.
        PrintDevice device = protocol.connect(printerInfo);
        printerInfo.setManufacturer(device.getManufacturer());
        printerInfo.setModel(device.getModel());
        printerInfo.setFirmware(device.getFirmware());
        return device;
    }

    public DeviceOptions getOptions(PrintDevice device) {
        return protocol.createJob(device);
    }

    @Override
    public int checkAttempts(PrintJobParams request) {
        // The attempt count is whatever countPages gives for the request.
        return protocol.countPages(request);
    }
}
