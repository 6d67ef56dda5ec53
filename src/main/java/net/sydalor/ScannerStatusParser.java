/*
 * Reads a scanner status response into a state string, a list of state reasons and a list of
 * active condition names, all fixed at construction. A DOM is built from the string, and
 * namespace-independent XPath queries under ScannerStatus pick the values. These are stored only
 * when no Fault element exists anywhere in the document, and in that case the inherited ready flag
 * is set.
 */
package net.sydalor;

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

public class ScannerStatusParser extends BaseDeviceInfo {
	
	private String state;
	private ArrayList<String> stateReasons;
	private ArrayList<String> activeConditions;
	
	public ScannerStatusParser(String xml) {
		super(xml);
		
		parse(xml);
	}
	
	private void parse(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;

		// Reset before the try, so after a Fault or a caught failure the getters return an empty
		// state and empty lists, never null.
		state = "";
		stateReasons = new ArrayList<String>();
		activeConditions = new ArrayList<String>();
	
	    try
	    {
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // External entities and DTDs resolve to an in-memory reader instead of being loaded.
	        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
	        doc = builder.parse(new InputSource(new StringReader(xml)));
	        XPathFactory xPathfactory = XPathFactory.newInstance();
	    	XPath xpath = xPathfactory.newXPath();
	    	String query = "/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'GetScannerElementsResponse']/*[local-name() = 'ScannerElements']/*[local-name() = 'ElementData']/*[local-name() = 'ScannerStatus']";
	    	Node scannerState = (Node) xpath.evaluate(query +"/*[local-name() = 'ScannerState']", doc, XPathConstants.NODE);
	    	// Takes every child of ScannerStateReasons, whatever its name, in document order.
	    	NodeList scannerStateReason = (NodeList) xpath.evaluate(query +"/*[local-name() = 'ScannerStateReasons']/*", doc, XPathConstants.NODESET);
	    	// Takes the Name elements two levels under ActiveCondition, one per condition child.
	    	NodeList activeConditionNames = (NodeList) xpath.evaluate(query + "/*[local-name() = 'ActiveCondition']/*/*[local-name() = 'Name']", doc, XPathConstants.NODESET);
	    	NodeList scannerFaults = (NodeList) xpath.evaluate("//*[local-name() = 'Fault']", doc, XPathConstants.NODESET);
	    	if (scannerFaults.getLength() == 0) {
	    		state = scannerState.getTextContent();
	    		for (int i = 0; i < scannerStateReason.getLength(); i++) {
	    			Node item = scannerStateReason.item(i);
	    			stateReasons.add(item.getTextContent());
	    		}
	    		for (int j = 0; j < activeConditionNames.getLength(); j++) {
	    			Node conditionItem = activeConditionNames.item(j);
	    			activeConditions.add(conditionItem.getTextContent());
	    		}
	    		ready = true;
	    	}
	    	
	    } catch (SAXException e) {
			// Failures are only printed; ready stays false.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<String> getActiveConditions() {
		// The live list is returned, so edits made by a caller change this object.
		return activeConditions;
	}

	public String getState() {
		return state;
	}
	
	public ArrayList<String> getStateReasons() {
		return stateReasons;
	}
}
