/*
 * Stand-in for an office MFP (a network multifunction printer/scanner), which is a device and
 * cannot be had here. It plays one MFP on 127.0.0.1 and answers what the app's own classes send:
 * the WS-Discovery probe (UDP 3702 and the directed HTTP probe on port 80), the DPWS metadata Get,
 * WS-Print on 50082 (printer elements, CreatePrintJob, SendDocument, Subscribe) with job events
 * pushed to the subscribed address, WS-Scan on 50083 (scanner elements, CreateScanJob,
 * RetrieveImage), output-management Login/Logout/GetImageList/Authenticate, and SNMP on UDP 161.
 * Its identity and settings come from mfp.properties beside this file; every answer is computed
 * from the request and that file. Received documents (PJL header included) are stored in a folder
 * printed at start. Start it with MfpStandIn.start(options) (tests) or from the command line:
 *   java -cp <classpath> mfpstandin.MfpStandIn [config file] [output folder]
 */
package mfpstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public final class MfpStandIn {

    /** Where the stand-in listens and keeps its files; the defaults are the ports the app uses. */
    public static final class Options {
        public String host = "127.0.0.1";
        public int discoveryPort = 3702;
        public int probePort = 80;
        public int printPort = 50082;
        public int scanPort = 50083;
        public int snmpPort = 161;
        public File config = new File("stubs/mfpstandin/mfp.properties");
        public File outputFolder;
    }

    private static final String ENTERPRISE = "1.3.6.1.4.1.1129.2.3.50.1.";
    private static final String ENVELOPE_NS = " xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:wsd=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:wsdp=\"http://schemas.xmlsoap.org/ws/2006/02/devprof\""
            + " xmlns:wsx=\"http://schemas.xmlsoap.org/ws/2004/09/mex\""
            + " xmlns:wse=\"http://schemas.xmlsoap.org/ws/2004/08/eventing\""
            + " xmlns:wprt=\"http://schemas.microsoft.com/windows/2006/08/wdp/print\""
            + " xmlns:wscn=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\""
            + " xmlns:sca=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\""
            + " xmlns:om=\"urn:selletor:mfp:outputmanagement\""
            + " xmlns:xop=\"http://www.w3.org/2004/08/xop/include\"";
    private static final String PRINT = "http://schemas.microsoft.com/windows/2006/08/wdp/print/";
    private static final String SCAN = "http://schemas.microsoft.com/windows/2006/08/wdp/scan/";

    private static MfpStandIn running;

    private final Options options;
    private final Properties config = new Properties();
    private final Map<String, String> snmpValues = new ConcurrentHashMap<>();
    private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, ScanJob> scanJobs = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<File> documents = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private DatagramSocket discoverySocket;
    private Snmp snmp;
    private int nextJobId = 1;
    private volatile String lastScanTicket;

    private static final class ScanJob {
        String token, format, color;
        int resolution, widthThousandths, heightThousandths, pagesLeft, pagesSent;
    }

    private MfpStandIn(Options options) {
        this.options = options;
    }

    /** Starts the MFP (stopping one already running) and returns it. */
    public static synchronized MfpStandIn start(Options options) throws IOException {
        stop();
        MfpStandIn mfp = new MfpStandIn(options);
        try {
            mfp.open();
        } catch (IOException e) {
            // a port in use: free what was opened
            mfp.close();
            throw e;
        }
        running = mfp;
        return mfp;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        Options options = new Options();
        if (args.length > 0)
            options.config = new File(args[0]);
        if (args.length > 1)
            options.outputFolder = new File(args[1]);
        start(options);
        System.out.println("MFP stand-in '" + running.get("name") + "' on " + options.host + "; press Ctrl-C to stop");
    }

    /** The folder that receives each printed document (PJL header included). */
    public File getOutputFolder() {
        return options.outputFolder;
    }

    public synchronized List<File> getReceivedDocuments() {
        return new ArrayList<>(documents);
    }

    public String get(String key) {
        return config.getProperty(key, "").trim();
    }

    /** The ticket of the last CreateScanJob request, as sent. */
    public String getLastScanTicket() {
        return lastScanTicket;
    }

    /** The current value of an SNMP object, e.g. the department code after a set. */
    public String getSnmpValue(String oid) {
        return snmpValues.get(oid);
    }

    private List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String v : get(key).split(",")) {
            if (!v.trim().isEmpty())
                values.add(v.trim());
        }
        return values;
    }

    private void open() throws IOException {
        try (InputStream in = new FileInputStream(options.config)) {
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        if (options.outputFolder == null)
            options.outputFolder = Files.createTempDirectory("mfp-standin-").toFile();
        options.outputFolder.mkdirs();
        System.out.println("MFP stand-in stores received documents in " + options.outputFolder.getAbsolutePath());
        loadSnmpValues();
        int omPort = Integer.parseInt(get("outputManagementPort").isEmpty() ? "0" : get("outputManagementPort"));
        for (int port : new int[]{options.probePort, options.printPort, options.scanPort, omPort}) {
            if (port <= 0)
                continue;
            HttpServer server = HttpServer.create(new InetSocketAddress(options.host, port), 20);
            final int servicePort = port;
            server.createContext("/", exchange -> handle(exchange, servicePort));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
        discoverySocket = new DatagramSocket(new InetSocketAddress(options.host, options.discoveryPort));
        Thread discovery = new Thread(this::answerProbes, "mfp-standin-discovery");
        discovery.setDaemon(true);
        discovery.start();
        startSnmp();
    }

    private void close() {
        for (HttpServer server : servers)
            server.stop(0);
        servers.clear();
        if (discoverySocket != null)
            discoverySocket.close();
        try {
            if (snmp != null)
                snmp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---------------------------------------------------------------- SNMP

    /** The MIB values: identity OIDs from the identity keys, the others from snmp.* entries. */
    private void loadSnmpValues() {
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("snmp.1."))
                snmpValues.put(key.substring(5), get(key));
        }
        snmpValues.put(ENTERPRISE + "2.4.1.7.1.1", get("manufacturer"));
        snmpValues.put(ENTERPRISE + "2.4.1.3.1.1", get("manufacturer") + " " + get("model"));
        snmpValues.put(ENTERPRISE + "2.3.1.3.1.1", get("manufacturer") + " " + get("model"));
        snmpValues.put(ENTERPRISE + "2.4.1.8.1.1", get("firmware"));
        List<String> authTypes = Arrays.asList("NONE", "LOCAL", "DOMAIN", "LDAP");
        snmpValues.put(ENTERPRISE + "3.21.7.1.3.1.1", String.valueOf(authTypes.indexOf(get("authType")) + 1));
        snmpValues.put(ENTERPRISE + "6.1.35.1.1.1.2.1.1", get("authType").equals("DOMAIN") ? get("authServer") : "");
        snmpValues.put(ENTERPRISE + "6.1.35.2.1.1.4.1.1", get("authType").equals("LDAP") ? get("authServer") : "");
        String omPort = get("outputManagementPort");
        boolean om = !omPort.isEmpty() && !omPort.equals("0");
        snmpValues.put(ENTERPRISE + "6.1.34.1.1.2.1.1", om ? "1" : "0");
        snmpValues.put(ENTERPRISE + "6.1.34.1.1.3.1.1", om ? omPort : "");
        snmpValues.put(ENTERPRISE + "6.1.34.1.1.4.1.1", "0");
        snmpValues.put(ENTERPRISE + "6.1.34.1.1.5.1.1", "");
        List<String> paperTypes = list("paperTypes");
        for (int i = 1; i <= 10; i++) {
            snmpValues.put(ENTERPRISE + "3.44.1.1.2.1." + i, i <= paperTypes.size() ? "3" : "4");
            snmpValues.put(ENTERPRISE + "3.44.1.1.4.1." + i, i <= paperTypes.size() ? paperTypes.get(i - 1) : "");
        }
    }

    private void startSnmp() throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(options.host + "/" + options.snmpPort)));
        snmp.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                answerSnmp(event);
            }
        });
        snmp.listen();
    }

    private <A extends Address> void answerSnmp(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // Only Get and Set requests are answered. GetNext and GetBulk get no reply at all, whereas
        // an agent following the SNMP standard answers them, so walking the MIB finds nothing
        // here.
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.SET))
            return;
        String community = new String(event.getSecurityName(), StandardCharsets.UTF_8);
        boolean set = request.getType() == PDU.SET;
        if (!community.equals(get(set ? "snmp.writeCommunity" : "snmp.readCommunity")))
            return;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding binding = response.get(i);
            String oid = binding.getOid().toDottedString();
            if (set) {
                // Any OID is accepted on a Set and stored as the variable's text, with no check
                // that the object exists or is writable. The value is read back later as Integer32
                // whenever it looks like an integer of up to nine digits. An agent following the
                // SNMP standard refuses to set objects it does not define.
                snmpValues.put(oid, binding.getVariable().toString());
            } else {
                String value = snmpValues.get(oid);
                if (value == null) {
                    // A missing object gets both the noSuchName error status and a noSuchObject
                    // value, whichever SNMP version asked. An SNMPv1 agent reports only the error
                    // status. An SNMPv2c agent reports only the noSuchObject value and leaves the
                    // status at noError.
                    response.setErrorStatus(PDU.noSuchName);
                    response.setErrorIndex(i + 1);
                    binding.setVariable(Null.noSuchObject);
                } else if (value.matches("-?\\d{1,9}")) {
                    binding.setVariable(new Integer32(Integer.parseInt(value)));
                } else {
                    binding.setVariable(new OctetString(value));
                }
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
            event.setProcessed(true);
        } catch (Exception e) {
            System.out.println("MFP stand-in: SNMP answer failed: " + e);
        }
    }

    // ---------------------------------------------------------------- WS-Discovery over UDP

    private void answerProbes() {
        byte[] buffer = new byte[65536];
        while (!discoverySocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discoverySocket.receive(packet);
                String xml = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!action(xml).endsWith("/discovery/Probe"))
                    continue;
                byte[] answer = probeMatches(xml).getBytes(StandardCharsets.UTF_8);
                discoverySocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // socket closed on stop
            }
        }
    }

    private String probeMatches(String probe) {
        String types = element(probe, "Types");
        boolean print = !types.contains("ScanDeviceType");
        String xaddr = "http://" + options.host + ":" + (print ? options.printPort : options.scanPort) + "/" + get("uuid");
        return envelope("http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches", probe,
                "<wsd:ProbeMatches><wsd:ProbeMatch><wsa:EndpointReference><wsa:Address>urn:uuid:" + get("uuid")
                        + "</wsa:Address></wsa:EndpointReference><wsd:Types>wsdp:Device "
                        + (print ? "wprt:PrintDeviceType" : "wscn:ScanDeviceType") + "</wsd:Types><wsd:XAddrs>" + xaddr
                        + "</wsd:XAddrs><wsd:MetadataVersion>1</wsd:MetadataVersion></wsd:ProbeMatch></wsd:ProbeMatches>");
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    private void handle(HttpExchange exchange, int port) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String xml;
        byte[] document = null;
        if (contentType != null && contentType.startsWith("multipart/")) {
            List<byte[]> parts = multipartBodies(body, parameter(contentType, "boundary"));
            xml = parts.isEmpty() ? "" : new String(parts.get(0), StandardCharsets.UTF_8);
            document = parts.size() > 1 ? parts.get(1) : null;
        } else {
            xml = new String(body, StandardCharsets.UTF_8);
        }
        String action = action(xml);
        String reply;
        int status = 200;
        try {
            if (action.endsWith("/discovery/Probe")) {
                reply = probeMatches(xml);
            } else if (action.endsWith("/transfer/Get")) {
                reply = metadata(xml);
            } else if (action.equals(PRINT + "GetPrinterElements")) {
                reply = printerElements(xml);
            } else if (action.equals(PRINT + "CreatePrintJob")) {
                reply = createPrintJob(xml);
            } else if (action.equals(PRINT + "SendDocument")) {
                reply = sendDocument(xml, document);
            } else if (action.endsWith("/eventing/Subscribe")) {
                reply = subscribe(xml, port);
            } else if (action.equals(SCAN + "GetScannerElements")) {
                reply = scannerElements(xml);
            } else if (action.equals(SCAN + "CreateScanJob")) {
                reply = createScanJob(xml);
            } else if (action.equals(SCAN + "RetrieveImage")) {
                if (retrieveImage(exchange, xml))
                    return;
                reply = scanJobs.containsKey(element(xml, "JobId")) && !get("scanFault").equals("jobIdNotFound")
                        ? fault(xml, "wscn:ClientErrorNoImagesAvailable", "No images left in this job")
                        : fault(xml, "wscn:ClientErrorJobIdNotFound", "No such job");
                status = 400;
            } else if (action.endsWith("outputmanagement/Login")) {
                reply = login(xml);
            } else if (action.endsWith("outputmanagement/Logout")) {
                boolean known = sessions.remove(element(xml, "SessionId")) != null;
                reply = known ? envelope(action + "Response", xml, "<om:LogoutResponse/>")
                        : fault(xml, "om:ClientErrorSessionNotFound", "Unknown session");
            } else if (action.endsWith("outputmanagement/GetImageList")) {
                StringBuilder items = new StringBuilder();
                for (String server : list("authServers"))
                    items.append("<om:Item>").append(escape(server)).append("</om:Item>");
                reply = envelope(action + "Response", xml, "<om:GetImageListResponse>" + items + "</om:GetImageListResponse>");
            } else if (action.endsWith("outputmanagement/Authenticate")) {
                reply = envelope(action + "Response", xml, "<om:AuthenticateResponse><om:Accepted>" + authenticate(xml)
                        + "</om:Accepted></om:AuthenticateResponse>");
            } else {
                reply = fault(xml, "wsa:ActionNotSupported", "Action not supported: " + action);
                status = 400;
            }
        } catch (RuntimeException e) {
            reply = fault(xml, "soap:Receiver", String.valueOf(e));
            status = 500;
        }
        if (reply.contains("<soap:Fault>") && status == 200)
            status = 400;
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String metadata(String request) {
        String base = "http://" + options.host + ":";
        return envelope("http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse", request,
                "<wsx:Metadata><wsx:MetadataSection Dialect=\"http://schemas.xmlsoap.org/ws/2006/02/devprof/ThisModel\">"
                        + "<wsdp:ThisModel><wsdp:Manufacturer>" + escape(get("manufacturer")) + "</wsdp:Manufacturer>"
                        + "<wsdp:ModelName>" + escape(get("manufacturer") + " " + get("model")) + "</wsdp:ModelName>"
                        + "</wsdp:ThisModel></wsx:MetadataSection>"
                        + "<wsx:MetadataSection Dialect=\"http://schemas.xmlsoap.org/ws/2006/02/devprof/ThisDevice\">"
                        + "<wsdp:ThisDevice><wsdp:FriendlyName>" + escape(get("name")) + "</wsdp:FriendlyName>"
                        + "<wsdp:FirmwareVersion>" + escape(get("firmware")) + "</wsdp:FirmwareVersion>"
                        + "<wsdp:SerialNumber>" + escape(get("serial")) + "</wsdp:SerialNumber></wsdp:ThisDevice></wsx:MetadataSection>"
                        + "<wsx:MetadataSection Dialect=\"http://schemas.xmlsoap.org/ws/2006/02/devprof/Relationship\">"
                        + "<wsdp:Relationship Type=\"http://schemas.xmlsoap.org/ws/2006/02/devprof/host\">"
                        + "<wsdp:Hosted><wsa:EndpointReference><wsa:Address>" + base + options.printPort + "/PrinterService"
                        + "</wsa:Address></wsa:EndpointReference><wsdp:Types>wprt:PrinterServiceType</wsdp:Types></wsdp:Hosted>"
                        + "<wsdp:Hosted><wsa:EndpointReference><wsa:Address>" + base + options.scanPort + "/ScannerService"
                        + "</wsa:Address></wsa:EndpointReference><wsdp:Types>wscn:ScannerServiceType</wsdp:Types></wsdp:Hosted>"
                        + "</wsdp:Relationship></wsx:MetadataSection></wsx:Metadata>");
    }

    private static String values(String ns, String element, List<String> values) {
        StringBuilder sb = new StringBuilder("<" + ns + element + ">");
        for (String v : values)
            sb.append("<").append(ns).append("AllowedValue>").append(escape(v)).append("</").append(ns).append("AllowedValue>");
        return sb.append("</").append(ns).append(element).append(">").toString();
    }

    private String printerElements(String request) {
        StringBuilder bins = new StringBuilder();
        for (String bin : list("inputBins")) {
            String[] p = bin.split(":");
            bins.append("<wprt:InputBinEntry Name=\"").append(p[0]).append("\"><wprt:MediaSize>").append(p[1])
                    .append("</wprt:MediaSize><wprt:MediaType>").append(p[2]).append("</wprt:MediaType></wprt:InputBinEntry>");
        }
        StringBuilder consumables = new StringBuilder();
        // Every consumable is reported at a fixed level of 100, however much has been printed. The
        // status block below is always Idle with the reason None, where a device reports its
        // actual levels and state.
        for (String c : list("consumables"))
            consumables.append("<wprt:ConsumableEntry Name=\"").append(c).append("\"><wprt:Level>100</wprt:Level></wprt:ConsumableEntry>");
        String deviceId = "MFG:" + get("manufacturer") + ";MDL:" + get("model") + ";CMD:PJL" + (get("pdf").equals("true") ? ",PDF" : "")
                + ",JPEG;CLS:PRINTER;";
        return envelope(PRINT + "GetPrinterElementsResponse", request,
                "<wprt:GetPrinterElementsResponse><wprt:PrinterElements>"
                        + "<wprt:ElementData Name=\"wprt:PrinterDescription\" Valid=\"true\"><wprt:PrinterDescription>"
                        + "<wprt:ColorSupported>" + get("color") + "</wprt:ColorSupported>"
                        + "<wprt:DeviceId>" + escape(deviceId) + "</wprt:DeviceId>"
                        + "<wprt:PagesPerMinute>" + get("pagesPerMinute") + "</wprt:PagesPerMinute>"
                        + "<wprt:PrinterName>" + escape(get("name")) + "</wprt:PrinterName>"
                        + "<wprt:PrinterLocation>" + escape(get("location")) + "</wprt:PrinterLocation>"
                        + "</wprt:PrinterDescription></wprt:ElementData>"
                        + "<wprt:ElementData Name=\"wprt:PrinterConfiguration\" Valid=\"true\"><wprt:PrinterConfiguration>"
                        + "<wprt:InputBins>" + bins + "</wprt:InputBins><wprt:Finishings>"
                        + "<wprt:DuplexerInstalled>" + get("duplexer") + "</wprt:DuplexerInstalled>"
                        + "<wprt:StaplerInstalled>" + get("stapler") + "</wprt:StaplerInstalled></wprt:Finishings>"
                        + "<wprt:Consumables>" + consumables + "</wprt:Consumables></wprt:PrinterConfiguration></wprt:ElementData>"
                        + "<wprt:ElementData Name=\"wprt:PrinterCapabilities\" Valid=\"true\"><wprt:PrinterCapabilities>"
                        + "<wprt:JobValues><wprt:JobProcessing><wprt:Copies><wprt:MinValue>1</wprt:MinValue><wprt:MaxValue>"
                        + get("maxCopies") + "</wprt:MaxValue></wprt:Copies>" + values("wprt:", "Sides", list("sides"))
                        + "</wprt:JobProcessing><wprt:DocumentProcessing>" + values("wprt:", "MediaSizeName", list("mediaSizes"))
                        + values("wprt:", "MediaType", list("mediaTypes")) + values("wprt:", "Orientation", list("orientations"))
                        + "<wprt:NumberUp>" + values("wprt:", "PagesPerSheet", list("pagesPerSheet")) + "</wprt:NumberUp>"
                        + "</wprt:DocumentProcessing></wprt:JobValues></wprt:PrinterCapabilities></wprt:ElementData>"
                        + "<wprt:ElementData Name=\"wprt:PrinterStatus\" Valid=\"true\"><wprt:PrinterStatus>"
                        + "<wprt:PrinterState>Idle</wprt:PrinterState><wprt:PrinterPrimaryStateReason>None</wprt:PrinterPrimaryStateReason>"
                        + "<wprt:PrinterStateReasons><wprt:PrinterStateReason>None</wprt:PrinterStateReason></wprt:PrinterStateReasons>"
                        + "</wprt:PrinterStatus></wprt:ElementData>"
                        + "</wprt:PrinterElements></wprt:GetPrinterElementsResponse>");
    }

    private synchronized String createPrintJob(String request) {
        String jobId = String.valueOf(nextJobId++);
        return envelope(PRINT + "CreatePrintJobResponse", request,
                "<wprt:CreatePrintJobResponse><wprt:JobId>" + jobId + "</wprt:JobId></wprt:CreatePrintJobResponse>");
    }

    private String sendDocument(String request, byte[] document) throws IOException {
        String jobId = element(request, "JobId");
        if (document == null || jobId.isEmpty() || Integer.parseInt(jobId) >= nextJobId)
            return fault(request, "wprt:ClientErrorJobIdNotFound", "No such job or no document data");
        File file = new File(options.outputFolder, "job" + jobId + "-doc" + element(request, "DocumentId") + "-"
                + element(request, "DocumentName").replaceAll("[^\\w.-]", "_") + ".prn");
        Files.write(file.toPath(), document);
        synchronized (this) {
            documents.add(file);
        }
        System.out.println("MFP stand-in received " + file.getAbsolutePath());
        if (Boolean.parseBoolean(element(request, "LastDocument")))
            notifySubscribers(jobId, element(request, "DocumentName"));
        return envelope(PRINT + "SendDocumentResponse", request, "<wprt:SendDocumentResponse/>");
    }

    private String subscribe(String request, int port) {
        String notifyTo = element(element(request, "NotifyTo", true), "Address");
        if (notifyTo.isEmpty())
            return fault(request, "wse:InvalidMessage", "No NotifyTo address");
        String id = "urn:uuid:" + UUID.randomUUID();
        // A second Subscribe from the same NotifyTo address replaces the first. Expires is echoed
        // as sent and never enforced. The returned manager address and identifier are not kept, so
        // Renew, GetStatus and Unsubscribe fall to the ActionNotSupported fault, although a
        // WS-Eventing subscription manager is expected to answer them.
        subscriptions.put(notifyTo, Arrays.asList(element(request, "Filter").split("\\s+")));
        return envelope("http://schemas.xmlsoap.org/ws/2004/08/eventing/SubscribeResponse", request,
                "<wse:SubscribeResponse><wse:SubscriptionManager><wsa:Address>http://" + options.host + ":" + port
                        + "/Subscriptions</wsa:Address><wsa:ReferenceParameters><wse:Identifier>" + id
                        + "</wse:Identifier></wsa:ReferenceParameters></wse:SubscriptionManager><wse:Expires>"
                        + element(request, "Expires") + "</wse:Expires></wse:SubscribeResponse>");
    }

    /** Tells each subscriber that the job was printed: its status, then its end state. */
    private void notifySubscribers(String jobId, String name) {
        for (Map.Entry<String, List<String>> s : subscriptions.entrySet()) {
            List<String> events = new ArrayList<>();
            // Only the final Completed state is sent, and only once the document flagged
            // LastDocument arrives. No pending or processing states come before it.
            if (s.getValue().contains(PRINT + "JobStatusEvent"))
                events.add(envelope(PRINT + "JobStatusEvent", "", "<wprt:JobStatusEvent><wprt:JobStatus><wprt:JobId>" + jobId
                        + "</wprt:JobId><wprt:JobState>Completed</wprt:JobState><wprt:JobStateReasons><wprt:JobStateReason>"
                        + "JobCompletedSuccessfully</wprt:JobStateReason></wprt:JobStateReasons></wprt:JobStatus></wprt:JobStatusEvent>"));
            if (s.getValue().contains(PRINT + "JobEndStateEvent"))
                events.add(envelope(PRINT + "JobEndStateEvent", "", "<wprt:JobEndStateEvent><wprt:JobEndState><wprt:JobId>" + jobId
                        + "</wprt:JobId><wprt:JobName>" + escape(name) + "</wprt:JobName><wprt:JobCompletedState>"
                        + (get("jobEndState").isEmpty() ? "Completed" : get("jobEndState"))
                        + "</wprt:JobCompletedState></wprt:JobEndState></wprt:JobEndStateEvent>"));
            Thread sender = new Thread(() -> {
                // the app listens again only once it follows the job: a refused event is sent again for a while
                for (String event : events) {
                    for (int tries = 0; tries < 50 && !post(s.getKey(), event); tries++) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "mfp-standin-events");
            sender.setDaemon(true);
            sender.start();
        }
    }

    /** Posts the message; false when the connection was refused. */
    private static boolean post(String url, String message) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            c.setRequestProperty("Connection", "close");
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            c.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            c.getResponseCode();
            c.disconnect();
        } catch (java.net.ConnectException e) {
            return false;
        } catch (IOException e) {
            // the app's listener takes one request per connection and may close without answering
        }
        return true;
    }

    private String scannerElements(String request) {
        StringBuilder formats = new StringBuilder();
        for (String f : list("scanFormats"))
            formats.append("<wscn:FormatValue>").append(f).append("</wscn:FormatValue>");
        StringBuilder colors = new StringBuilder();
        for (String c : list("scanColors"))
            colors.append("<wscn:ColorEntry>").append(c).append("</wscn:ColorEntry>");
        StringBuilder widths = new StringBuilder();
        StringBuilder heights = new StringBuilder();
        for (String r : list("scanResolutions")) {
            widths.append("<wscn:Width>").append(r).append("</wscn:Width>");
            heights.append("<wscn:Height>").append(r).append("</wscn:Height>");
        }
        String resolutions = "<wscn:Widths>" + widths + "</wscn:Widths><wscn:Heights>" + heights + "</wscn:Heights>";
        String side = "Resolutions>" + resolutions + "</wscn:";
        String adf = !get("adf").equals("true") ? "" : "<wscn:ADF><wscn:ADFSupportsDuplex>" + get("adfDuplex")
                + "</wscn:ADFSupportsDuplex><wscn:ADFFront><wscn:ADF" + side + "ADFResolutions><wscn:ADFColor>" + colors
                + "</wscn:ADFColor></wscn:ADFFront>" + (get("adfDuplex").equals("true") ? "<wscn:ADFBack><wscn:ADF" + side
                + "ADFResolutions><wscn:ADFColor>" + colors + "</wscn:ADFColor></wscn:ADFBack>" : "") + "</wscn:ADF>";
        return envelope(SCAN + "GetScannerElementsResponse", request,
                "<wscn:GetScannerElementsResponse><wscn:ScannerElements>"
                        + "<wscn:ElementData Name=\"wscn:ScannerDescription\" Valid=\"true\"><wscn:ScannerDescription>"
                        + "<wscn:ScannerName>" + escape(get("name")) + "</wscn:ScannerName>"
                        + "<wscn:ScannerInfo>" + escape(get("manufacturer") + " " + get("model")) + "</wscn:ScannerInfo>"
                        + "<wscn:ScannerLocation>" + escape(get("location")) + "</wscn:ScannerLocation>"
                        + "</wscn:ScannerDescription></wscn:ElementData>"
                        + "<wscn:ElementData Name=\"wscn:ScannerConfiguration\" Valid=\"true\"><wscn:ScannerConfiguration>"
                        + "<wscn:DeviceSettings><wscn:FormatsSupported>" + formats + "</wscn:FormatsSupported>"
                        + "<wscn:ContentTypesSupported><wscn:ContentTypeValue>Auto</wscn:ContentTypeValue></wscn:ContentTypesSupported>"
                        + "</wscn:DeviceSettings><wscn:Platen><wscn:PlatenColor>" + colors + "</wscn:PlatenColor>"
                        + "<wscn:PlatenMaximumSize><wscn:Width>" + get("platenWidth") + "</wscn:Width><wscn:Height>"
                        + get("platenHeight") + "</wscn:Height></wscn:PlatenMaximumSize><wscn:Platen" + side
                        + "PlatenResolutions></wscn:Platen>" + adf + "</wscn:ScannerConfiguration></wscn:ElementData>"
                        + "<wscn:ElementData Name=\"wscn:ScannerStatus\" Valid=\"true\"><wscn:ScannerStatus>"
                        + "<wscn:ScannerState>Idle</wscn:ScannerState><wscn:ScannerStateReasons><wscn:ScannerStateReason>None"
                        + "</wscn:ScannerStateReason></wscn:ScannerStateReasons></wscn:ScannerStatus></wscn:ElementData>"
                        + "</wscn:ScannerElements></wscn:GetScannerElementsResponse>");
    }

    private String createScanJob(String request) {
        lastScanTicket = element(request, "ScanTicket", true);
        if (get("scanFault").equals("notAcceptingJobs"))
            return fault(request, "sca:ServerErrorNotAcceptingJobs", "The scanner is not accepting jobs");
        ScanJob job = new ScanJob();
        job.format = element(request, "Format");
        job.color = element(request, "ColorProcessing");
        String resolution = element(element(request, "Resolution", true), "Width");
        job.resolution = resolution.isEmpty() ? 200 : Integer.parseInt(resolution);
        String media = element(request, "InputMediaSize", true);
        job.widthThousandths = Integer.parseInt(media.isEmpty() ? get("autoWidth") : element(media, "Width"));
        job.heightThousandths = Integer.parseInt(media.isEmpty() ? get("autoHeight") : element(media, "Height"));
        String source = element(request, "InputSource");
        int sheets = Integer.parseInt(get("adfSheets"));
        job.pagesLeft = source.equals("ADFDuplex") ? 2 * sheets : source.equals("ADF") ? sheets : 1;
        if (!list("scanFormats").contains(job.format) || !list("scanColors").contains(job.color)
                || !list("scanResolutions").contains(String.valueOf(job.resolution))
                || (source.startsWith("ADF") && !get("adf").equals("true")))
            return fault(request, "wscn:ClientErrorInvalidScanTicket", "The scan ticket asks for what this scanner lacks");
        String jobId;
        synchronized (this) {
            jobId = String.valueOf(nextJobId++);
        }
        job.token = UUID.randomUUID().toString();
        scanJobs.put(jobId, job);
        int pixels = Math.round(job.widthThousandths * job.resolution / 1000f);
        int lines = Math.round(job.heightThousandths * job.resolution / 1000f);
        return envelope(SCAN + "CreateScanJobResponse", request,
                "<wscn:CreateScanJobResponse><wscn:JobId>" + jobId + "</wscn:JobId><wscn:JobToken>" + job.token
                        + "</wscn:JobToken><wscn:ImageInformation><wscn:MediaFrontImageInfo><wscn:PixelsPerLine>" + pixels
                        + "</wscn:PixelsPerLine><wscn:NumberOfLines>" + lines + "</wscn:NumberOfLines>"
                        + "</wscn:MediaFrontImageInfo></wscn:ImageInformation></wscn:CreateScanJobResponse>");
    }

    /** Sends the next page of the job as an MTOM reply; false when the job has none left. */
    private boolean retrieveImage(HttpExchange exchange, String request) throws IOException {
        ScanJob job = scanJobs.get(element(request, "JobId"));
        if (job == null || !job.token.equals(element(request, "JobToken")) || job.pagesLeft == 0
                || get("scanFault").equals("jobIdNotFound"))
            return false;
        job.pagesLeft--;
        job.pagesSent++;
        byte[] image = renderPage(job);
        String boundary = "uuid:" + UUID.randomUUID();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String soap = envelope(SCAN + "RetrieveImageResponse", request, "<wscn:RetrieveImageResponse><wscn:ScanData>"
                + "<xop:Include href=\"cid:image\"/></wscn:ScanData></wscn:RetrieveImageResponse>");
        out.write(("--" + boundary + "\r\nContent-Type: application/xop+xml; charset=UTF-8; type=\"application/soap+xml\""
                + "\r\nContent-ID: <soap>\r\n\r\n" + soap + "\r\n--" + boundary
                + "\r\nContent-Type: application/binary\r\nContent-ID: <image>\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(image);
        out.write(("\r\n--" + boundary + "--").getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "multipart/related; type=\"application/xop+xml\"; boundary=\""
                + boundary + "\"; start=\"<soap>\"; start-info=\"application/soap+xml\"");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream body = exchange.getResponseBody()) {
            out.writeTo(body);
        }
        return true;
    }

    /** A page of the requested size, resolution and colour, numbered, in the requested format. */
    private byte[] renderPage(ScanJob job) throws IOException {
        // The page is drawn, not scanned: a white sheet with a frame and a caption holding the
        // device name and the running page count. Its pixel size is the requested size in
        // thousandths times the resolution, so 8500 by 11000 at 200 gives 1700 by 2200.
        int width = Math.round(job.widthThousandths * job.resolution / 1000f);
        int height = Math.round(job.heightThousandths * job.resolution / 1000f);
        int type = job.color.equals("RGB24") ? BufferedImage.TYPE_INT_RGB
                : job.color.equals("BlackAndWhite1") ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY;
        BufferedImage page = new BufferedImage(width, height, type);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(job.color.equals("RGB24") ? new Color(30, 80, 200) : Color.BLACK);
        g.drawRect(width / 20, height / 20, width - width / 10, height - height / 10);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, job.resolution / 4)));
        g.drawString(get("name") + " page " + job.pagesSent, width / 10, height / 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (job.format.equals("pdf")) {
            try (PDDocument pdf = new PDDocument()) {
                PDPage pdfPage = new PDPage(new PDRectangle(job.widthThousandths * 72 / 1000f, job.heightThousandths * 72 / 1000f));
                pdf.addPage(pdfPage);
                PDImageXObject image = LosslessFactory.createFromImage(pdf, page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
                    content.drawImage(image, 0, 0, pdfPage.getMediaBox().getWidth(), pdfPage.getMediaBox().getHeight());
                }
                pdf.save(out);
            }
        } else {
            BufferedImage written = page;
            if (type == BufferedImage.TYPE_BYTE_BINARY && !job.format.equals("png")) {
                written = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                written.getGraphics().drawImage(page, 0, 0, null);
            }
            ImageIO.write(written, job.format.equals("png") ? "png" : "jpeg", out);
        }
        return out.toByteArray();
    }

    private String login(String request) {
        String user = element(request, "UserName");
        boolean withPassword = request.contains("Password>");
        boolean accepted = false;
        for (String entry : list("users")) {
            String[] p = entry.split(":", 2);
            accepted |= p[0].equals(user) && (!withPassword || p[1].equals(element(request, "Password")));
        }
        String code = snmpValues.getOrDefault(ENTERPRISE + "3.21.4.1.3.1.1", "");
        accepted |= !withPassword && !code.isEmpty() && code.equals(element(request, "DepartmentCode"));
        if (!accepted)
            return fault(request, "om:ClientErrorNotAuthorized", "Sign-in refused");
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return envelope(action(request) + "Response", request, "<om:LoginResponse><om:SessionId>" + session
                + "</om:SessionId></om:LoginResponse>");
    }

    /** A known user with the right password, or the department code the MFP holds. */
    private boolean authenticate(String request) {
        if (request.contains("UserName>")) {
            for (String entry : list("users")) {
                String[] p = entry.split(":", 2);
                if (p[0].equals(element(request, "UserName")) && p[1].equals(element(request, "Password")))
                    return true;
            }
            return false;
        }
        String code = snmpValues.getOrDefault(ENTERPRISE + "3.21.4.1.3.1.1", "");
        return !code.isEmpty() && code.equals(element(request, "DepartmentCode"));
    }

    // ---------------------------------------------------------------- helpers

    private String envelope(String action, String request, String body) {
        String relatesTo = element(request, "MessageID");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope" + ENVELOPE_NS + "><soap:Header>"
                + "<wsa:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</wsa:To>"
                + "<wsa:Action>" + action + "</wsa:Action><wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID>"
                + (relatesTo.isEmpty() ? "" : "<wsa:RelatesTo>" + relatesTo + "</wsa:RelatesTo>")
                + "</soap:Header><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private String fault(String request, String subcode, String reason) {
        return envelope("http://schemas.xmlsoap.org/ws/2004/08/addressing/fault", request,
                "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value><soap:Subcode><soap:Value>" + subcode
                        + "</soap:Value></soap:Subcode></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + escape(reason)
                        + "</soap:Text></soap:Reason></soap:Fault>");
    }

    private static String action(String xml) {
        return element(xml, "Action");
    }

    private static String element(String xml, String name) {
        return element(xml, name, false);
    }

    /** The text (or, with inner, the content) of the first element with this local name. */
    private static String element(String xml, String name, boolean inner) {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(" + (inner ? "(?s).*?" : "[^<]*")
                + ")</(?:[\\w.-]+:)?" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String parameter(String header, String name) {
        Matcher m = Pattern.compile(name + "=\"?([^\";]+)\"?").matcher(header);
        return m.find() ? m.group(1) : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The bodies (after each part's headers) of a MIME multipart message. */
    private static List<byte[]> multipartBodies(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-')
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            int next = indexOf(body, delimiter, from);
            if (headersEnd < 0 || next < 0)
                break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            parts.add(Arrays.copyOfRange(body, headersEnd + 4, end));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
