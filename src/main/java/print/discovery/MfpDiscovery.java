package print.discovery;

import android.print.PrinterId;

import app.discovery.WifiDiscoverer;

import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;

import print.service.PrinterInfo2;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds WS printers with the app's WS-Discovery probe. Each device is known by its base address,
 * which is also the local id of its printer.
 */
public class MfpDiscovery implements DiscoveryStrategy, WifiDiscoverer.DeviceListener {

    private final PrinterCallback callback;
    private final WifiDiscoverer discoverer = new WifiDiscoverer(true, this);
    private final Map<String, MFPDevice> devices = new ConcurrentHashMap<>();

    private MfpDiscovery(PrinterCallback callback) {
        this.callback = callback;
    }

    public static MfpDiscovery create(PrinterCallback callback) {
        return new MfpDiscovery(callback);
    }

    @Override
    public void onDeviceFound(MFPDevice device) {
        devices.put(device.getBaseUrl(), device);
        callback.onPrinterFound(device.getFriendlyName(), device.getBaseUrl(), DiscoveryProtocol.WS);
    }

    @Override
    public void startDiscovery() {
        discoverer.start();
    }

    @Override
    public void stopDiscovery() {
        discoverer.stop();
    }

    /**
     * The printer is resolved to its WS print endpoint, which the job is sent to. A printer this
     * discovery did not find is reported removed.
     */
    @Override
    public void startTracking(PrinterId printerId) {
        MFPDevice device = devices.get(printerId.getLocalId());
        if (device == null) {
            callback.onPrinterRemoved(printerId);
            return;
        }
        URI endpoint = URI.create(device.getEndpoint());
        callback.onPrinterResolved(printerId, device.getBaseUrl(), endpoint.getPort(),
                device.getEndpoint(), endpoint.getPath());
    }

    /** The found devices are kept from discovery, so a listed printer adds nothing to them. */
    @Override
    public void addPrinter(PrinterInfo2 printer) {
    }

    @Override
    public void removePrinter(PrinterId printerId) {
        devices.remove(printerId.getLocalId());
    }

    @Override
    public DiscoveryProtocol getProtocol() {
        return DiscoveryProtocol.WS;
    }
}
