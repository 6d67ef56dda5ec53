/*
 * Finds printers or scanners on the local network with WS-Discovery. start runs broadcastProbe on
 * a new thread, which sends one UDP Probe for either print or scan device types and then reads
 * replies until a receive times out. Each reply becomes an EndpointInfo whose URL is either kept
 * or rebuilt from the sender's address. queueFetch then starts a thread per usable endpoint
 * running fetchDeviceMetadata, which settles the service URL, builds the device with
 * MfpDeviceFinder and reports it to the DeviceListener. The listener is therefore called from
 * those fetch threads, possibly from several at once.
 */
package app.discovery;

import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;
import com.selletor.dse.ebridge.acme.common.util.MFPDetail;
import com.selletor.dse.ebridge.acme.common.ws.DPWSRequester;
import com.selletor.dse.ebridge.acme.common.ws.MetadataRequest;
import com.selletor.dse.ebridge.acme.common.ws.RequestException;
import com.selletor.dse.ebridge.acme.common.ws.ResponseException;

import app.evlatra.FileUtils;
import app.dalvofen.EndpointInfo;
import app.dalvofen.SoapMetadataParser;
import app.fetch.MfpDeviceFinder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

public class WifiDiscoverer {

    /**
     * The setting that points the probe at another address than the WS-Discovery multicast group
     * (empty: the group).
     */
    public static final String PROBE_ADDRESS_SETTING = "mfp.discovery.address";

    /**
     * A non-null value marks the discoverer as started: start does nothing while it is set, and
     * stop clears it. It is volatile so a call on another thread sees the latest value.
     */
    private volatile ExecutorService executor;
    /**
     * Selects the probe types, the fallback ports, which metadata address is used and which finder
     * method builds the device.
     */
    private final boolean printWorkflow;
    /**
     * Maps https endpoints to their rebuilt URL. It is written in the probe loop and read by
     * queueFetch on the same probe thread.
     */
    private HashMap<EndpointInfo, String> resolvedUrls = new HashMap<>();
    private final DeviceListener listener;

    public WifiDiscoverer(boolean printWorkflow, DeviceListener listener) {
        this.printWorkflow = printWorkflow;
        this.listener = listener;
    }

    private void notifyListener(MFPDevice device) {
        this.listener.onDeviceFound(device);
    }

