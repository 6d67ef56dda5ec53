/*
 * Parses a SOAP printer-elements response that describes installed hardware: whether a stapler and
 * a duplexer are installed, whether a consumable named ErasableBlueToner is listed, and the media
 * type and size of each input bin. The constructor does all the work. parse runs the XPath queries
 * and sets the flags, then calls parseInputBins, which fills both media lists. Elements are
 * matched by local name, so namespace prefixes do not matter, and success requires a parsed
 * document with no Fault element under the response.
 */
package printer;

import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;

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

import app.evlatra.FileUtils;
import app.dalvofen.PrinterSource;

public class ConfigParser implements PrinterSource {

	private boolean successful;
	private String xml;

	/**
	 * Each flag defaults to false and becomes true only when the response holds a matching value.
	 */
	private boolean staplerInstalled;
	private boolean duplexerInstalled;
	private boolean erasableBlueToner;
	private ArrayList<FeatureOption> mediaSizes;
	private ArrayList<FeatureOption> mediaTypes;

	public ConfigParser(String xml) {
		this.xml = xml;
		parse(xml);
	}

	/**
	 * Recreates both lists first, so no earlier entries carry over, and a response with no bins
	 * gives two empty lists.
	 */
	private void parseInputBins(XPath xpath, String base, Document document) {
		mediaTypes = new ArrayList<FeatureOption>();
		mediaSizes = new ArrayList<FeatureOption>();

		try {
			String expression = base + "//*[local-name() = 'InputBinEntry']";

			NodeList list = (NodeList) xpath.evaluate(expression, document,
					XPathConstants.NODESET);

			if (list == null)
				return;

			for (int i = 0; i < list.getLength(); i++) {
				Node binEntry = list.item(i);

				// The relative path without '//' matches only a direct child of the bin entry, and
				// NODE takes the first one, so each bin adds at most one type and one size.
				Node mediaType = (Node) xpath.evaluate("*[local-name() = 'MediaType']",
						binEntry, XPathConstants.NODE);

				if (mediaType != null)
					mediaTypes.add(new FeatureOption(mediaType.getLocalName(),
							mediaType.getTextContent()));

				Node mediaSize = (Node) xpath.evaluate("*[local-name() = 'MediaSize']",
						binEntry, XPathConstants.NODE);

				// The lists are not deduplicated: two bins that hold the same size add two equal
				// options.
				if (mediaSize != null)
					mediaSizes.add(new FeatureOption(mediaSize.getLocalName(),
							mediaSize.getTextContent()));
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	private void parse(String xml) {
		staplerInstalled = false;
		successful = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser has no such feature; keep its defaults
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(
					xml)));
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression = "";

			Node staplerInstalledNode = null;
			Node duplexerInstalledNode = null;
			NodeList consumablesEntryNodeList = null;
			Node faultNode = null;

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			// Selects the Name attributes of ConsumableEntry elements, so each node's value is the
			// attribute text.
			expression = expression
					+ "//*[local-name() = 'ConsumableEntry']/@Name";
			consumablesEntryNodeList = (NodeList) xpath.evaluate(expression,
					document, XPathConstants.NODESET);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'StaplerInstalled']";
			staplerInstalledNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'DuplexerInstalled']";
			duplexerInstalledNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'Fault']";
			faultNode = (Node) xpath
					.evaluate(expression, document, XPathConstants.NODE);

			// The text is trimmed and then compared case-sensitively, so 'true' with surrounding
			// spaces counts and 'True' does not.
			if (staplerInstalledNode != null) {
				staplerInstalled = staplerInstalledNode.getTextContent()
						.trim().equals("true") ? true : false;
			}

			// Compared without trimming, so only the exact text 'true' sets the flag.
			if (duplexerInstalledNode != null) {
				duplexerInstalled = duplexerInstalledNode.getTextContent()
						.equals("true") ? true : false;
			}

			if (consumablesEntryNodeList != null) {
				for (int i = 0; i < consumablesEntryNodeList.getLength(); ++i) {
					Node node = consumablesEntryNodeList.item(i);
					// Case-insensitive; the loop stops at the first match.
					if (node.getNodeValue().equalsIgnoreCase(
							"ErasableBlueToner")) {
						erasableBlueToner = true;
						break;
					}
				}
			}

			// Bins are read only after every query above succeeds. If parsing throws earlier, both
			// lists stay null and the getters substitute empty lists.
			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			parseInputBins(xpath, expression, document);
			if (faultNode == null) {
				successful = true;
			}

			FileUtils.logWithCaller("Printer configuration was parsed successfully? "
					+ (successful ? "YES" : "NO"));
		} catch (SAXException e) {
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
	 * Returns a new empty list when parsing never reached the bins; otherwise it returns the
	 * parser's own list.
	 */
	public ArrayList<FeatureOption> getMediaSizes() {
		return mediaSizes != null ? mediaSizes : new ArrayList<FeatureOption>();
	}

	public ArrayList<FeatureOption> getMediaTypes() {
		return mediaTypes != null ? mediaTypes : new ArrayList<FeatureOption>();
	}

	public boolean hasErasableBlueToner() {
		return erasableBlueToner;
	}

	public boolean hasDuplexer() {
		return duplexerInstalled;
	}

	public boolean hasStapler() {
		return staplerInstalled;
	}
}
