/*
 * Reads a job status response with an XML pull parser, keeping the text of JobId, JobState, each
 * JobStateReason and three counters. Tags are compared by local name, ignoring case. Text is taken
 * only while its element is the most recent open tag. Success is false when a Fault element
 * produces text.
 */
package printer;

import app.dalvofen.PrinterSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JobStatus implements PrinterSource {

	private boolean success;
	private String xml;

	private String jobId;
	private String jobState;
	private ArrayList<String> jobStateReasons;
	private int kOctetsProcessed;
	private int mediaSheetsCompleted;
	private int numberOfDocuments;

	public JobStatus(String xml) {
		this.xml = xml;
		parse(xml);
	}

	/**
	 * Defaults such as jobId "-1" and jobState "Unknown" remain for any element the response
	 * lacks, and when parsing fails.
	 */
	private void parse(String xml) {
		jobId = "-1";
		jobState = "Unknown";
		jobStateReasons = new ArrayList<String>();
		kOctetsProcessed = 0;
		mediaSheetsCompleted = 0;
		numberOfDocuments = 0;
		success = false;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			String currentTag = "";
			boolean isFault = false;

			// parse xml
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Text is attributed to the most recent start tag until that element's end tag.
					currentTag = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					// Reset on every end tag, so text that follows a closed child element is not
					// credited to its parent.
					currentTag = "";
				} else if (eventType == XmlPullParser.TEXT) {
					if (currentTag.equalsIgnoreCase("JobId")) {
						jobId = xpp.getText();
					} else if (currentTag.equalsIgnoreCase("JobState")) {
						jobState = xpp.getText();
					} else if (currentTag.equalsIgnoreCase("JobStateReason")) {
						jobStateReasons.add(xpp.getText());
					} else if (currentTag.equalsIgnoreCase("KOctetsProcessed")) {
						// A non-numeric count throws NumberFormatException, which neither catch
						// below handles, so it escapes the constructor.
						kOctetsProcessed = Integer.parseInt(xpp.getText());
					} else if (currentTag
							.equalsIgnoreCase("MediaSheetsCompleted")) {
						mediaSheetsCompleted = Integer.parseInt(xpp.getText());
					} else if (currentTag.equalsIgnoreCase("NumberOfDocuments")) {
						numberOfDocuments = Integer.parseInt(xpp.getText());
					} else if (currentTag.equalsIgnoreCase("Fault")) {
						isFault = true;
					}
				}
				eventType = xpp.next();
			}

			if (!isFault)
				success = true;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobState() {
		return jobState;
	}

}
