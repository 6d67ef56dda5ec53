/*
 * Parses a printer-elements status reply into a state, a primary reason, a reason list, active
 * condition names, component names and a PDF support flag, and sets the inherited ready flag. The
 * constructor passes the XML to the base class and then to parse, which builds a DOM without
 * DOCTYPE support and reads each value with XPath under a shared path prefix. Status values are
 * filled only when the document holds no Fault element, while PDF detection runs whether or not a
 * fault is present.
 */
package printer;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.dalvofen.BaseDeviceInfo;

public class StatusResponse extends BaseDeviceInfo {
    private String state;
    private String stateReason;
    private ArrayList<String> stateReasons;
    private ArrayList<String> activeConditions;
    private ArrayList<String> componentNames;
    private boolean pdfSupported;

    public StatusResponse(String responseXml) {
        super(responseXml);
        parse(responseXml);
    }

    /**
     * Case-insensitive substring test: an item text of application/PDF lowercases to
     * application/pdf and returns true; an empty list returns false.
     */
    private boolean containsPdf(NodeList list) {
        for (int i = 0; i < list.getLength(); i++) {
            String s = list.item(i).getTextContent().toLowerCase();
            if (s.contains("pdf"))
                return true;
        }
        return false;
    }

    private void parse(String responseXml) {
        // Defaults are set before parsing, so after any failure the getters return empty strings,
        // empty lists and false rather than null.
        state = "";
        stateReason = "";
        stateReasons = new ArrayList<>();
        activeConditions = new ArrayList<>();
        componentNames = new ArrayList<>();
        pdfSupported = false;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so that no external entities are resolved
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        try {
            StringReader reader = new StringReader(responseXml);
            InputSource source = new InputSource(reader);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(source);
            XPath xpath = XPathFactory.newInstance().newXPath();
            String prefix = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']" +
                    "/*[local-name() = 'PrinterElements']/*[local-name() = 'ElementData']";
            String expression = prefix + "/*[local-name() = 'PrinterStatus']/*[local-name() = 'PrinterState']";
            // All the status queries run before the Fault check, so an XPath error here skips PDF
            // detection as well.
            Node node = (Node) xpath.evaluate(expression, document, XPathConstants.NODE);
            expression = prefix + "/*[local-name() = 'PrinterStatus']/*[local-name() = 'PrinterPrimaryStateReason']";
            Node reasonNode = (Node) xpath.evaluate(expression, document, XPathConstants.NODE);
            expression = prefix + "/*[local-name() = 'PrinterStatus']/*[local-name() = 'PrinterStateReasons']/*";
            NodeList reasonNodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
            // Matches the Name child of each element directly under ActiveCondition, one level
            // down.
            expression = prefix + "/*[local-name() = 'PrinterStatus']/*[local-name() = 'ActiveCondition']" +
                    "/*/*[local-name() = 'Name']";
            NodeList conditionNodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
            expression = prefix + "/*[local-name() = 'PrinterStatus']/*[local-name() = 'ActiveCondition']" +
                    "/*/*[local-name() = 'Component']/*[local-name() = 'Name']";
            NodeList componentNodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
            // The Fault search uses //, so a Fault at any depth counts; in that case the state and
            // the lists keep their defaults and ready is left as it was.
            if (((NodeList) xpath.evaluate("//*[local-name() = 'Fault']", document, XPathConstants.NODESET)).getLength() == 0) {
                // A reply without PrinterState marks the response not ready and returns before PDF
                // detection, so pdfSupported stays false.
                if (node == null) {
                    ready = false;
                    return;
                }
                state = node.getTextContent();
                if (reasonNode != null)
                    stateReason = reasonNode.getTextContent();
                for (int i = 0; i < reasonNodes.getLength(); i++)
                    stateReasons.add(reasonNodes.item(i).getTextContent());
                for (int i = 0; i < conditionNodes.getLength(); i++)
                    activeConditions.add(conditionNodes.item(i).getTextContent());
                for (int i = 0; i < componentNodes.getLength(); i++)
                    componentNames.add(componentNodes.item(i).getTextContent());
                ready = true;
            }
            expression = prefix + "/*[local-name() = 'PrinterDescription']/*[local-name() = 'DeviceId']";
            Node deviceIdNode = (Node) xpath.evaluate(expression, document, XPathConstants.NODE);
            // A missing DeviceId counts as an empty string, which never contains pdf.
            String deviceId = deviceIdNode == null ? "" : deviceIdNode.getTextContent().toLowerCase();
            // For example, a DeviceId containing CMD:PCL,PDF lowercases to include pdf and sets
            // the flag.
            pdfSupported = deviceId.contains("pdf");

            if (!pdfSupported) {
                // Fallback: every AllowedValue at any depth under a Format element in the response
                // body is checked for pdf.
                expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']" +
                        "//*[local-name() = 'Format']//*[local-name() = 'AllowedValue']";
                NodeList allowedValueNodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
                if (allowedValueNodes.getLength() > 0) {
                    pdfSupported = containsPdf(allowedValueNodes);
                }
            }

        } catch (SAXException e) {
            // Errors are only printed; fields keep whatever values had been set before the
            // failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters return the internal lists themselves, so changes made by a caller are seen by this
     * object.
     */
    public ArrayList<String> getActiveConditions() {
        return activeConditions;
    }

    /**
     * The primitive flag is boxed, so this never returns null.
     */
    public Boolean getPdfSupported() {
        return pdfSupported;
    }

    public String getStateReason() {
        return stateReason;
    }

    public String getState() {
        return state;
    }

    public ArrayList<String> getStateReasons() {
        return stateReasons;
    }

    public ArrayList<String> getComponentNames() {
        return componentNames;
    }
}
