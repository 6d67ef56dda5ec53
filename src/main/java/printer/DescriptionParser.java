/*
 * Parses a SOAP printer-elements response for colour support, the printer name and a device ID
 * string of semicolon-separated key:value pairs, which it splits into a map. The constructor
 * parses once. getModelName later reads the MODEL or MDL entry, normalizes it, and
 * isSupportedModel classifies the result through MFPDetail. Elements are matched by local name,
 * and success requires no Fault element under the response.
 */
package printer;

import com.selletor.dse.ebridge.acme.common.util.MFPDetail;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.evlatra.FileUtils;
import app.dalvofen.PrinterSource;

public class DescriptionParser implements PrinterSource {

	private boolean successful;
	private boolean colorSupported;
	/**
	 * Holds the whole XML passed to the constructor, which getDeviceId returns; the parsed pairs
	 * live in deviceIdMap.
	 */
	private String deviceId;
	/**
	 * Stays null if parsing throws before the map is built, and getModelName treats that as no
	 * model.
	 */
	private Map<String, String> deviceIdMap;
	private String printerName;

	public DescriptionParser(String xml) {
		deviceId = xml;
		parse(xml);
	}

	/**
	 * Splits on ';' and then on ':', keeping the first two parts. For example, 'MDL:X 1;CMD:A:B;;'
	 * gives MDL→'X 1' and CMD→'A' and drops the empty entries. A repeated key keeps its last
	 * value, and keys and values are not trimmed.
	 */
	private Map<String, String> parseDeviceId(String deviceIdRaw) {
		Map<String, String> map = new HashMap<String, String>();
		FileUtils.logWithCaller("deviceIdRaw is " + deviceIdRaw);
		if (deviceIdRaw.isEmpty())
			return map;
		String[] ids = deviceIdRaw.split(";");
		for (String id : ids) {
			try {
				String[] pair = id.split(":");
				if (pair.length > 1)
					map.put(pair[0], pair[1]);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}

		return map;
	}

	/**
	 * Cuts the model so it starts at the first case-insensitive match of the marker text, then
	 * keeps only the part before the first underscore. Text without the marker is returned
	 * unchanged.
	 */
	private static String normalizeModel(String model) {
		String lcmodel = model.toLowerCase();
		int edx = lcmodel.indexOf("e-studio");
		if (edx != -1) {
			model = model.substring(edx).trim();
			if (model.contains("_"))
				model = model.split("_")[0];
		}
		return model;
	}

	private void parse(String xml) {
		colorSupported = false;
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

			Node colorSupportedNode = null;
			Node printerNameNode = null;
			Node deviceIdNode = null;
			Node faultNode = null;

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'ColorSupported']";
			colorSupportedNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'PrinterName']";
			printerNameNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'DeviceId']";
			deviceIdNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			expression = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetPrinterElementsResponse']";
			expression = expression + "//*[local-name() = 'Fault']";
			faultNode = (Node) xpath.evaluate(expression, document,
					XPathConstants.NODE);

			if (colorSupportedNode != null) {
				String ret = colorSupportedNode.getTextContent();
				// Only the exact text 'true' or '1' counts; surrounding spaces or other letter
				// case give false.
				colorSupported = ret.equals("true") || ret.equals("1") ? true
						: false;
			}

			// A missing element gives an empty string, so deviceIdMap becomes an empty map rather
			// than null.
			printerName = printerNameNode != null ? printerNameNode.getTextContent()
					: "";

			String rawDeviceId = deviceIdNode != null ? deviceIdNode.getTextContent()
					: "";

			deviceIdMap = parseDeviceId(rawDeviceId);

			if (faultNode == null) {
				successful = true;
			}

			FileUtils.logWithCaller("Printer description was parsed successfully? "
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

	public boolean isColorSupported() {
		return colorSupported;
	}

	/**
	 * Prefers MODEL over MDL. Whitespace becomes underscores before normalizing, so the result
	 * ends at the first space that followed the marker text.
	 */
	public String getModelName() {
		if (deviceIdMap == null)
			return "";

		String model = null;

		if (deviceIdMap.containsKey("MODEL"))
			model = deviceIdMap.get("MODEL");
		else if (deviceIdMap.containsKey("MDL"))
			model = deviceIdMap.get("MDL");

		if (model != null) {
			model = model.replaceAll("\\s", "_");
			model = normalizeModel(model);
			return model;
		} else
			return "";

	}

	public String getPrinterName() {
		return printerName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * True only for the three model kinds listed; any other result of detectModel gives false.
	 */
	public boolean isSupportedModel() {
		switch (MFPDetail.detectModel(getModelName())) {
			case CASPIAN :
			case BAIKAL :
			case BAIKAL2 :
				return true;
			default :
				return false;
		}
	}
}
