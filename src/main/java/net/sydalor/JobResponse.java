package net.sydalor;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.dalvofen.BaseDeviceInfo;
import app.dalvofen.SoapXmlUtil;

/**
 * Extends BaseDeviceInfo to extract the job id and job token from a response message.
 */
public class JobResponse extends BaseDeviceInfo {

	private String jobId;
	private String jobToken;
	private String fault;

	/**
	 * Creates instance
	 * @param xml  a response message. 
	 */
	public JobResponse(String xml) {
		super(xml);
		parse(xml);
	}

	/**
	 * Parses the XML document.
	 * @param xml  the response message.
	 */
	private void parse(String xml) {		
		// Sentinel defaults; the ready check below treats "-1" and "" as not found.
		jobId = "-1";
		jobToken = "";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			boolean foundFault = false;
			while (xpp.next() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {
				case XmlPullParser.START_TAG:
					String TagName = xpp.getName();
					if (TagName.equals("JobId")) {
						// Steps onto the element's text event so that getText returns its content.
						xpp.next();
						jobId = xpp.getText();
					}
					else if (TagName.equals("JobToken")) {
						xpp.next();
						jobToken = xpp.getText();
					}
					else if (TagName.equals("Fault")) {
						fault = SoapXmlUtil.readSubcodes(xpp);
						foundFault = true;
					}
					break;
				}
			}
			
			// Ready only when no Fault was seen and both the id and the token were found.
			if (!foundFault) {
				if (!jobId.equals("-1") && 
					!jobToken.equals("")) {
					ready = true;
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse failure, any values read before the error are kept.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
	}
	
	public String getFault() {
		return fault;
	}
	
	/**
	 * Gets the job id.
	 * @return  the job id, or "-1" if none was found.
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * Gets the job token.
	 * @return  the job token, or an empty string if none was found.
	 */
	public String getJobToken() {
		return jobToken;
	}

}
