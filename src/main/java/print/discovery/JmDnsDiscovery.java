package print.discovery;

import android.print.PrinterId;
import android.util.Log;

import com.selletor.dse.printservice.ToshibaPrintService;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;

import print.service.PrinterInfo2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Finds IPP printers announced over mDNS/DNS-SD with JmDNS. A printer is known by "http://" and
 * its host address, which is also its local id.
 */
public class JmDnsDiscovery implements DiscoveryStrategy, ServiceListener {

    private static final String TAG = "JmDnsDiscovery";
    private static final String SERVICE_TYPE = "_ipp._tcp.local.";

    private final PrinterCallback callback;
    private final ToshibaPrintService service;
    private final Map<String, ServiceInfo> printers = new ConcurrentHashMap<>();
    private JmDNS jmdns;

    private JmDnsDiscovery(PrinterCallback callback, ToshibaPrintService service) {
        this.callback = callback;
        this.service = service;
    }

    public static JmDnsDiscovery create(PrinterCallback callback, ToshibaPrintService service) {
        return new JmDnsDiscovery(callback, service);
    }

    /** JmDNS opens its sockets at once, so it is started off the caller's thread. */
    @Override
    public void startDiscovery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (JmDnsDiscovery.this) {
                    if (jmdns == null) {
                        try {
                            jmdns = JmDNS.create();
                            jmdns.addServiceListener(SERVICE_TYPE, JmDnsDiscovery.this);
                        } catch (IOException e) {
                            Log.w(TAG, "Could not start mDNS discovery", e);
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public synchronized void stopDiscovery() {
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                Log.w(TAG, "Could not stop mDNS discovery", e);
            }
            jmdns = null;
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        event.getDNS().requestServiceInfo(event.getType(), event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        for (Map.Entry<String, ServiceInfo> entry : printers.entrySet()) {
            if (entry.getValue().getName().equals(event.getName())) {
                printers.remove(entry.getKey());
                callback.onPrinterRemoved(service.generatePrinterId(entry.getKey()));
            }
        }
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        ServiceInfo info = event.getInfo();
        String address = "http://" + info.getHostAddresses()[0];
        printers.put(address, info);
        callback.onPrinterFound(info.getName(), address, DiscoveryProtocol.IPP);
    }

    /** Resolved with the model ("ty") and the resource path ("rp") the printer announces. */
    @Override
    public void startTracking(PrinterId printerId) {
        ServiceInfo info = printers.get(printerId.getLocalId());
        if (info == null) {
            callback.onPrinterRemoved(printerId);
            return;
        }
        callback.onPrinterResolved(printerId, printerId.getLocalId(), info.getPort(),
                info.getPropertyString("ty"), "/" + info.getPropertyString("rp"));
    }

    /** The announced printers are kept from discovery, so a listed printer adds nothing. */
    @Override
    public void addPrinter(PrinterInfo2 printer) {
    }

    @Override
    public void removePrinter(PrinterId printerId) {
        printers.remove(printerId.getLocalId());
    }

    @Override
    public DiscoveryProtocol getProtocol() {
        return DiscoveryProtocol.IPP;
    }
}
