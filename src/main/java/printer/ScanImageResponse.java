/*
 * Wraps a scan response XML string and decides once, in the constructor, whether it is valid: it
 * is invalid when any element named Fault appears or when the text cannot be parsed.
 */
package printer;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.evlatra.FileUtils;
import app.dalvofen.PrinterSource;

public class ScanImageResponse implements PrinterSource {

    private String xml;
    private boolean valid;

    public ScanImageResponse(String xml) {
        this.xml = xml;
        // A null xml makes the StringReader in hasFault throw NullPointerException, which escapes
        // this constructor.
        this.valid = !hasFault();
    }

    private boolean hasFault() {
        String err = null;
        boolean hasFault = false;

        XmlPullParserFactory xmlPullParserFactory;
        try {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = xmlPullParserFactory.newPullParser();

            parser.setInput(new StringReader(xml));
            int eventType;
            do {
                eventType = parser.next();
                // With namespace awareness on, getName gives the local name, so a prefixed
                // soap:Fault also counts; scanning continues to the end of the document.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Fault"))
                    hasFault = true;
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            err = e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            err = e.toString();
        }

        // Unparseable input is logged and treated as a fault, so valid becomes false.
        if (err != null) {
            FileUtils.logWithCaller(err);
            hasFault = true;
        }

        return hasFault;
    }

    public String getXml() {
        return xml;
    }

    public boolean getValid() {
        return valid;
    }
}
