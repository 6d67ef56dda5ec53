/*
 * Parses a SOAP printer-elements response into print capability options: the maximum copy count
 * and the allowed values for media size, media type, orientation, sides and pages per sheet. The
 * constructor does all the work. It resets every field to its default and then fills it from XPath
 * queries, and the getters only return what was stored. Each query matches elements by local name,
 * so any namespace prefix is accepted. Success means the document parsed and no Fault element
 * appears under the response.
 */
package printer;

import com.selletor.dse.ebridge.acme.common.mfp.FeatureOption;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.evlatra.FileUtils;
import app.dalvofen.PrinterSource;

public class CapabilitiesParser implements PrinterSource {

	/**
	 * True only when parsing finished and no Fault element was found under the response.
	 */
	private boolean success;
	private String xml;

	private String maxCopies;
	private ArrayList<FeatureOption> mediaSizes;
	private ArrayList<FeatureOption> mediaTypes;
	private ArrayList<FeatureOption> sidesOptions;
	private ArrayList<FeatureOption> pagesPerSheet;
	private ArrayList<FeatureOption> orientations;

	public CapabilitiesParser(String xml) {
		this.xml = xml;
		parse(xml);
	}

	private void parse(String xml) {
		mediaSizes = new ArrayList<FeatureOption>();
		mediaTypes = new ArrayList<FeatureOption>();
		orientations = new ArrayList<FeatureOption>();
		sidesOptions = new ArrayList<FeatureOption>();
		pagesPerSheet = new ArrayList<FeatureOption>();
		// Used when the response has no Copies MaxValue element or when parsing fails.
		maxCopies = "99";
		success = false;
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

			Node maxCopiesNode = null;
			NodeList mediaSizesNodeList = null;
			NodeList mediaTypesNodeList = null;
			NodeList orientationsNodeList = null;
			NodeList sidesOptionsNodeList = null;
			NodeList pagesPerSheetNodeList = null;
			Node faultNodeList = null;

			// Both steps use '//', so Copies and MaxValue may sit at any depth. NODE evaluation
			// returns the first match in document order, so only one maximum is read.
			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression
					+ "//*[local-name() = 'Copies']//*[local-name() = 'MaxValue']";
			maxCopiesNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression
					+ "//*[local-name() = 'MediaSizeName']//*[local-name() = 'AllowedValue']";
			mediaSizesNodeList = (NodeList) xpath.evaluate(expression, document,
					XPathConstants.NODESET);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression
					+ "//*[local-name() = 'MediaType']//*[local-name() = 'AllowedValue']";
			mediaTypesNodeList = (NodeList) xpath.evaluate(expression,
					document, XPathConstants.NODESET);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression
					+ "//*[local-name() = 'Orientation']//*[local-name() = 'AllowedValue']";
			orientationsNodeList = (NodeList) xpath.evaluate(expression,
					document, XPathConstants.NODESET);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression
					+ "//*[local-name() = 'Sides']//*[local-name() = 'AllowedValue']";
			sidesOptionsNodeList = (NodeList) xpath.evaluate(expression,
					document, XPathConstants.NODESET);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression
					+ "//*[local-name() = 'PagesPerSheet']//*[local-name() = 'AllowedValue']";
			pagesPerSheetNodeList = (NodeList) xpath.evaluate(expression,
					document, XPathConstants.NODESET);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'Fault']";
			faultNodeList = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			// The text is trimmed, so '<MaxValue> 10 </MaxValue>' gives "10". It is kept as a
			// string and not checked to be a number.
			if (maxCopiesNode != null)
				maxCopies = maxCopiesNode.getTextContent().trim();
			if (mediaSizesNodeList != null)
				mediaSizes = toOptions(mediaSizesNodeList);
			if (mediaTypesNodeList != null)
				mediaTypes = toOptions(mediaTypesNodeList);
			if (orientationsNodeList != null)
				orientations = toOptions(orientationsNodeList);
			if (sidesOptionsNodeList != null)
				sidesOptions = toOptions(sidesOptionsNodeList);
			if (pagesPerSheetNodeList != null)
				pagesPerSheet = toOptions(pagesPerSheetNodeList);
			// A Fault element below the response marks the parse unsuccessful, but the options
			// found above are still kept.
			if (faultNodeList == null)
				success = true;

			FileUtils.logWithCaller("Printer capabilities was parsed successfully? "
					+ (success ? "YES" : "NO"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.logWithCaller(e.toString());
		}
	}

	/**
	 * Builds one option per node, pairing the local name the DOM reports with the untrimmed text
	 * content. Order follows the document, and duplicates are kept.
	 */
	private ArrayList<FeatureOption> toOptions(NodeList nodeList) {
		ArrayList<FeatureOption> options = new ArrayList<FeatureOption>();
		for (int i = 0; i < nodeList.getLength(); i++)
			options.add(new FeatureOption(nodeList.item(i).getLocalName(),
					nodeList.item(i).getTextContent()));
		return options;
	}

	/**
	 * Getters return the parser's own lists, not copies, so changes made by one caller are visible
	 * to later callers.
	 */
	public ArrayList<FeatureOption> getSidesOptions() {
		return sidesOptions;
	}

	public String getMaxCopies() {
		return maxCopies;
	}

	public ArrayList<FeatureOption> getMediaSizes() {
		return mediaSizes;
	}

	public ArrayList<FeatureOption> getMediaTypes() {
		return mediaTypes;
	}

	public ArrayList<FeatureOption> getPagesPerSheet() {
		return pagesPerSheet;
	}

	public ArrayList<FeatureOption> getOrientations() {
		return orientations;
	}

}
