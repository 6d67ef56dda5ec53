/*
 * Scans a scanner description response with a streaming pull parser. It takes the text right after
 * the ScannerName, ScannerInfo and ScannerLocation start tags and notes Fault and ADF tags by
 * local name wherever they appear. The inherited ready flag is set only when the whole document is
 * read without a Fault tag.
 */
package net.sydalor;

import java.io.IOException;
import java.io.StringReader;

import app.evlatra.FileUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.dalvofen.BaseDeviceInfo;

public class ScannerInfoParser extends BaseDeviceInfo {

	private String scannerName;
	private String scannerInfo;
	private String scannerLocation;
	private boolean adfPresent;
	
	public ScannerInfoParser(String xml) {
		super(xml);
		
		parse(xml);
	}

	private void parse(String xml) {

		ready = false;
		
		boolean isFault = false;
		scannerName = "";
		scannerInfo = "";
		scannerLocation = "";
		adfPresent = false;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if (tag.equals("ScannerName")) {
						// Steps to the event after the start tag; for an empty element that is the
						// end tag, whose getText is null, and only the name guards against that.
						xpp.next();
						String text = xpp.getText();
						if (text == null) {
							text = "";
						}
						// re-decode the Latin-1 text as UTF-8
						byte[] isoText = text.getBytes("ISO-8859-1");
						String utf8Text = new String(isoText, "UTF-8");
						scannerName = utf8Text;
					} else if (tag.equals("ScannerInfo")) {
						xpp.next();
						String text = xpp.getText();
						scannerInfo = text;
					} else if (tag.equals("ScannerLocation")) {
						xpp.next();
						String text = xpp.getText();
						scannerLocation = text;
					} else if (tag.equals("Fault")) {
						isFault = true;
					} else if (tag.equalsIgnoreCase("ADF")) {
						adfPresent = true;
					}
					break;
				}
				eventType = xpp.next();
			}
			if (isFault == false) {
				ready = true;
			}
		} catch (XmlPullParserException e) {
			// On a read error ready stays false and the fields keep the values already found.
			e.printStackTrace();
			FileUtils.logWithCaller(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			FileUtils.logWithCaller(e.toString());
		}
	}

	public String getScannerName() {
		return scannerName;
	}
	
	public boolean isAdfPresent() {
		return adfPresent;
	}
}
