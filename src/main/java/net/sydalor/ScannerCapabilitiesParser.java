/*
 * Reads a scanner's capability response, an envelope-wrapped XML document, into sets and flags
 * once, at construction. parse resets every field, builds a DOM from the string, and runs
 * namespace-independent XPath queries under the ScannerConfiguration element. Unless the document
 * contains a Fault element, it fills formats, content types, ADF and platen colors and
 * resolutions, and OCR languages. It then derives the offered platen paper sizes from the platen's
 * maximum width and the locale, and sets the inherited ready flag. Getters hand out the stored
 * collections, and getFormats first rewrites the format set through normalizeFormats.
 */
package net.sydalor;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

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

import app.evlatra.AppUtils;
import app.dalvofen.BaseDeviceInfo;

public class ScannerCapabilitiesParser extends BaseDeviceInfo {

	/**
	 * Raw FormatValue strings; getFormats may rewrite this set in place.
	 */
	private Set<String> formats;
	private Set<String> contentTypes;
	/**
	 * True only when a content type equals the exact text twscn:BlueOriginal.
	 */
	private boolean blueOriginal;
	private boolean adfDuplex;
	private boolean adfPresent;
	/**
	 * Holds ADF front widths and heights together, so equal values collapse into one entry.
	 */
	private Set<Integer> adfFrontSizes;
	private Set<String> adfFrontColors;
	private Set<Integer> adfBackSizes;
	private Set<String> adfBackColors;
	/**
	 * Platen widths and heights share this one set, the same way the ADF sets mix them.
	 */
	private Set<Integer> platenResolutions;
	/**
	 * Filled from fixed lists chosen by maximum width and locale, not copied from the XML.
	 */
	private Set<String> platenSizes;
	private Set<String> platenColors;
	private Set<String> ocrLanguages;
	
	/**
	 * The values are fixed once the constructor returns, since parse is private and called only
	 * here.
	 */
	public ScannerCapabilitiesParser(String xml) {
		super(xml);
		parse(xml);
	}

