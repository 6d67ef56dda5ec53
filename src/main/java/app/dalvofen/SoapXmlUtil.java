/*
 * Reads pieces of SOAP text with an XmlPullParser. parseSoapAction scans a whole message for the
 * text of its Action element. readSubcodes works on a parser the caller has already placed on a
 * start tag and gathers the Value texts of each Subcode beneath it, handing each Subcode to
 * readSubcodeValue. Both subcode readers walk only the subtree below the current tag and stop at
 * that element's end tag.
 */
package app.dalvofen;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class to parse SOAP and XML documents.
 */
public class SoapXmlUtil {
    
    /**
     * Get the action element from a SOAP message.
     * 
     * @param soapMessage The raw SOAP message text
     * @return The value of the action element
     */
    public static String parseSoapAction(String soapMessage)
    {
        String action = "";
        
        try 
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local name, so a prefixed tag such as
            // wsa:Action still matches.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader(soapMessage));
            int eventType = xpp.getEventType();
            String tempActionValue = "";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG) 
                {
                    String xmlTag = xpp.getName();
                    tempActionValue = xmlTag;
                } 
                else if(eventType == XmlPullParser.TEXT) 
                {
                    // The latest start tag name is remembered, so the first text event after an
                    // Action tag is taken as its value.
                    if (tempActionValue.equalsIgnoreCase("Action"))
                    {
                        action = xpp.getText();
                        break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays empty when no Action text is found or when parsing fails.
        return action;
    }
    
    public static String readSubcodes(XmlPullParser parser) throws IOException, XmlPullParserException 
    {
        // Children of the current tag sit one level deeper, so the loop ends at the first event
        // shallower than that, which is the current element's end tag.
        int startingDepth = parser.getDepth() + 1;
        String subcodesString = "";
        
        while(parser.next() != XmlPullParser.END_DOCUMENT && parser.getDepth() >= startingDepth) 
        {
            if (parser.getEventType() == XmlPullParser.START_TAG && 
                    parser.getName().equals("Subcode")) 
            {
                // Results of sibling Subcode elements are appended with no separator between them.
                subcodesString += readSubcodeValue(parser);
            }
        }
        
        return subcodesString;
    }
    
    private static String readSubcodeValue(XmlPullParser parser) throws IOException, XmlPullParserException 
    {
        int startingDepth = parser.getDepth() + 1;
        String subcodeString = "";
        
        while(parser.next() != XmlPullParser.END_DOCUMENT && parser.getDepth() >= startingDepth) 
        {
            if (parser.getEventType() == XmlPullParser.START_TAG && 
                    parser.getName().equals("Value")) 
            {
                // Assumes the text event directly follows the Value start tag. Nested Value texts
                // a and b come out joined by a newline as a then b.
                parser.next();
                subcodeString += parser.getText() + "\n";
            }
        }
        
        // Drops the newline added after the last Value.
        return subcodeString.substring(0, subcodeString.length() - 1);
    }
}

// Local variables:
//  c-basic-offset: 4
//  indent-tabs-mode: nil
// End:
