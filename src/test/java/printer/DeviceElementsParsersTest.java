package printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selletor.dse.ebridge.acme.common.discovery.DeviceStatus;
import com.selletor.dse.ebridge.acme.common.main.Constants;
import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dalvofen.SoapMetadataParser;

import net.sydalor.ScannerCapabilitiesParser;
import net.sydalor.ScannerStatusParser;

/**
 * The WS-Print and WS-Scan element parsers on replies as a device words them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceElementsParsersTest {
    private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:p=\"http://schemas.microsoft.com/windows/2006/08/wdp/print\""
            + " xmlns:sc=\"http://schemas.microsoft.com/windows/2006/08/wdp/scan\"><s:Body>%s</s:Body></s:Envelope>";

    private static List<String> values(List<FeatureOption> options) {
        List<String> values = new ArrayList<>();
        for (FeatureOption option : options)
            values.add(option.getValue());
        return values;
    }

    @Test
    public void printerElementsGiveModelCapabilitiesConfigurationAndStatus() {
        String xml = String.format(ENVELOPE, "<p:GetPrinterElementsResponse><p:PrinterElements>"
                + "<p:ElementData Name=\"p:PrinterDescription\"><p:PrinterDescription><p:ColorSupported>true</p:ColorSupported>"
                + "<p:DeviceId>MFG:TOSHIBA;MDL:TOSHIBA e-STUDIO5005AC;CMD:PJL,PDF;</p:DeviceId>"
                + "<p:PrinterName>Copy room</p:PrinterName></p:PrinterDescription></p:ElementData>"
                + "<p:ElementData Name=\"p:PrinterConfiguration\"><p:PrinterConfiguration><p:InputBins>"
                + "<p:InputBinEntry Name=\"T1\"><p:MediaSize>iso_a4_210x297mm</p:MediaSize><p:MediaType>thick1</p:MediaType></p:InputBinEntry>"
                + "</p:InputBins><p:Finishings><p:StaplerInstalled> true </p:StaplerInstalled></p:Finishings>"
                + "<p:Consumables><p:ConsumableEntry Name=\"ErasableBlueToner\"/></p:Consumables></p:PrinterConfiguration></p:ElementData>"
                + "<p:ElementData Name=\"p:PrinterCapabilities\"><p:PrinterCapabilities><p:JobValues><p:JobProcessing>"
                + "<p:Copies><p:MaxValue> 99 </p:MaxValue></p:Copies></p:JobProcessing><p:DocumentProcessing><p:MediaSizeName>"
                + "<p:AllowedValue>iso_a4_210x297mm</p:AllowedValue><p:AllowedValue>na_letter_8.5x11in</p:AllowedValue>"
                + "</p:MediaSizeName></p:DocumentProcessing></p:JobValues></p:PrinterCapabilities></p:ElementData>"
                + "<p:ElementData Name=\"p:PrinterStatus\"><p:PrinterStatus><p:PrinterState>Stopped</p:PrinterState>"
                + "<p:PrinterPrimaryStateReason>MediaJam</p:PrinterPrimaryStateReason><p:PrinterStateReasons>"
                + "<p:PrinterStateReason>MediaJam</p:PrinterStateReason><p:PrinterStateReason>MarkerSupplyLow</p:PrinterStateReason>"
                + "</p:PrinterStateReasons></p:PrinterStatus></p:ElementData></p:PrinterElements></p:GetPrinterElementsResponse>");

        DescriptionParser description = new DescriptionParser(xml);
        assertEquals("e-STUDIO5005AC", description.getModelName());
        assertEquals("Copy room", description.getPrinterName());
        assertTrue(description.isColorSupported());

        CapabilitiesParser capabilities = new CapabilitiesParser(xml);
        assertEquals("99", capabilities.getMaxCopies());
        assertEquals(Arrays.asList("iso_a4_210x297mm", "na_letter_8.5x11in"), values(capabilities.getMediaSizes()));

        ConfigParser config = new ConfigParser(xml);
        assertTrue(config.hasStapler());
        assertTrue(config.hasErasableBlueToner());
        assertFalse(config.hasDuplexer());
        assertEquals(Arrays.asList("thick1"), values(config.getMediaTypes()));

        StatusResponse status = new StatusResponse(xml);
        assertTrue(status.getPdfSupported());
        assertEquals(Constants.DPWSState.MediaJam, new DeviceStatus(status).getDPWSState());
    }

    @Test
    public void scannerElementsGiveFormatsSourcesResolutionsAndStatus() {
        String xml = String.format(ENVELOPE, "<sc:GetScannerElementsResponse><sc:ScannerElements>"
                + "<sc:ElementData Name=\"sc:ScannerConfiguration\"><sc:ScannerConfiguration><sc:DeviceSettings>"
                + "<sc:FormatsSupported><sc:FormatValue>jfif</sc:FormatValue><sc:FormatValue>pdf-a</sc:FormatValue></sc:FormatsSupported>"
                + "<sc:ContentTypesSupported><sc:ContentTypeValue>twscn:BlueOriginal</sc:ContentTypeValue></sc:ContentTypesSupported>"
                + "</sc:DeviceSettings><sc:Platen><sc:PlatenColor><sc:ColorEntry>RGB24</sc:ColorEntry></sc:PlatenColor>"
                + "<sc:PlatenMaximumSize><sc:Width>8500</sc:Width><sc:Height>14000</sc:Height></sc:PlatenMaximumSize>"
                + "<sc:PlatenResolutions><sc:Widths><sc:Width>150</sc:Width><sc:Width>300</sc:Width></sc:Widths>"
                + "<sc:Heights><sc:Height>150</sc:Height><sc:Height>300</sc:Height></sc:Heights></sc:PlatenResolutions></sc:Platen>"
                + "<sc:ADF><sc:ADFSupportsDuplex>true</sc:ADFSupportsDuplex></sc:ADF>"
                + "</sc:ScannerConfiguration></sc:ElementData>"
                + "<sc:ElementData Name=\"sc:ScannerStatus\"><sc:ScannerStatus><sc:ScannerState>Processing</sc:ScannerState>"
                + "<sc:ScannerStateReasons><sc:ScannerStateReason>None</sc:ScannerStateReason></sc:ScannerStateReasons>"
                + "</sc:ScannerStatus></sc:ElementData></sc:ScannerElements></sc:GetScannerElementsResponse>");

        ScannerCapabilitiesParser capabilities = new ScannerCapabilitiesParser(xml);
        assertTrue(capabilities.getFormats().contains("jfif"));
        assertTrue(capabilities.isAdfPresent());
        assertTrue(capabilities.isAdfDuplex());
        assertTrue(capabilities.isBlueOriginal());
        assertEquals(2, capabilities.getPlatenResolutions().size());
        assertTrue(capabilities.getPlatenSizes().contains("na_letter_8.5x11in") || capabilities.getPlatenSizes().contains("iso_a4_210x297mm"));

        ScannerStatusParser status = new ScannerStatusParser(xml);
        assertEquals("Processing", status.getState());
        assertEquals(Constants.DPWSState.None, new DeviceStatus(status).getDPWSState());
    }

    @Test
    public void metadataWithTheHostAddressGivesTheHostedServiceAddresses() {
        SoapMetadataParser metadata = new SoapMetadataParser("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:x=\"http://schemas.xmlsoap.org/ws/2004/09/mex\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2006/02/devprof\"><s:Body><x:Metadata><x:MetadataSection><d:Relationship>"
                + "<d:Host><a:EndpointReference><a:Address>urn:uuid:1</a:Address></a:EndpointReference></d:Host>"
                + "<d:Hosted><a:EndpointReference><a:Address>http://10.0.0.5:50082/PrinterService</a:Address></a:EndpointReference>"
                + "<d:Types>wprt:PrinterServiceType</d:Types></d:Hosted>"
                + "<d:Hosted><a:EndpointReference><a:Address>http://10.0.0.5:50083/ScannerService</a:Address></a:EndpointReference>"
                + "<d:Types>wscn:ScannerServiceType</d:Types></d:Hosted>"
                + "</d:Relationship></x:MetadataSection></x:Metadata></s:Body></s:Envelope>");
        assertEquals("http://10.0.0.5:50082/PrinterService", metadata.getPrinterAddress());
        assertEquals("http://10.0.0.5:50083/ScannerService", metadata.getScannerAddress());
    }

    @Test
    public void anIndentedJobStatusGivesItsIdAndState() {
        JobStatus status = new JobStatus(String.format(ENVELOPE, "\n  <p:JobStatusEvent>\n    <p:JobStatus>\n"
                + "      <p:JobId>12</p:JobId>\n      <p:JobState>Processing</p:JobState>\n"
                + "      <p:KOctetsProcessed>40</p:KOctetsProcessed>\n    </p:JobStatus>\n  </p:JobStatusEvent>\n"));
        assertEquals("12", status.getJobId());
        assertEquals("Processing", status.getJobState());
    }

    @Test
    public void aFaultReplyLeavesThePrinterStatusEmpty() {
        StatusResponse status = new StatusResponse(String.format(ENVELOPE,
                "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code></s:Fault>"));
        assertFalse(status.isReady());
        assertEquals("", status.getState());
    }
}
