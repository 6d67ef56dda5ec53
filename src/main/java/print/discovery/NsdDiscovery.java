package print.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.print.PrinterId;
import android.util.Log;

import com.selletor.dse.printservice.ToshibaPrintService;
import com.selletor.dse.printservice.discovery.PrinterDiscoverySession.DiscoveryProtocol;

import print.service.PrinterInfo2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds IPP printers announced over mDNS/DNS-SD with Android's NsdManager. A printer is known by
 * "http://" and its host address, which is also its local id.
 */
public class NsdDiscovery implements DiscoveryStrategy, NsdManager.DiscoveryListener {

    private static final String TAG = "NsdDiscovery";
    private static final String SERVICE_TYPE = "_ipp._tcp";

    private final PrinterCallback callback;
    private final ToshibaPrintService service;
    private final NsdManager nsdManager;
    private final Map<String, NsdServiceInfo> printers = new ConcurrentHashMap<>();
    private final Queue<NsdServiceInfo> pendingResolves = new ArrayDeque<>();
    private boolean resolving;
    private boolean running;

    private NsdDiscovery(PrinterCallback callback, ToshibaPrintService service) {
        this.callback = callback;
        this.service = service;
        nsdManager = (NsdManager) service.getSystemService(Context.NSD_SERVICE);
    }

    public static NsdDiscovery create(PrinterCallback callback, ToshibaPrintService service) {
        return new NsdDiscovery(callback, service);
    }

    @Override
    public synchronized void startDiscovery() {
        if (!running) {
            running = true;
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, this);
        }
    }

    @Override
    public synchronized void stopDiscovery() {
        if (running) {
            running = false;
            nsdManager.stopServiceDiscovery(this);
        }
    }

    @Override
    public void onServiceFound(NsdServiceInfo info) {
        synchronized (pendingResolves) {
            if (resolving) {
                pendingResolves.add(info);
                return;
            }
            resolving = true;
        }
        nsdManager.resolveService(info, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                Log.w(TAG, "Could not resolve " + info.getServiceName() + ": " + errorCode);
                resolveNext();
            }

            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                String address = "http://" + info.getHost().getHostAddress();
                printers.put(address, info);
                callback.onPrinterFound(info.getServiceName(), address, DiscoveryProtocol.IPP);
                resolveNext();
            }
        });
    }

    private void resolveNext() {
        NsdServiceInfo next;
        synchronized (pendingResolves) {
            next = pendingResolves.poll();
            resolving = false;
        }
        if (next != null) {
            onServiceFound(next);
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo info) {
        for (Map.Entry<String, NsdServiceInfo> entry : printers.entrySet()) {
            if (entry.getValue().getServiceName().equals(info.getServiceName())) {
                printers.remove(entry.getKey());
                callback.onPrinterRemoved(service.generatePrinterId(entry.getKey()));
            }
        }
    }

    /** Resolved with the model ("ty") and the resource path ("rp") the printer announces. */
    @Override
    public void startTracking(PrinterId printerId) {
        NsdServiceInfo info = printers.get(printerId.getLocalId());
        if (info == null) {
            callback.onPrinterRemoved(printerId);
            return;
        }
        callback.onPrinterResolved(printerId, printerId.getLocalId(), info.getPort(),
                attribute(info, "ty"), "/" + attribute(info, "rp"));
    }

    private static String attribute(NsdServiceInfo info, String key) {
        byte[] value = info.getAttributes().get(key);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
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

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.w(TAG, "Discovery failed: " + errorCode);
        running = false;
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Log.w(TAG, "Stopping discovery failed: " + errorCode);
    }
}