	@SuppressWarnings("null")
	private void parse(String xml) {
		// Every field is reset before parsing, so after a Fault or a caught exception the getters
		// return empty sets and false flags rather than null.
		ready = false;
		adfDuplex = false;
		formats = new HashSet<String>();
		contentTypes = new HashSet<String>();
		adfPresent = false;
		blueOriginal = false;
		adfFrontSizes = new HashSet<Integer>();
		adfBackSizes = new HashSet<Integer>();
		platenResolutions = new HashSet<Integer>();
		platenColors = new HashSet<String>();
		adfFrontColors = new HashSet<String>();
		adfBackColors = new HashSet<String>();
		platenSizes = new HashSet<String>();
		ocrLanguages = new HashSet<String>();
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any external entity or DTD named by the document is answered with an in-memory
            // reader instead of being loaded from its system identifier.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            doc = builder.parse(new InputSource(new StringReader(xml)));
            XPathFactory xPathfactory = XPathFactory.newInstance();
        	XPath xpath = xPathfactory.newXPath();
        	// local-name() matching ignores namespace prefixes, so the path matches whatever
        	// prefixes the response uses; every later query extends this base.
        	String query = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetScannerElementsResponse']/*[local-name() = 'ScannerElements']/*[local-name() = 'ElementData']/*[local-name() = 'ScannerConfiguration']";
        	NodeList scannerFormats = (NodeList) xpath.evaluate(query + "//*[local-name() = 'FormatsSupported']//*[local-name() = 'FormatValue']", doc, XPathConstants.NODESET);
        	NodeList scannerContentTypes = (NodeList) xpath.evaluate(query + "//*[local-name() = 'ContentTypesSupported']//*[local-name() = 'ContentTypeValue']", doc, XPathConstants.NODESET);
        	// Uses // so an ADF element at any depth under ScannerConfiguration marks the ADF
        	// present, while the queries below read only a direct-child ADF.
        	Node scannerADF = (Node) xpath.evaluate(query + "//*[local-name() = 'ADF']", doc, XPathConstants.NODE);
        	Node scannerADFSupportsDuplex = (Node) xpath.evaluate(query + "/*[local-name() = 'ADF']//*[local-name() = 'ADFSupportsDuplex']", doc, XPathConstants.NODE);
        	NodeList scannerADFFrontWidths = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ADF']/*[local-name() = 'ADFFront']/*[local-name() = 'ADFResolutions']/*[local-name() = 'Widths']//*[local-name() = 'Width']", doc, XPathConstants.NODESET);
        	NodeList scannerADFFrontHeights = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ADF']/*[local-name() = 'ADFFront']/*[local-name() = 'ADFResolutions']/*[local-name() = 'Heights']//*[local-name() = 'Height']", doc, XPathConstants.NODESET);
        	NodeList scannerADFFrontColor = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ADF']/*[local-name() = 'ADFFront']/*[local-name() = 'ADFColor']/*[local-name() = 'ColorEntry']", doc, XPathConstants.NODESET);
        	NodeList scannerADFBackWidths = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ADF']/*[local-name() = 'ADFBack']/*[local-name() = 'ADFResolutions']/*[local-name() = 'Widths']//*[local-name() = 'Width']", doc, XPathConstants.NODESET);
        	NodeList scannerADFBackHeights = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ADF']/*[local-name() = 'ADFBack']/*[local-name() = 'ADFResolutions']/*[local-name() = 'Heights']//*[local-name() = 'Height']", doc, XPathConstants.NODESET);
        	NodeList scannerADFBackColor = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ADF']/*[local-name() = 'ADFBack']/*[local-name() = 'ADFColor']/*[local-name() = 'ColorEntry']", doc, XPathConstants.NODESET);
        	NodeList scannerPlatenWidths = (NodeList) xpath.evaluate(query + "/*[local-name() = 'Platen']/*[local-name() = 'PlatenResolutions']/*[local-name() = 'Widths']//*[local-name() = 'Width']", doc, XPathConstants.NODESET);
        	NodeList scannerPlatenHeights = (NodeList) xpath.evaluate(query + "/*[local-name() = 'Platen']/*[local-name() = 'PlatenResolutions']/*[local-name() = 'Heights']//*[local-name() = 'Height']", doc, XPathConstants.NODESET);
        	NodeList scannerPlatenColor = (NodeList) xpath.evaluate(query + "/*[local-name() = 'Platen']/*[local-name() = 'PlatenColor']/*[local-name() = 'ColorEntry']", doc, XPathConstants.NODESET);
        	NodeList ocrLanguageCodes = (NodeList) xpath.evaluate(query + "/*[local-name() = 'DeviceSettings']/*[local-name() = 'TTECScannerExtension']/*[local-name() = 'EmbeddedOCR']/*[local-name() = 'LanguagesSupported']/*[local-name() = 'LanguageValue']", doc, XPathConstants.NODESET);
        	NodeList scannerPlatenMaximumWidth = (NodeList) xpath.evaluate(query + "/*[local-name() = 'Platen']/*[local-name() = 'PlatenMaximumSize']/*[local-name() = 'Width']", doc, XPathConstants.NODESET);
        	// Searched across the whole document, not only under the base path; one Fault anywhere
        	// skips all filling and leaves ready false.
        	NodeList scannerFaults = (NodeList) xpath.evaluate("//*[local-name() = 'Fault']", doc, XPathConstants.NODESET);
        	if (scannerFaults.getLength() == 0) {
        		for (int i = 0; i < scannerFormats.getLength(); i++) {
        			Node node = scannerFormats.item(i);
        			String content = node.getTextContent();
        			formats.add(content);
        		}
        		for (int j = 0; j < scannerContentTypes.getLength(); j++) {
        			Node node = scannerContentTypes.item(j);
        			String content = node.getTextContent();
        			contentTypes.add(content);
        		}
        		// The match includes the prefix, so the same value under another prefix leaves
        		// blueOriginal false.
        		if (contentTypes.contains("twscn:BlueOriginal")) {
        			blueOriginal = true;
        		}
        		if (scannerADF != null) {
        			adfPresent = true;
        			// Case-insensitive, so TRUE and True count, but any other text, such as 1,
        			// leaves duplex off.
        			if (scannerADFSupportsDuplex != null && scannerADFSupportsDuplex.getTextContent().equalsIgnoreCase("true")) {
        				adfDuplex = true;
        			}
        			for (int j = 0; scannerADFFrontWidths != null && j < scannerADFFrontWidths.getLength(); j++) {
                		String content = scannerADFFrontWidths.item(j).getTextContent();
                		// Text that is not a plain integer throws NumberFormatException, which
                		// none of the catch clauses handle, so it escapes the constructor.
                		int width = Integer.parseInt(content);
                		adfFrontSizes.add(width);
                	}
                	for (int k = 0; scannerADFFrontHeights != null && k < scannerADFFrontHeights.getLength(); k++) {
                		String content = scannerADFFrontHeights.item(k).getTextContent();
                		int height = Integer.parseInt(content);
                		// Example: widths 300 and 600 with heights 300 and 1200 give the set {300,
                		// 600, 1200}.
                		adfFrontSizes.add(height);
                	}
                	for (int k = 0; k < scannerADFFrontColor.getLength(); k++) {
                		String content = scannerADFFrontColor.item(k).getTextContent();
                		adfFrontColors.add(content);
                	}
        			// Back-side values are read only inside the ADF branch, so without an ADF
        			// element the back sets stay empty.
        			for (int j = 0; scannerADFBackWidths != null && j < scannerADFBackWidths.getLength(); j++) {
                		String content = scannerADFBackWidths.item(j).getTextContent();
                		int width = Integer.parseInt(content);
                		adfBackSizes.add(width);
                	}
                	for (int k = 0; scannerADFBackHeights != null && k < scannerADFBackHeights.getLength(); k++) {
                		String content = scannerADFBackHeights.item(k).getTextContent();
                		int height = Integer.parseInt(content);
                		adfBackSizes.add(height);
                	}
                	for (int k = 0; k < scannerADFBackColor.getLength(); k++) {
                		String content = scannerADFBackColor.item(k).getTextContent();
                		adfBackColors.add(content);
                	}
        		}
        		// Platen colors and resolutions are collected whether or not an ADF exists.
        		for (int k = 0; k < scannerPlatenColor.getLength(); k++) {
            		String content = scannerPlatenColor.item(k).getTextContent();
            		platenColors.add(content);
            	}
        		for (int j = 0; scannerPlatenWidths != null && j < scannerPlatenWidths.getLength(); j++) {
            		String content = scannerPlatenWidths.item(j).getTextContent();
            		int width = Integer.parseInt(content);
            		platenResolutions.add(width);
            	}
        		for (int k = 0; scannerPlatenHeights != null && k < scannerPlatenHeights.getLength(); k++) {
            		String content = scannerPlatenHeights.item(k).getTextContent();
            		int height = Integer.parseInt(content);
            		platenResolutions.add(height);
            	}
        		// Stays empty when the EmbeddedOCR extension is absent.
        		if (ocrLanguageCodes != null) {
        			for (int l = 0; l < ocrLanguageCodes.getLength(); l++) {
                		String name = ocrLanguageCodes.item(l).getTextContent();
                		ocrLanguages.add(name);
                	}
        		}        		
        		// Only the first PlatenMaximumWidth element is used; without one, platenSizes
        		// stays empty but ready is still set.
        		if (scannerPlatenMaximumWidth != null && scannerPlatenMaximumWidth.getLength() > 0) {
        			Node node = scannerPlatenMaximumWidth.item(0);
            		String content = node.getTextContent();
            		int width = Integer.parseInt(content);
            		// Within each width band, this flag picks between the inch-based and the
            		// metric size names.
            		boolean locale = AppUtils.isNorthAmericaLocale();
            		
            		// paper sizes offered depend on the platen's maximum width and the locale
            		if (width <= 8500) {
            			if (locale) {
            				platenSizes.add("roc_16k_7.75x10.75in");
            				platenSizes.add("na_invoice_5.5x8.5in");
                			platenSizes.add("na_letter_8.5x11in");
            			} else {
            				platenSizes.add("iso_a4_210x297mm");
                			platenSizes.add("iso_a5_148x210mm");
                			platenSizes.add("jis_b5_182x257mm");
            			}
            		} else if (width <= 14000) {
            			if (locale) {
            				platenSizes.add("na_letter_8.5x11in");
            				platenSizes.add("custom_8.5sq_8.5x8.5in");
            				platenSizes.add("na_legal_8.5x14in");
                			platenSizes.add("custom_13.5inchlegal_8.5x13.5in");
                			platenSizes.add("na_invoice_5.5x8.5in");
            			} else {
            				platenSizes.add("iso_a4_210x297mm");
                			platenSizes.add("iso_a5_148x210mm");
            				platenSizes.add("iso_a6_105x148mm");
                			platenSizes.add("jis_b5_182x257mm");
                			platenSizes.add("om_folio_210x330mm");
            			}
            		} else {
            			if (locale) {
            				platenSizes.add("na_letter_8.5x11in");
                    		platenSizes.add("custom_8.5sq_8.5x8.5in");
                    		platenSizes.add("na_ledger_11x17in");
                    		platenSizes.add("na_legal_8.5x14in");
                    		platenSizes.add("custom_13.5inchlegal_8.5x13.5in");
                    		platenSizes.add("na_arch-b_12x18in");
                    		platenSizes.add("custom_computer_10.125x14in");
                    		platenSizes.add("roc_8k_10.75x15.5in");
                    		platenSizes.add("roc_16k_7.75x10.75in");
                    		platenSizes.add("na_foolscap_8.5x13in");
                    		platenSizes.add("na_invoice_5.5x8.5in");
                    		platenSizes.add("na_super-b_13x19in");
            			} else {
            				platenSizes.add("iso_a4_210x297mm");
                    		platenSizes.add("iso_a3_297x420mm");
                    		platenSizes.add("custom_a3-wide_304x457mm");
                    		platenSizes.add("custom_sra3_320x450mm");
                    		platenSizes.add("custom_sra3_320x460mm");
                    		platenSizes.add("iso_a5_148x210mm");
                    		platenSizes.add("iso_a6_105x148mm");
                    		platenSizes.add("jis_b4_257x364mm");
                    		platenSizes.add("jis_b5_182x257mm");
                    		platenSizes.add("om_folio_210x330mm");
                    		platenSizes.add("jpn_hagaki_100x148mm");
            			}
            		}
        		}
        		// Reached only when no Fault was found and every number parsed.
        		ready = true;
        	}
        	
        } catch (SAXException e) {
			// Caught parse and query failures are only printed; ready stays false and the fields
			// keep whatever was filled before the failure.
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
	 * Returns the live set, so changes made by a caller alter this parser's state.
	 */
	public Set<String> getAdfBackColors() {
		return adfBackColors;
	}
	
	public Set<String> getAdfFrontColors() {
		return adfFrontColors;
	}

	public Set<String> getFormats() {
		// normalizeFormats edits the formats field itself, so a second call finds no pdf-a left
		// and returns the same set.
		return normalizeFormats(formats);
	}

	public Set<String> getOcrLanguages() {
		return ocrLanguages;
	}
	
	public Set<String> getPlatenColors() {
		return platenColors;
	}
	
	public Set<String> getPlatenSizes() {
		return platenSizes;
	}
	
	public Set<Integer> getPlatenResolutions() {
		return platenResolutions;
	}
	
	public boolean isAdfPresent() {
		return adfPresent;
	}
	
	public boolean isBlueOriginal() {
		return blueOriginal;
	}
	
	public boolean isAdfDuplex() {
		return adfDuplex;
	}
	
	// replaces "pdf-a" with "masked_pdf" when plain "pdf" is not supported
	public Set<String> normalizeFormats(Set<String> formats) {
		// A null or empty set is returned as given. Example: {pdf-a, jpeg} becomes {jpeg,
		// masked_pdf}, while {pdf, pdf-a} is returned unchanged; the argument itself is modified,
		// not a copy.
		if (formats != null && formats.size() != 0) {
			boolean isPdfa = formats.contains("pdf-a");
			boolean isPdf = formats.contains("pdf");
			if (isPdfa && !isPdf) {
				formats.remove("pdf-a");
				formats.add("masked_pdf");
			}
		}
		return formats;
	}
}