    /**
     * socketTimeOut is in milliseconds and applies to each receive separately. An empty
     * mcastAddress selects the standard WS-Discovery multicast group.
     */
    private void broadcastProbe(int socketTimeOut, String mcastAddress) {

        // A new random MessageID for each probe.
        UUID uuid = UUID.randomUUID();
        byte[] sendData = new byte[1024];

        // A reply longer than 4096 bytes is cut to this size by receive.
        byte[] receiveData = new byte[4096];

        //searching types. XML SOAP expects them space separated
        String searchTypes;
        if(this.printWorkflow){
            searchTypes = "wsdp:Device wprt:PrintDeviceType";
        }
        else{
            searchTypes = "wsdp:Device wscn:ScanDeviceType";
        }

        //WS-Discovery probe message
        String probeMessage = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" " +
                "xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" " +
                "xmlns:wsd=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" " +
                "xmlns:wsdp=\"http://schemas.xmlsoap.org/ws/2006/02/devprof\" " +
                "xmlns:wscn=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\" " +
                "xmlns:wprt=\"http://schemas.microsoft.com/windows/2006/08/wdp/print\">" +
                "<soap:Header><wsa:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</wsa:To>" +
                "<wsa:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</wsa:Action>" +
                "<wsa:MessageID>urn:uuid:" + uuid + "</wsa:MessageID></soap:Header><soap:Body>" +
                "<wsd:Probe><wsd:Types>" + searchTypes + "</wsd:Types></wsd:Probe></soap:Body></soap:Envelope>";

        FileUtils.logWithCaller("Wifi broadcast discovery, m_IsPrintWorkflow="+printWorkflow);
        try {
            sendData = probeMessage.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            DatagramSocket clientSocket = new DatagramSocket();
            String multicastAddress = mcastAddress.isEmpty() ? "239.255.255.250" : mcastAddress;
            InetAddress ipAddr = InetAddress.getByName(multicastAddress);

            // 3702 is the WS-Discovery port; replies come back to this socket's own local port.
            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, ipAddr, 3702);
            clientSocket.send(sendPacket);

            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
            clientSocket.setSoTimeout(socketTimeOut);
            // Asks for five times the default receive buffer. The system may grant a different
            // size, so the size actually in effect is logged.
            clientSocket.setReceiveBufferSize(clientSocket.getReceiveBufferSize() * 5);

            FileUtils.logWithCaller("Datagram socket receive buffer size: " + clientSocket.getReceiveBufferSize());

            // ===== Loop looking for device(s) responses until the receive timeout closes the socket
            while (!clientSocket.isClosed()) {

                try {
                    byte[] receData;
                    // receive shrinks the packet length to the size of the last datagram, so it is
                    // reset each time; otherwise a later, longer reply would be truncated.
                    receivePacket.setLength(receiveData.length);

                    clientSocket.receive(receivePacket);
                    String ipAddress = receivePacket.getAddress().getHostAddress();
                    receData = receivePacket.getData();
                    // Decodes only the received length as UTF-8, so leftover bytes from a longer
                    // earlier reply cannot trail the text.
                    String soapText = new String(receData, receivePacket.getOffset(), receivePacket.getLength(), StandardCharsets.UTF_8);
                    FileUtils.logWithCaller("Got response to wifi broadcast from " + ipAddress + " with soapText: \n" + soapText);

                    EndpointInfo epInfo = new EndpointInfo(soapText, printWorkflow);
                    String url = epInfo.getEndpointAddress();
                    if (url == null) {
                        // The response has no URL, so build one from the sender's address
                        String resolvedUrl;
                        if (this.printWorkflow) {
                            resolvedUrl = "http://" + ipAddress + ":" + "50082";
                        } else {
                            resolvedUrl = "http://" + ipAddress + ":" + "50083";
                        }

                        epInfo.setEndpointAddress(resolvedUrl);

                        // Mark it as a configured end point with a path segment, so it needs no
                        // further resolving later on.
                        epInfo.setHasPathSegment(true);
                        // Marking it configured makes fetchDeviceMetadata use this address
                        // directly and skip the metadata request.
                        epInfo.setConfigured(true);

                        FileUtils.logWithCaller("Adding Toshiba MFP with url: " + resolvedUrl);
                        FileUtils.logWithCaller("***Adding assumed Toshiba device (ipAddr): " + ipAddress);

                    } else {
                        FileUtils.logWithCaller("Got Url from parsed wifi broadcast response: " + url);
                        if (epInfo.hasNoPathSegment()) {

                            // Mal-formed response to our WS discovery request:
                            FileUtils.logWithCaller("Probe response from " + url + " is mal-formed");
                            continue;

                        } else {
                            // We have a valid url. Is it https or non-ssl?
                            if (url.startsWith("https")) {
                                String resolvedUrl;
                                if (this.printWorkflow) {
                                    resolvedUrl = "https://" + ipAddress + ":" + "50082";
                                } else {
                                    resolvedUrl = "https://" + ipAddress + ":" + "50083";
                                }

                                epInfo.setConfigured(true);
                                epInfo.setEndpointAddress(resolvedUrl);
                                resolvedUrls.put(epInfo, resolvedUrl);

                                FileUtils.logWithCaller("***Adding discovered Toshiba SSL url: " + url + " resolvedUrl=" + resolvedUrl);
                                // The continue skips the plain queueFetch below, so each reply
                                // queues at most one fetch.
                                queueFetch(epInfo, true);
                                continue;
                            } else {
                                FileUtils.logWithCaller("***Adding discovered non-SSL device, url: " + url);
                            }
                        }
                    }

                    // Fetch the device info, no matter if it is Toshiba or a non-Toshiba
                    queueFetch(epInfo, false);

                } catch (SocketTimeoutException e) {

                    // Receive timeout reached; closing the socket ends the loop
                    FileUtils.logWithCaller("got SocketTimeoutException");
                    // Closing the socket makes isClosed true, which ends the loop. With the 4000
                    // ms that start passes, discovery ends 4 s after the last reply.
                    clientSocket.close();
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //
    // === Resolves the service URL of a probed end point (from its metadata unless it is
    //     already configured), fetches the printer or scanner info and reports the device.
    //
    private void fetchDeviceMetadata(DPWSRequester requester, EndpointInfo epInfo) {

        // Stays null only on paths that return early.
        String serviceUrl = null;
        try {
            // Set by the probe loop for replies that had no address or an https address.
            boolean configured = epInfo.isConfigured();
            String url = requester.getEndpointUrl();
            if (url == null) {
                FileUtils.logWithCaller("WifiDiscoveryTabFragment: DiscoveryRunnable got null end point!!!");
                return;
            }

            String[] str = url.split(":");
            if (str.length < 3) {
                FileUtils.logWithCaller("WifiDiscoveryTabFragment: mal-formed end point " + url);
                return;
            }

            // Put together scheme & ip address from url, for use downstream.

            boolean toshibaEndPt = true;
            String schemeAndIpAddress = str[0] + ":" + str[1];
            String serviceType = "printer";
            MetadataRequest metadataRequest;
            SoapMetadataParser metadata = null;
            // When the probe reply carried a session, its uuid goes into the metadata request.
            if (epInfo.isSessionFound()) {

                metadataRequest = new MetadataRequest(url, epInfo.getSessionUuid());

            } else {

                metadataRequest = new MetadataRequest(url);
            }

            if(!printWorkflow) {
                serviceType = "scanner";
            }

            // On this path toshibaEndPt stays true and metadata stays null.
            if (configured) {

                // The end point address already is the service URL:

                serviceUrl = epInfo.getEndpointAddress();

            } else {
                // Fetch the metadata to find the manufacturer and the service address

                metadata = (SoapMetadataParser)requester.sendRequest(metadataRequest);

                MFPDetail.MFPManufacturer manufacturer = MFPDetail.detectManufacturer(metadata.getManufacturer(), metadata.getModelName());

                toshibaEndPt = ((manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBA) || (manufacturer == MFPDetail.MFPManufacturer.MANUFACTURER_TOSHIBAOEM));

                if(toshibaEndPt) {
                    if((str[2].equals("80")) && !printWorkflow) {
                        // On port 80, derive the scanner service URL from the printer address:
                        serviceUrl = metadata.getPrinterAddress();
                        serviceUrl = serviceUrl.replace("PrinterService", "ScannerService");
                    }else{
                        serviceUrl = printWorkflow ? metadata.getPrinterAddress() : metadata.getScannerAddress();
                    }
                }else{
                    serviceUrl = printWorkflow ? metadata.getPrinterAddress() : metadata.getScannerAddress();
                }

                // A null address means the metadata lacks the service for this workflow.
                if (serviceUrl == null) {
                    // the end point does not advertise the service of interest

                    FileUtils.logWithCaller(serviceUrl + " is not a " + serviceType);
                    return;
                }
            }

            FileUtils.logWithCaller("Executing Wifi discovery metadata request for url :" + url + "which is printer: " + printWorkflow);

            // === Point the requester at the service of interest (printer or scanner)
            //
            requester.setEndpointUrl(serviceUrl);

            MfpDeviceFinder finder = new MfpDeviceFinder(requester);
            MFPDevice device = null;

            if (printWorkflow) {
                // The finder gets the scheme and host, not the service URL.
                device = finder.getPrintDevice(schemeAndIpAddress, toshibaEndPt);
            } else {
                device = finder.getScanDevice(schemeAndIpAddress, toshibaEndPt);
            }
            if (device == null) {
                FileUtils.logWithCaller(serviceUrl + " can not get " + serviceType + "info");
                return;
            }

            if (device.isUnsupported()) {
                FileUtils.logWithCaller(serviceUrl + "does not supported");
                return;
            }

            FileUtils.logWithCaller("DiscoveryRunnable-Run: Discovered " + serviceType + " with serviceUrl: " + serviceUrl);

            if (toshibaEndPt) {
                if (epInfo.isHttps()) {
                    if (!requester.isTrusted()) {
                        FileUtils.logWithCaller("DiscoveryRunnable-Run: Discovered Toshiba " + serviceType + " (SSL, not Trusted): " + serviceUrl);
                    } else {
                        FileUtils.logWithCaller("DiscoveryRunnable-Run: Got Toshiba MFP for " + serviceType + " (SSL, Trusted): " + serviceUrl);
                    }
                } else {
                    FileUtils.logWithCaller("DiscoveryRunnable-Run: " + "Discovereod Toshiba " + serviceType + " (non-SSL): " + serviceUrl);
                }

            } else {
                // metadata is non-null here, because toshibaEndPt becomes false only after
                // metadata has been fetched.
                device.setManufacturer(metadata.getManufacturer());
                device.setModel(metadata.getModelName());

                // A device reporting Toshiba as manufacturer but another friendly name
                // takes the friendly name from the metadata
                if (device.getManufacturer().toUpperCase(Locale.ENGLISH).equals("TOSHIBA")) {
                    if (!device.getFriendlyName().toUpperCase(Locale.ENGLISH).contains("TOSHIBA")) {
                        device.setFriendlyName(metadata.getFriendlyName());
                    }
                }
            }

            // For SSL devices, the trusted flag reflects whether the finder's requester is ready.
            if (device.checkIsSSLDevice()) {
                device.setTrusted(finder.isRequesterReady());
            }

            notifyListener(device);

        } catch (ClientProtocolException ex) {
            ex.printStackTrace();
            FileUtils.logWithCaller(ex.toString());
        } catch (IOException ex) {
            ex.printStackTrace();
            FileUtils.logWithCaller(ex.toString());
        } catch (RequestException | ResponseException ex) {
            ex.printStackTrace();
            FileUtils.logWithCaller(ex.toString());
        }
    }

    /**
     * Endpoints without a path segment are dropped silently. The URL is read on the calling thread
     * before the fetch thread starts.
     */
    private void queueFetch(EndpointInfo info, boolean https) {

        if (info.hasPathSegment()) {

            String url;
            if (https) {
                url = this.resolvedUrls.get(info);
            } else {
                url = info.getEndpointAddress();
            }
            // Prepare new thread to fetch end point's metadata info.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    DPWSRequester requester = new DPWSRequester(url);
                    fetchDeviceMetadata(requester, info);
                }
            });
            // Fetch metadata info:
            th.start();
        }
    }

    /**
     * Probes with a 4000 ms receive timeout. The target address comes from the
     * PROBE_ADDRESS_SETTING system property, and an empty default selects the multicast group.
     */
    public void start() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(5);
            // start:
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    broadcastProbe(4000, System.getProperty(PROBE_ADDRESS_SETTING, ""));
                }
            });
            th.start();
        }
    }

    /**
     * Allows a later start. Probe and fetch threads already running are not stopped by the
     * executor shutdown.
     */
    public void stop(){
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Interface definition for a callback to be invoked when one or more device(s)
     * are found via call to start()
     */
    public interface DeviceListener {

        /**
         * Called on a fetch thread once for each device that passes every check. Nothing in this
         * class filters out repeat reports of the same device.
         */
        void onDeviceFound(MFPDevice device);
    }

}
