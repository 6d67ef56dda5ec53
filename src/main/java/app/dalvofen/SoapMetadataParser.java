package app.dalvofen;

import app.evlatra.FileUtils;

import java.io.IOException;
import java.io.StringReader;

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

/**
 * SoapMetadataParser is responsible for getting the appropriate
 * printer and device addresses from the SOAP response sent by the
 * device in response to the DPWS Metadata request.
 */
public class SoapMetadataParser implements PrinterSource {
	
	protected String soapResponse; //xml string
	
	protected boolean parsed;
	
	private String printerAddress = null;
	private String scannerAddress = null;
	private String friendlyName = null;
	private String manufacturer = null;
	private String modelName = null;

	/**
	 * Create a SoapMetadataParser and use it to parse the document.
	 * 
	 * @param soapResponse The XML document to be parsed.
	 */
	public SoapMetadataParser( String soapResponse )
	{
		this.soapResponse = soapResponse;
		// parsed is set true before parsing and stays true even if parsing fails. In that case the
		// fields keep their null defaults.
		parsed = true;
		parseSoapResponse( soapResponse);
	}

	private void parseSoapResponse( String soapMsg)
	{
		InputSource is = null;
		Document parsedDoc = null;
		try 
        {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the device's response must not pull in a DTD or external entities
			try {
				// This feature is specific to Xerces-style parsers. A factory that rejects it
				// throws ParserConfigurationException, and the fallback then only turns off entity
				// expansion.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				dbf.setExpandEntityReferences(false);
			}
			FileUtils.logWithCaller("soapResponse: " + soapMsg + "\n");
			is = new InputSource( new StringReader( soapMsg ));
			DocumentBuilder db = dbf.newDocumentBuilder();
			parsedDoc = db.parse( is );
			XPathFactory xpf = XPathFactory.newInstance();
	        XPath xp = xpf.newXPath();

            // Matching on local-name() ignores namespace prefixes. With XPathConstants.NODE, only
            // the first match in document order is used, and the result is null when nothing
            // matches.
            Node friendlyNameNode = (Node) xp.evaluate("/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'Metadata']" +
                "//*[local-name() = 'FriendlyName']", parsedDoc, XPathConstants.NODE);

                                    Node manufacturerNameNode = (Node) xp.evaluate("/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'Metadata']" +
                                        "//*[local-name() = 'Manufacturer']", parsedDoc, XPathConstants.NODE);

                                    Node modelNameNode = (Node) xp.evaluate("/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'Metadata']" +
                                                        "//*[local-name() = 'ModelName']", parsedDoc, XPathConstants.NODE);


            if(friendlyNameNode != null) friendlyName = friendlyNameNode.getTextContent();
            if(manufacturerNameNode != null) manufacturer = manufacturerNameNode.getTextContent();
            if(modelNameNode != null) {
                modelName = modelNameNode.getTextContent();
                // For a model string that starts with the fixed prefix, only the second
                // space-separated token is kept. For example, the prefix followed by "ABC 12"
                // gives "ABC".
                if(modelName.startsWith("TOSHIBA "))
                    modelName = modelName.split(" ")[1];
            }



            NodeList hostedNode = (NodeList) xp.evaluate("/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'Metadata']" +
			        "//*[local-name() = 'Hosted']", parsedDoc, XPathConstants.NODESET);
		    NodeList addressNode = (NodeList) xp.evaluate("/*[local-name() = 'Envelope']/*[local-name() = 'Body']/*[local-name() = 'Metadata']" +
			        "//*[local-name() = 'Hosted']//*[local-name() = 'Address']", parsedDoc, XPathConstants.NODESET);
			String addressURI;
			// If the same service type appears more than once, the later match overwrites the
			// earlier address.
			for(int i =0; i < hostedNode.getLength(); i++)
			{
			    addressURI = hostedNode.item(i).getTextContent();
			    //assuming 1-1 map from hosted types to address values:
                final int index = (addressNode.getLength() * i) / hostedNode.getLength();


                if( addressURI.contains("PrinterServiceType")) {

                    printerAddress = addressNode.item(index).getTextContent();

                }else if( addressURI.contains("ScannerServiceType")) {

                    scannerAddress = addressNode.item(index).getTextContent();

                }

			}
       	} catch (SAXException e) {
       		e.printStackTrace();
       		FileUtils.logWithCaller(e.toString());
       	} catch (IOException e) {
			e.printStackTrace();
			FileUtils.logWithCaller(e.toString());
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			FileUtils.logWithCaller(pce.toString());
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			FileUtils.logWithCaller(e.toString());
		}
	}

    /**
     * Get the printer's friendly name
     *
     * @return The printer's friendly name
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
	 * Get the printer's manufacturer
	 * 
	 * @return The printer's manufacturer
	 */
    public String getManufacturer() {
        return this.manufacturer;
    }

    /**
     * Get the printer's model name
     *
     * @return The printer's model name
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
	 * Get the address of the printer service.
     *
	 * @return The address of the printer service.
	 */
    public String getPrinterAddress() {
		return printerAddress;
	}

    /**
        Get the address of the scanner service.

        @return The address of the scanner service.
    **/
    public String getScannerAddress() {
        return scannerAddress;
    }

}

// Local variables:
//  c-basic-offset: 4
//  indent-tabs-mode: nil
// End:
